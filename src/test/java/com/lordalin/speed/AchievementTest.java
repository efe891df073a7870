package com.lordalin.speed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.android.gms.games.Games;
import com.lordalin.speed.model.Card;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.screens.GameplayScreen;
import com.lordalin.speed.screens.MapScreen;
import com.lordalin.speed.utils.AchievementManager.Achievement;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play Games from the menu (sign-in button, achievements button) and an achievement unlocked by a
 * won map match reaching the Play Games stand-in.
 */
public class AchievementTest extends GameTestBase {

	private static boolean flag(Object owner, String name) {
		return (Boolean) GameHarness.field(owner, name);
	}

	/** The first card of the user's hand that fits a centre pile, or null. */
	private static Card playable(Match match) {
		for (Card card : match.user.cards) {
			if (match.isPlayableCard(card) != -1) {
				return card;
			}
		}
		return null;
	}

	@Test
	public void signInButtonAndWonMatchAchievementReachPlayGames() throws InterruptedException {
		GameHarness game = GameHarness.startToMenu();
		Group root = game.stage().getRoot();
		ImageTextButton gplay = root.findActor("btn_gplay");
		Actor achievements = root.findActor("btn_gachi");
		// A fresh install signs in on start.
		assertEquals("Sign out", gplay.getText().toString());
		assertTrue(achievements.isVisible());
		game.tap(gplay);
		assertEquals("Sign in", gplay.getText().toString());
		assertFalse(achievements.isVisible());
		assertFalse(Tools.getPreferenceBool("key_gplaysign", true));
		game.tap(gplay);
		assertEquals("Sign out", gplay.getText().toString());
		assertTrue(achievements.isVisible());
		assertTrue(Tools.getPreferenceBool("key_gplaysign", false));
		game.tap(achievements);
		ShadowActivity.IntentForResult shown = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		assertEquals(101, shown.requestCode);

		// Level 15 is the first boss; beating it unlocks KILLER_BOSS1 back on the map.
		Profile prof = Profile.getProfile();
		prof.singleLevel = 15;
		prof.saveLocal();
		// A player who has seen the guns' help: it would wait for a tap the first time the centre ranks match.
		Tools.savePreference("prefs_help_show_gun", true);
		game.tap(root.findActor("button_play"));
		game.play(1);
		game.tap(root.findActor("button_map"));
		game.play(1);
		MapScreen map = (MapScreen) game.screen();
		game.tap((Actor) GameHarness.field(map, "mPlayButton"));
		game.tap((Actor) GameHarness.field(GameHarness.field(map, "mChallengeModal"), "mPositiveButton"));
		game.play(0.5f);
		GameplayScreen gameplay = (GameplayScreen) game.screen();
		Match match = (Match) GameHarness.field(gameplay, "mMatch");
		Object ingame = GameHarness.field(gameplay, "mIngameModal");
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		// The CPU times its plays on the real clock, so the app's clock goes as the real one here.
		game.live(() -> !flag(gameplay, "mDealingCenterCards") && !flag(gameplay, "mFlippingCenter") && !flag(gameplay, "mGameFreezed")
				&& !flag(gameplay, "mShowingGuns") && !flag(gameplay, "mThrowingOpponent") && !flag(ingame, "mIsShowing") && playable(match) != null);

		// The user has played out the pot and the rest of the hand in every round but this card.
		Card last = playable(match);
		for (int i = 0; i < match.user.cards.size; i++) {
			if (match.user.cards.get(i) != last) {
				match.user.cards.set(i, null);
			}
		}
		match.user.potCards.clear();
		match.user.wins = match.maxWins - 1;
		assertFalse(Games.Achievements.getUnlocked().contains(Achievement.KILLER_BOSS1.id));

		Actor card = ((Group) GameHarness.field(gameplay, "GROUP_USER_CARDS")).findActor(last.toString());
		Actor pile = ((Group) GameHarness.field(gameplay, "GROUP_TABLE")).findActor("card_border_center_" + match.isPlayableCard(last));
		Vector2 to = pile.localToStageCoordinates(new Vector2(pile.getWidth() / 2, pile.getHeight() / 2));
		game.drag(card, to.x, to.y);
		game.play(1);
		assertTrue(flag(ingame, "mIsShowing"));
		assertEquals("You won!", ((Label) GameHarness.field(ingame, "mLabelTitle")).getText().toString());
		// The unpaid game loaded an interstitial when the match began; the exit shows it and its
		// close takes the game back to the map.
		assertTrue(flag(game.activity, "interAdReceived"));
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		game.play(1);
		assertSame(map, game.screen());
		assertFalse(flag(game.activity, "interAdReceived"));
		assertTrue(Games.Achievements.getUnlocked().contains(Achievement.KILLER_BOSS1.id));
	}
}
