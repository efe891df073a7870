/*
 * Drives the game through GameHarness from launch to the menu and checks the menu's named buttons
 * and the language of their labels. The second test changes the JVM default locale, so it restores
 * that locale in a finally block even when an assertion fails. A profile language saved afterwards
 * takes over from the device locale once the menu is shown again, which the test brings about by
 * opening help and pressing back.
 */
package com.lordalin.speed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.ScreenManager;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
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

	@Test
	public void menuSpeaksTheDeviceLanguage() {
		Locale device = Locale.getDefault();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			GameHarness game = GameHarness.startToMenu();
			TextButton play = game.stage().getRoot().findActor("button_play");
			assertEquals("JUGAR", play.getText().toString());

			// a profile in another language comes in: the menu shown again speaks it on every button
			Profile profile = Profile.getProfile();
			profile.lang = "en";
			profile.saveLocal();
			// The language manager is updated before the menu is shown again, so the next time the
			// menu appears it reads the English strings.
			ScreenManager.getLanguagesManager().update();
			game.tap(game.stage().getRoot().findActor("button_help"));
			Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
			game.frame();
			// The same button actor held from the first check is read again, so the menu relabels
			// its existing buttons rather than the test finding a new one.
			assertEquals("PLAY", play.getText().toString());
			TextButton multiplayer = game.stage().getRoot().findActor("button_multiplayer");
			assertEquals("MULTIPLAYER", multiplayer.getText().toString());
		} finally {
			Locale.setDefault(device);
		}
	}
}
