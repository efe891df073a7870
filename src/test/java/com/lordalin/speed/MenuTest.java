/*
 * Drives the menu screen through a GameHarness as a player would, by tapping actors and sending
 * the back key, then checks the screen shown, the saved sound state, button images, started
 * intents and modal visibility. Private screen fields are reached with GameHarness.field, and
 * Robolectric shadows stand in for the package manager and process killing.
 */
package com.lordalin.speed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.screens.HelpScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends GameTestBase {

	/** The menu's buttons as a player taps them: sound, help, Facebook page, play. */
	@Test
	public void menuButtons() {
		GameHarness game = GameHarness.startToMenu();
		MenuScreen menu = (MenuScreen) game.screen();
		Group root = game.stage().getRoot();
		// The sound state is fixed at ON first, so the first tap is known to give FX.
		SoundsPlayer.getInstance().saveState(SoundsPlayer.SoundsState.ON);

		// sound: ON -> FX -> OFF -> ON, each kept in the preferences and shown on the button
		ImageButton sound = (ImageButton) GameHarness.field(menu, "mBtnSound");
		// Four taps walk the three states and wrap once, ending on FX, which the check after
		// returning from help relies on.
		for (String state : new String[] {"fx", "off", "on", "fx"}) {
			game.tap(sound);
			assertEquals(state.toUpperCase(), SoundsPlayer.getInstance().getStateFromPrefs().toString());
			// assertSame needs the very region object that AssetsHandler returns, not just an
			// equal one.
			assertSame(AssetsHandler.getInstance().findRegion("btn_menu_sound_" + state),
					((TextureRegionDrawable) sound.getStyle().imageUp).getRegion());
		}

		// help opens HelpScreen; back returns to the menu, whose sound button still shows FX
		game.tap(root.findActor("button_help"));
		assertTrue(game.screen() instanceof HelpScreen);
		// The key goes straight to the current input processor, and a frame runs before the screen
		// is compared.
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		assertSame(menu, game.screen());
		assertSame(AssetsHandler.getInstance().findRegion("btn_menu_sound_fx"),
				((TextureRegionDrawable) sound.getStyle().imageUp).getRegion());

		// the Facebook button opens the page in the device's browser
		ResolveInfo browser = new ResolveInfo();
		// Registering this activity for the view intent lets the package manager report something
		// able to open the page, so a started intent can be read back.
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage")), browser);
		game.tap(imageButton(root, "btn_facebook"));
		// Lets posted work run before the started activity is read.
		game.idle();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.facebook.com/examplepage", intent.getDataString());

		// play slides the play buttons in; the back button slides them out again
		Actor quick = root.findActor("button_quick");
		game.tap(root.findActor("button_play"));
		// The play buttons' parent has slid in once the quick button's right edge lies inside the
		// stage.
		game.playUntil(() -> quick.getParent().getX() + quick.getWidth() < game.stage().getWidth(), 2);
		game.tap(imageButton(root, "btn_menu_back"));
		// Once the parent's x passes the stage width, the group has slid fully off to the right.
		game.playUntil(() -> quick.getParent().getX() > game.stage().getWidth(), 2);
		// Going back from the play panel must not open the exit modal.
		assertFalse(((GenericModal) GameHarness.field(menu, "mGenericModal")).isShowing());
	}

	/**
	 * Searches only the direct children of the group for an ImageButton whose up image is the
	 * named region itself, and returns null when none matches.
	 */
	private static Actor imageButton(Group group, String region) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof ImageButton && ((TextureRegionDrawable) ((ImageButton) actor).getStyle().imageUp)
					.getRegion() == AssetsHandler.getInstance().findRegion(region)) {
				return actor;
			}
		}
		return null;
	}

	/** The copyright modal, and the back key asking before the game exits. */
	@Test
	public void copyrightAndBackKey() {
		GameHarness game = GameHarness.startToMenu();
		MenuScreen menu = (MenuScreen) game.screen();
		GenericModal modal = (GenericModal) GameHarness.field(menu, "mGenericModal");
		Label title = (Label) GameHarness.field(modal, "mLabelTitle");

		game.tap(game.stage().getRoot().findActor("copyright_button"));
		assertTrue(modal.isShowing());
		assertEquals(Tools.getString("modal_copyright_title"), title.getText().toString());
		game.tap((Actor) GameHarness.field(modal, "mPositiveButton"));
		assertFalse(modal.isShowing());

		// back asks; cancel keeps the game; back again asks, OK exits
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		// A frame runs so the back key can open the exit modal before it is checked.
		game.frame();
		assertTrue(modal.isShowing());
		assertEquals(Tools.getString("exit"), title.getText().toString());
		game.tap((Actor) GameHarness.field(modal, "mNegativeButton"));
		assertFalse(modal.isShowing());
		assertFalse(game.activity.isFinishing());

		// A second back key opens the exit modal again, and this time its positive button confirms
		// the exit.
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		game.tap((Actor) GameHarness.field(modal, "mPositiveButton"));
		game.idle();
		assertTrue(game.activity.isFinishing());
		// The shadow records the kill of the app's own process, which follows the activity
		// finishing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
