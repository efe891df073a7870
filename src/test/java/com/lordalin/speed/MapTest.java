/*
 * Exercises the campaign map through GameHarness from the menu: a level started and won, the modal
 * each of the 60 levels opens, the level-jump modal, the rate prompt, and how RankingUtils moves
 * the saved level after a map match. Private fields of screens and modals are read by name through
 * GameHarness.field, so renaming any of those fields breaks these tests. Tests that need a
 * starting level write it into the saved profile before opening the map or tapping play.
 */
package com.lordalin.speed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.MapLevel;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.screens.GameplayScreen;
import com.lordalin.speed.screens.MapScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.RankingUtils;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Campaign map: a level played from the menu and won, the levels and their IconModal, the
 * level-jump modal, the rate prompt and the level rules they rest on.
 */
public class MapTest extends GameTestBase {

	/** Menu's play button, then the map button of the play group that slides in. */
	private static MapScreen openMap(GameHarness game) {
		Group root = game.stage().getRoot();
		game.tap(root.findActor("button_play"));
		// The play group slides in over time; a second of frames lets it settle before its map
		// button is tapped, and another second lets the map screen take over.
		game.play(1);
		game.tap(root.findActor("button_map"));
		game.play(1);
		// The cast fails if the screen change has not happened within that second.
		return (MapScreen) game.screen();
	}

	private static Object modal(GameHarness game) {
		// The map keeps one challenge modal for every level, so a test can hold it across taps and
		// read its fields again later.
		return GameHarness.field(game.screen(), "mChallengeModal");
	}

	private static String text(Object owner, String label) {
		return ((Label) GameHarness.field(owner, label)).getText().toString();
	}

	private static Actor button(Object owner, String name) {
		return (Actor) GameHarness.field(owner, name);
	}

	private static void saveLevel(int level) {
		// Sets the saved campaign level directly, the same value that a won or lost map match
		// changes through RankingUtils.
		Profile prof = Profile.getProfile();
		prof.singleLevel = level;
		prof.saveLocal();
	}

	private static Actor avatar(GameHarness game) {
		// The avatar's actor is named after the profile's emailId.
		return game.stage().getRoot().findActor("avatar_group_" + Profile.getProfile().emailId);
	}

	private static MapLevel level(GameHarness game, int number) {
		// mLevels is keyed by level number, 1 to 60 in these tests.
		return ((Map<Integer, MapLevel>) GameHarness.field(game.screen(), "mLevels")).get(number);
	}

	/** The first actor of the class under the group, with the given text when one is given. */
	private static <T extends Actor> T find(Group group, Class<T> type, String text) {
		for (Actor actor : group.getChildren()) {
			// The text check casts to TextButton, so a text should only be given when the searched
			// type is TextButton; the search is depth-first in child order, so the first match
			// found wins.
			if (type.isInstance(actor) && (text == null || text.equals(((TextButton) actor).getText().toString()))) {
				return type.cast(actor);
			}
			if (actor instanceof Group) {
				T found = find((Group) actor, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Focuses the field by touching it, empties it and types the text, key by key. */
	private static void type(GameHarness game, TextField field, String text) {
		game.tap(field);
		// One backspace for each character already in the field; the tap has focused it, so the
		// keys typed through the input processor reach this field.
		for (int i = field.getText().length(); i > 0; i--) {
			Gdx.input.getInputProcessor().keyTyped('\b');
		}
		for (char c : text.toCharArray()) {
			Gdx.input.getInputProcessor().keyTyped(c);
		}
		assertEquals(text, field.getText());
	}

	@Test
	public void mapLevelWonSavesProgressAndOpensNextLevel() throws Exception {
		GameHarness game = GameHarness.startToMenu();
		MapScreen map = openMap(game);

		game.tap(button(map, "mPlayButton"));
		Object modal = modal(game);
		assertTrue((Boolean) GameHarness.field(modal, "mIsShowing"));
		assertEquals("Level 1", text(modal, "mLabelTitle"));
		// OK on the level modal starts the match; half a second lets GameplayScreen replace the
		// map.
		game.tap(button(modal, "mPositiveButton"));
		game.play(0.5f);

		GameplayScreen gameplay = (GameplayScreen) game.screen();
		Match match = (Match) GameHarness.field(gameplay, "mMatch");
		assertSame(Mode.MAP, match.mode);
		assertEquals(1, match.currentLevel.number);
		assertSame(Boss.map.get(Boss.Type.GENERIC), match.gameData.boss);
		Object ingame = GameHarness.field(gameplay, "mIngameModal");
		game.tap(button(ingame, "mPositiveButton"));
		game.play(2);
		assertEquals(4, match.user.cards.size);

		// The user has played out hand and pot in every round: the end the last card's throw reaches.
		match.user.cards.clear();
		match.user.potCards.clear();
		match.user.wins = match.maxWins;
		// showEndOfMatch is private; invoking it by reflection ends the match as if the last card
		// had landed, with the user already holding maxWins.
		Method end = GameplayScreen.class.getDeclaredMethod("showEndOfMatch");
		end.setAccessible(true);
		end.invoke(gameplay);
		game.play(1);
		// OK on the end-of-match modal returns to the same MapScreen instance that started the
		// match.
		game.tap(button(ingame, "mPositiveButton"));
		game.play(3);

		assertSame(map, game.screen());
		Profile saved = Profile.getProfile();
		assertEquals(2, saved.singleLevel);
		assertEquals(1, saved.singleTotalWon);
		assertEquals(1, saved.singleTotalPlayed);
		assertEquals("2", text(map, "mLabelLevelDyn"));
		assertEquals("1 / 1", text(map, "mLabelPlayedDyn"));
		MapLevel two = level(game, 2);
		Actor avatar = avatar(game);
		// The avatar's centre must lie within one unit of level 2's point, showing it moved on to
		// the next level.
		assertEquals(two.x, avatar.getX() + avatar.getWidth() / 2, 1);
		assertEquals(two.y, avatar.getY() + avatar.getHeight() / 2, 1);

		game.tap(button(map, "mPlayButton"));
		assertEquals("Level 2", text(modal, "mLabelTitle"));
	}

	@Test
	public void everyLevelOpensItsIconModal() {
		GameHarness game = GameHarness.startToMenu();
		MapScreen map = openMap(game);
		Object modal = modal(game);
		Group mapsGroup = (Group) GameHarness.field(map, "mMapsGroup");
		int icons = 0;
		for (int n = 1; n <= 60; n++) {
			MapLevel level = level(game, n);
			assertEquals(n, level.number);
			// Bosses stand at levels 15, 22, 30, 45 and 60; every other level shows its number as
			// the modal's title.
			assertEquals(n == 15 || n == 22 || n == 30 || n == 45 || n == 60, level.isLevelBoss());
			// a bandit's icon means the bandit's match
			assertEquals("level " + n, MapIcon.BANDIT.equals(level.mapIcon), Boss.Type.BANDIT.equals(level.boss.type));
			if (!MapIcon.EMPTY.equals(level.mapIcon)) {
				icons++;
			}
			// Saving each level before tapping play makes the modal describe that level.
			saveLevel(n);
			game.tap(button(map, "mPlayButton"));
			assertTrue((Boolean) GameHarness.field(modal, "mIsShowing"));
			String title = text(modal, "mLabelTitle");
			String body = text(modal, "mLabelBody");
			assertEquals(level.isLevelBoss() ? level.boss.name : "Level " + n, title);
			assertFalse(n + " " + body, body.endsWith("_body") || body.isEmpty());
			boolean oldGuy = Boss.Type.OLD_RIVER_GUY.equals(level.boss.type);
			// Old River Guy's modal offers a duel as its positive button and is dismissed with its
			// close button; every other level's modal is dismissed with its negative button.
			assertEquals(oldGuy ? "Duel!" : "OK", ((TextButton) button(modal, "mPositiveButton")).getText().toString());
			game.tap(button(modal, oldGuy ? "mCloseButton" : "mNegativeButton"));
			assertFalse((Boolean) GameHarness.field(modal, "mIsShowing"));
		}
		int groups = 0;
		for (Actor actor : mapsGroup.getChildren()) {
			if (actor.getName() != null && actor.getName().startsWith("group_")) {
				groups++;
			}
		}
		// Every level whose icon is not EMPTY has one actor group named with the group_ prefix in
		// the maps group.
		assertEquals(icons, groups);
	}

	@Test
	public void levelJumpModalRejectsNonNumbersAndMovesToTheLevel() {
		GameHarness game = GameHarness.startToMenu();
		MapScreen map = openMap(game);
		// Without the end-of-game preference the map has no level-jump button.
		assertNull(game.stage().getRoot().findActor("hardcoded_button"));
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.play(1);
		assertTrue(game.screen() instanceof MenuScreen);

		// Beating the last boss sets this; the map built next offers the level jump.
		Tools.savePreference("prefs_help_end_of_game", true);
		map = openMap(game);
		Group root = game.stage().getRoot();
		game.tap(root.findActor("hardcoded_button"));
		Group jump = root.findActor("hardcoded_level_modal");
		assertTrue(jump.isVisible());
		TextField input = find(jump, TextField.class, null);
		Actor ok = find(jump, TextButton.class, "OK");
		// Input with a letter and a number past 60 are both refused: the modal stays open, the
		// notification bar names the range, and the saved level stays at 1.
		for (String typed : new String[] {"12a", "61"}) {
			type(game, input, typed);
			game.tap(ok);
			assertTrue(typed, jump.isVisible());
			assertEquals("Enter a number from 1 to 60.", ((Label) find(root.findActor("notifications_bar"), Label.class, null)).getText().toString());
			assertEquals(1, Profile.getProfile().singleLevel);
		}
		type(game, input, "22");
		game.tap(ok);
		assertFalse(jump.isVisible());
		assertEquals(22, Profile.getProfile().singleLevel);
		// The avatar walks to the new level over time; 1.5 seconds lets it arrive before its
		// position is checked.
		game.play(1.5f);
		MapLevel level = level(game, 22);
		Actor avatar = avatar(game);
		assertEquals(level.x, avatar.getX() + avatar.getWidth() / 2, 1);
		game.tap(button(map, "mPlayButton"));
		Object modal = modal(game);
		assertEquals("Old River Guy", text(modal, "mLabelTitle"));
		assertEquals("Continue", ((TextButton) button(modal, "mNegativeButton")).getText().toString());
		game.tap(button(modal, "mCloseButton"));

		// A jump back down to level 1 moves the avatar back as well.
		game.tap(root.findActor("hardcoded_button"));
		type(game, input, "1");
		game.tap(ok);
		game.play(1.5f);
		assertEquals(1, Profile.getProfile().singleLevel);
		assertEquals(level(game, 1).x, avatar.getX() + avatar.getWidth() / 2, 1);
		// Already at the first level: the avatar stays.
		game.tap(root.findActor("hardcoded_button"));
		type(game, input, "1");
		game.tap(ok);
		game.play(1);
		assertEquals(level(game, 1).x, avatar.getX() + avatar.getWidth() / 2, 1);
	}

	@Test
	public void ratePromptAtItsPositionsUntilAcceptedOrCancelledThreeTimes() {
		GameHarness game = GameHarness.startToMenu();
		// At level 5 the rate prompt does not show, while at level 4 it does, so whether it
		// appears depends on the level at which the map opens.
		saveLevel(5);
		MapScreen map = openMap(game);
		Object rate = GameHarness.field(map, "mGenericModal");
		assertFalse(((GenericModal) rate).isShowing());
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.play(1);

		Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		saveLevel(4);
		// Each cancel raises prefs_show_rate_message_limit by one; after three cancels the prompt
		// no longer shows at the same level.
		for (int cancels = 1; cancels <= 3; cancels++) {
			rate = GameHarness.field(openMap(game), "mGenericModal");
			assertTrue(((GenericModal) rate).isShowing());
			assertEquals("Rate Speed", text(rate, "mLabelTitle"));
			game.tap(button(rate, "mNegativeButton"));
			assertFalse(((GenericModal) rate).isShowing());
			assertEquals(cancels, prefs.getInteger("prefs_show_rate_message_limit", 0));
			Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
			game.play(1);
		}
		assertFalse(((GenericModal) GameHarness.field(openMap(game), "mGenericModal")).isShowing());
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.play(1);

		// Resetting the cancel count and moving to level 13 brings the prompt back there.
		prefs.putInteger("prefs_show_rate_message_limit", 0).flush();
		saveLevel(13);
		rate = GameHarness.field(openMap(game), "mGenericModal");
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lordalin.speed"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "store";
		storeApp.activityInfo.name = "store.Main";
		// An activity is registered for the store's view intent so Robolectric can resolve it; the
		// positive button then starts that intent and sets prefs_show_rate_message to false, which
		// keeps the prompt hidden afterwards.
		shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
		assertTrue(((GenericModal) rate).isShowing());
		game.tap(button(rate, "mPositiveButton"));
		game.idle();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.lordalin.speed", intent.getDataString());
		assertFalse(prefs.getBoolean("prefs_show_rate_message", true));
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.play(1);
		assertFalse(((GenericModal) GameHarness.field(openMap(game), "mGenericModal")).isShowing());
	}

	/** The saved level after a map match at the level, starting from the level's own number. */
	private static int levelAfter(int number, boolean won, boolean fight, boolean hit) {
		// Each call starts from the given level and runs RankingUtils.updateRankings on a map
		// Match built by hand, so the result depends only on the level, its fight flag, the user's
		// hit flag and whether the user abandoned.
		saveLevel(number);
		MapLevel level = Tools.getMapLevels().get(number);
		level.fight = fight;
		GameData data = new GameData();
		data.level = level;
		data.boss = level.boss;
		Match match = new Match(data);
		match.mode = Mode.MAP;
		match.user = User.getInstance();
		match.opponent = CPU.getInstance();
		match.user.hit = hit;
		// A loss is modelled as an abandon; no cards are played.
		match.userAbandoned = !won;
		RankingUtils.updateRankings(match);
		return Profile.getProfile().singleLevel;
	}

	@Test
	public void levelsWonAndLostByIconAndBossWithinOneToSixty() {
		GameHarness.startToMenu();
		// A won level advances by a step the level sets: one at 1, and at 22 without fight; two at
		// 4 and 11; three at 6; six at 22 with fight. A hit cuts the steps at 4 and 6 to one, and
		// 60 stays at 60.
		assertEquals(2, levelAfter(1, true, false, false));
		assertEquals(6, levelAfter(4, true, false, false));
		assertEquals(5, levelAfter(4, true, false, true));
		assertEquals(9, levelAfter(6, true, false, false));
		assertEquals(7, levelAfter(6, true, false, true));
		assertEquals(13, levelAfter(11, true, false, false));
		assertEquals(28, levelAfter(22, true, true, false));
		assertEquals(23, levelAfter(22, true, false, false));
		assertEquals(60, levelAfter(60, true, false, false));

		// Losses move back: 11 to 8, 4 and 3 to 2, while 1 stays at 1.
		assertEquals(8, levelAfter(11, false, false, false));
		assertEquals(2, levelAfter(4, false, false, false));
		assertEquals(2, levelAfter(3, false, false, false));
		assertEquals(1, levelAfter(1, false, false, false));
		Profile saved = Profile.getProfile();
		// Thirteen calls, nine of them wins, add up from this test's fresh profile.
		assertEquals(13, saved.singleTotalPlayed);
		assertEquals(9, saved.singleTotalWon);
	}

	@Test
	public void bossLevelShownTwiceKeepsItsFrameAndAvatar() {
		GameHarness game = GameHarness.startToMenu();
		saveLevel(15);
		MapScreen map = openMap(game);
		Object modal = modal(game);
		game.tap(button(map, "mPlayButton"));
		Actor icon = button(modal, "mIconImage");
		// Positions are read after the first showing so that a second showing of the same boss
		// level can be compared with them.
		float x = icon.getX(), y = icon.getY(), frameY = button(modal, "mFrame").getY();
		game.tap(button(modal, "mNegativeButton"));
		game.tap(button(map, "mPlayButton"));
		assertEquals(x, icon.getX(), 0.01f);
		assertEquals(y, icon.getY(), 0.01f);
		assertEquals(frameY, button(modal, "mFrame").getY(), 0.01f);
	}

	@Test
	public void moveWithEveryStepRefusedFreesThePlayButton() {
		GameHarness game = GameHarness.startToMenu();
		saveLevel(60);
		MapScreen map = openMap(game);
		// Level 61 lies past the last level, so every step is refused; the play button must still
		// end enabled and touchable.
		map.moveAvatar(61);
		game.play(1);
		TextButton play = (TextButton) button(map, "mPlayButton");
		assertFalse(play.isDisabled());
		assertEquals(Touchable.enabled, play.getTouchable());
	}
}
