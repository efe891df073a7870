package com.lordalin.speed;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.screens.GameplayScreen;
import com.lordalin.speed.screens.MapScreen;

import org.junit.Test;

public class MapTest extends GameTestBase {

	@Test
	public void explore() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		GameHarness game = GameHarness.startToMenu();
		Group root = game.stage().getRoot();
		game.tap(root.findActor("button_play"));
		game.frames(60);
		game.tap(root.findActor("button_map"));
		game.frames(5);
		System.out.println("SCREEN " + game.screen());
		System.out.print(GameHarness.describe(game.stage().getRoot(), "  "));
		game.tap((Actor) GameHarness.field(game.screen(), "mPlayButton"));
		game.frames(5);
		Object modal = GameHarness.field(game.screen(), "mChallengeModal");
		System.out.println("MODAL showing " + GameHarness.field(modal, "mIsShowing"));
		game.tap((Actor) GameHarness.field(modal, "mPositiveButton"));
		game.frames(5);
		System.out.println("SCREEN " + game.screen());
		System.out.print(GameHarness.describe(game.stage().getRoot(), "  "));
	}
}
