package com.lordalin.speed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.lordalin.speed.enums.LoginMode;
import com.lordalin.speed.modals.LoadingModal;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.screens.ProfileScreen;
import com.lordalin.speed.services.JedisService;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen, and login through its login button: email with its confirmation, guest,
 * logout. Server replies come on the Shot client's threads, so those steps wait in real time.
 */
public class ProfileLoginTest extends GameTestBase {

	private GameHarness game;

	@Test
	public void profileScreenShowsTheStoredProfileAndReturnsToTheMenu() {
		game = GameHarness.startToMenu();
		Profile profile = Profile.getProfile();
		profile.name = "Rosa";
		profile.singleTotalPlayed = 5;
		profile.singleTotalWon = 3;
		profile.singleTotalPts = 1200;
		profile.multiplayerTotalPlayed = 4;
		profile.multiplayerTotalWon = 1;
		profile.multiplayerTotalPts = 700;
		profile.saveLocal();

		openProfile();
		String shown = GameHarness.describe(game.stage().getRoot(), "");
		// 1900 points in all is rank level 6; played/won, efficiency and points, local then online
		for (String text : new String[] {"PROFILE", "Rosa", "Level 6", "5/3", "60%", "1200", "MULTIPLAYER", "4/1", "25%", "700"}) {
			assertTrue(text + " in\n" + shown, shown.contains("text=\"" + text + "\""));
		}
		game.tap(game.stage().getRoot().findActor("back_button"));
		assertTrue(game.screen() instanceof MenuScreen);

		openProfile();
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		assertTrue(game.screen() instanceof MenuScreen);
	}

	@Test
	public void emailLoginAsksConfirmationForAKnownAddress() throws Exception {
		ShotStandIn.start();
		game = GameHarness.startToMenu();
		game.live(JedisService::isShotConnected);
		String email = "rosa" + System.nanoTime() + "@mail.example";

		// A new address logs in at once and creates its profile on the server
		openProfile();
		loginByEmail(email);
		game.live(() -> LoginMode.EMAIL.equals(Tools.getLoginMode()));
		assertEquals(email, Profile.getProfile().emailId);
		assertTrue(ShotStandIn.redis("LRANGE", "speed_users_pending", "0", "-1").contains(email));
		game.live(() -> redisAnswers("\"" + email + "\"", "HGET", "speed_profile_" + email, "emailId"));

		logout();

		// The address now has a profile: its owner must confirm it first
		loginByEmail(email);
		game.live(() -> visibleButton(Tools.getString("ok")) != null);
		game.tap(visibleButton(Tools.getString("ok")));
		game.live(() -> visibleButton(Tools.getString("ok")) != null);
		assertEquals(LoginMode.LOGGED_OUT, Tools.getLoginMode());

		ShotStandIn.redis("SADD", "speed_users_confirmed", "\"" + email + "\"");
		game.tap(visibleButton(Tools.getString("ok")));
		game.live(() -> LoginMode.EMAIL.equals(Tools.getLoginMode()));
		assertEquals(email, Profile.getProfile().emailId);
		// one confirmation is used once
		assertEquals("0", ShotStandIn.redis("SISMEMBER", "speed_users_confirmed", "\"" + email + "\""));

		// the closed email modal gave the keyboard up: back leaves the profile screen
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		assertTrue(game.screen() instanceof MenuScreen);
	}

	@Test
	public void emptyAndMalformedEmailsGetTheirMessages() {
		game = GameHarness.startToMenu();
		openProfile();
		loginByEmail("");
		assertEquals(Tools.getString("modal_email_valid_error_2"), notification());
		typeEmail("rosa@mail");
		assertEquals(Tools.getString("modal_email_valid_error_1"), notification());
		assertEquals(LoginMode.LOGGED_OUT, Tools.getLoginMode());
	}

	@Test
	public void guestLoginUpToFourGuestsPerDevice() throws Exception {
		ShotStandIn.start();
		game = GameHarness.startToMenu();
		game.live(JedisService::isShotConnected);
		// four guests were made on this device before: no fifth
		Tools.savePreference("prefs_cant_guest", 4);
		openProfile();
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap(visibleButton(Tools.getString("guest")));
		assertEquals(Tools.getString("max_guest_warning"), notification());
		assertEquals(LoginMode.LOGGED_OUT, Tools.getLoginMode());

		// with three made before, a new guest is the fourth
		Tools.savePreference("prefs_cant_guest", 3);
		game.tap(visibleButton(Tools.getString("guest")));
		game.live(() -> LoginMode.GUEST.equals(Tools.getLoginMode()));
		assertTrue(Profile.getProfile().emailId.matches("guest_\\d+@guests\\.example"));
		assertEquals(4, Tools.getPreferenceInt("prefs_cant_guest"));

		// that guest comes back after a logout: no new guest, the connection logs in again
		logout();
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap(visibleButton(Tools.getString("guest")));
		assertEquals(LoginMode.GUEST, Tools.getLoginMode());
		assertEquals(4, Tools.getPreferenceInt("prefs_cant_guest"));
		game.live(() -> !JedisService.shot.isGuest());
	}

	private void openProfile() {
		game.tap(game.stage().getRoot().findActor("button_profile"));
		assertTrue(game.screen() instanceof ProfileScreen);
	}

	/** Login button, the modal's email button, the address typed in the email modal, ok. */
	private void loginByEmail(String email) {
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mLoginModal"), "mEmailButton"));
		typeEmail(email);
	}

	/** Touches the email field, as a player does before typing, and fills it. */
	private void typeEmail(String email) {
		TextField field = (TextField) GameHarness.field(GameHarness.field(game.screen(), "mEmailModal"), "textField");
		game.tap(field);
		field.setText(email);
		game.tap(visibleButton(Tools.getString("ok")));
	}

	private void logout() {
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap((Actor) GameHarness.field(GameHarness.field(game.screen(), "mLoginModal"), "mLogoutButton"));
		assertEquals(Tools.getString("logout_successful"), notification());
		assertEquals(LoginMode.LOGGED_OUT, Tools.getLoginMode());
		// the Shot connection no longer speaks for the player
		assertTrue(JedisService.shot.isGuest());
	}

	private String notification() {
		Group bar = game.stage().getRoot().findActor("notifications_bar");
		return ((Label) bar.getChild(1)).getText().toString();
	}

	/** The topmost button with this text that is visible, with all its parents. */
	private TextButton visibleButton(String text) {
		TextButton found = null;
		for (TextButton button : buttons(game.stage().getRoot(), new java.util.ArrayList<>())) {
			boolean visible = true;
			for (Actor a = button; a != null; a = a.getParent()) {
				visible &= a.isVisible();
			}
			if (visible && text.equals(button.getText().toString())) {
				found = button;
			}
		}
		return found;
	}

	private static java.util.List<TextButton> buttons(Group group, java.util.List<TextButton> out) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof TextButton) {
				out.add((TextButton) actor);
			} else if (actor instanceof Group) {
				buttons((Group) actor, out);
			}
		}
		return out;
	}

	private boolean redisAnswers(String expected, String... redis) {
		try {
			return expected.equals(ShotStandIn.redis(redis));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void guestLoginWithoutTheShotClientEndsInAnError() {
		game = GameHarness.startToMenu();
		// the Shot client could not be made: asking it for a guest id fails at once
		JedisService.shot = null;
		openProfile();
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap(visibleButton(Tools.getString("guest")));
		assertFalse(((LoadingModal) GameHarness.field(game.screen(), "mLoadingModal")).isShowing());
		assertEquals(Tools.getString("generic_error"), notification());
		assertEquals(LoginMode.LOGGED_OUT, Tools.getLoginMode());
	}

	@Test
	public void loginModalAfterALogoutShowsNoAccount() throws Exception {
		ShotStandIn.start();
		game = GameHarness.startToMenu();
		game.live(JedisService::isShotConnected);
		openProfile();
		game.tap(game.stage().getRoot().findActor("button_login"));
		game.tap(visibleButton(Tools.getString("guest")));
		game.live(() -> LoginMode.GUEST.equals(Tools.getLoginMode()));
		logout();
		game.tap(game.stage().getRoot().findActor("button_login"));
		Label status = (Label) GameHarness.field(GameHarness.field(game.screen(), "mLoginModal"), "mLabelLoginType");
		assertEquals(Tools.getString("no_loggin"), status.getText().toString());
	}

	/** A player logged in by email whose stored profile is gone starts offline, at the menu. */
	@Test
	public void loggedInPlayerWithoutAStoredProfileStartsOffline() {
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_SPEED", android.content.Context.MODE_PRIVATE)
				.edit().putString("prefs_login_mode", "EMAIL").commit();
		game = GameHarness.startToMenu();
		assertFalse(JedisService.isShotAvailable());
	}
}
