package com.lordalin.speed;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.screens.MenuScreen;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends GameTestBase {

	@Test
	public void launcherStartsThroughSplashIntoMenu() {
		GameHarness game = GameHarness.startToMenu();
		assertTrue(game.screen() instanceof MenuScreen);
		Group root = game.stage().getRoot();
		assertNotNull(root.findActor("button_play"));
		assertNotNull(root.findActor("button_profile"));
		assertNotNull(root.findActor("button_help"));
	}
}
