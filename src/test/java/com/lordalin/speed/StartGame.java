package com.lordalin.speed;

import org.junit.Test;

/**
 * The README's start command: starts AndroidLauncher, runs frames through the splash screen into
 * the menu, and prints what the menu holds.
 */
public class StartGame extends GameTestBase {

	@Test
	public void start() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		GameHarness game = GameHarness.startToMenu();
		System.out.println("Screen: " + game.screen().getClass().getSimpleName());
		System.out.print(GameHarness.describe(game.stage().getRoot(), "  "));
	}
}
