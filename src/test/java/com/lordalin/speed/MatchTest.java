package com.lordalin.speed;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.modals.GenericModal;
import com.lordalin.speed.modals.IngameModal;
import com.lordalin.speed.model.Card;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.SpineCard;
import com.lordalin.speed.model.User;
import com.lordalin.speed.screens.GameplayScreen;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.ui.SpineActor;
import com.lordalin.speed.utils.AssetsHandler;
import com.lordalin.speed.utils.SoundsPlayer;
import com.lordalin.speed.utils.Tools;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchTest extends GameTestBase {

	private GameHarness game;
	private GameplayScreen screen;
	private Match match;
	private IngameModal ingame;

	/**
	 * From the menu: play, then the given play button. The help shown with the first guns is marked
	 * seen, so the guns come out at once.
	 */
	private void open(String button) {
		game = GameHarness.startToMenu();
		SoundsPlayer.getInstance().saveState(SoundsPlayer.SoundsState.ON);
		Tools.savePreference("prefs_help_show_gun", true);
		Group root = game.stage().getRoot();
		Actor target = root.findActor(button);
		game.tap(root.findActor("button_play"));
		game.playUntil(() -> target.getParent().getX() + target.getWidth() < game.stage().getWidth(), 2);
		game.tap(target);
	}

	/** The gameplay screen shows the begin-of-match modal; draw deals the cards. */
	private void draw() {
		screen = (GameplayScreen) game.screen();
		match = (Match) GameHarness.field(screen, "mMatch");
		ingame = (IngameModal) GameHarness.field(screen, "mIngameModal");
		assertTrue(ingame.isShowing());
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		game.playUntil(() -> match.centerCardsTwo.size == 1 && calm(), 3);
	}

	private boolean flag(String name) {
		return (Boolean) GameHarness.field(screen, name);
	}

	private <T extends Actor> T find(String name) {
		return game.stage().getRoot().findActor(name);
	}

	/** The card's actor, once it lies still in its player's row. */
	private SpineCard still(User player, Card card) {
		SpineCard actor = ((Group) find(player == match.user ? "user_cards_group" : "opponent_cards_group")).findActor(card.toString());
		return actor == null || actor.flipping || actor.hasActions() || actor.getListeners().size == 0 ? null : actor;
	}

	/** Drags the card onto the centre pile. */
	private void throwCard(SpineCard actor, int pile) {
		Actor border = find("card_border_center_" + pile);
		game.drag(actor, border.getX() + border.getWidth() / 2, border.getY() + border.getHeight() / 2);
	}

	private Card cardWhere(User player, boolean playable) {
		for (Card card : player.cards) {
			if (card != null && (match.isPlayableCard(card) != -1) == playable) {
				return card;
			}
		}
		return null;
	}

	/**
	 * One move for the player, as a player would: OK on a help modal, the player's gun when the guns
	 * are out, a playable card onto its pile, else a card from the pot into an empty place.
	 */
	private void move(User player) {
		boolean user = player == match.user;
		Card card = cardWhere(player, true);
		SpineCard actor = card == null ? null : still(player, card);
		if (flag("mShowingHelp")) {
			for (Actor modal : ((Group) GameHarness.field(screen, "GROUP_HUD")).getChildren()) {
				if (modal.isVisible() && "generic_modal".equals(modal.getName())) {
					for (Actor button : ((Group) ((Group) modal).getChildren().get(1)).getChildren()) {
						if (button instanceof TextButton) {
							game.tap(button);
							return;
						}
					}
				}
			}
		} else if (flag("mShowingGuns")) {
			if (!flag("mGameFreezed") && !flag("mOppGunsMoving")) {
				tapGun(find(user ? "pistol_user" : "pistol_opponent"));
			}
		} else if (actor != null && calm()) {
			throwCard(actor, match.isPlayableCard(card));
		} else if (card == null && player.hasPickableSpot()) {
			game.tap(find(user ? "deck_1" : "deck_2"));
		}
	}

	/** No centre card being dealt or turned, no shot on, no card on its way. */
	private boolean calm() {
		return !flag("mDealingCenterCards") && !flag("mFlippingCenter") && !flag("mGameFreezed")
				&& !moving("user_cards_group") && !moving("opponent_cards_group");
	}

	/** Whether a card of the group is on its way. */
	private boolean moving(String group) {
		for (Actor card : ((Group) find(group)).getChildren()) {
			if (card.hasActions()) {
				return true;
			}
		}
		return false;
	}

	/** Taps the middle of the gun as it is drawn (a Spine actor has no size of its own). */
	private void tapGun(SpineActor gun) {
		Vector2 point = ((Rectangle) GameHarness.field(gun, "mBounds")).getCenter(new Vector2());
		point.x = gun.mSpineSkeleton.getFlipX() ? -point.x : point.x;
		game.stage().stageToScreenCoordinates(gun.localToStageCoordinates(point));
		Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
		Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
		game.frame();
	}

	private ImageButton imageButton(Group group, String region) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof ImageButton && ((TextureRegionDrawable) ((ImageButton) actor).getStyle().imageUp)
					.getRegion() == AssetsHandler.getInstance().findRegion(region)) {
				return (ImageButton) actor;
			}
		}
		return null;
	}

	@Test
	public void quickMatchAgainstTheCpu() throws InterruptedException {
		open("button_quick");
		// the first quick match explains itself first
		MenuScreen menu = (MenuScreen) game.screen();
		GenericModal modal = (GenericModal) GameHarness.field(menu, "mGenericModal");
		assertTrue(modal.isShowing());
		assertEquals(Tools.getString("modal_quick_match_title"), ((Label) GameHarness.field(modal, "mLabelTitle")).getText().toString());
		game.tap((Actor) GameHarness.field(modal, "mPositiveButton"));

		draw();
		assertEquals(Mode.EXHIBITION, match.mode);
		assertEquals(Difficulty.EASY, match.gameData.difficulty);
		assertEquals(4, match.user.cards.size);
		assertEquals(4, match.opponent.cards.size);
		assertEquals(17, match.user.potCards.size);
		assertEquals(17, match.opponent.potCards.size);
		assertEquals(1, match.centerCardsOne.size);
		assertEquals(8, match.discardedCards.size);

		// the CPU moves a card by itself; it waits half a second of wall time after anyone's play, so
		// these frames keep pace with the wall clock, and the user plays only now and then, or at once
		// while none of the CPU's cards fits a pile; stalemate countdowns and shots, where nobody can
		// play, can come several in a row, so the loop allows for many of them
		for (int i = 1; i < 1800 && !moving("opponent_cards_group"); i++) {
			if (i % 60 == 0 || cardWhere(match.opponent, true) == null) {
				move(match.user);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			game.frame();
			Thread.sleep(25);
		}
		assertTrue("the CPU does not play", moving("opponent_cards_group"));
		game.playUntil(this::calm, 2);

		// the in-game sound button moves through its states and keeps them; FX stops the music
		Music music = (Music) GameHarness.field(SoundsPlayer.getInstance(), "mGameplayMusic");
		assertTrue(music.isPlaying());
		ImageButton sound = imageButton((Group) GameHarness.field(screen, "GROUP_TABLE"), "btn_sound_on");
		game.tap(sound);
		assertEquals(SoundsPlayer.SoundsState.FX, SoundsPlayer.getInstance().getStateFromPrefs());
		assertFalse(music.isPlaying());

		// exit asks first; OK abandons and the menu comes back
		game.tap(imageButton((Group) GameHarness.field(screen, "GROUP_TABLE"), "exit_btn"));
		GenericModal exit = (GenericModal) GameHarness.field(screen, "mGenericModal");
		assertTrue(exit.isShowing());
		game.tap((Actor) GameHarness.field(exit, "mPositiveButton"));
		game.idle();
		assertSame(menu, game.screen());
	}

	private int countdowns, guns;

	/**
	 * Both players move in turn, a frame (50 ms) apart, until the in-game modal shows. Shots and stalemate
	 * countdowns can keep a round going for several thousand moves.
	 */
	private void playBoth() {
		Label timer = find("label_discard_timer");
		for (int i = 0; !ingame.isShowing(); i++) {
			assertTrue("the round does not end", i < 20000);
			move(i % 2 == 1 ? match.user : match.opponent);
			countdowns += "3".equals(timer.getText().toString()) ? 1 : 0;
			if (flag("mShowingGuns")) {
				guns++;
				assertSame(match.centerCardsOne.peek().rank, match.centerCardsTwo.peek().rank);
			}
			game.play(0.05f);
		}
	}

	@Test
	public void samePhoneMatch() {
		open("button_same_phone");
		draw();
		assertEquals(Mode.LIVE, match.mode);
		Label title = (Label) GameHarness.field(ingame, "mLabelTitle");

		// both players play on this phone until one has no cards left; the next round keeps the score
		playBoth();
		assertEquals(IngameModal.Type.END_OF_ROUND, GameHarness.field(ingame, "mType"));
		assertEquals(1, match.user.wins + match.opponent.wins);
		assertEquals(Tools.getString("round_num", 2), title.getText().toString());
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		game.playUntil(() -> match.centerCardsTwo.size == 1, 3);
		assertEquals(17, match.user.potCards.size);
		assertEquals(1, match.user.wins + match.opponent.wins);

		// two won rounds end the match
		while (!match.isMatchOver()) {
			if (ingame.isShowing()) {
				game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
			}
			playBoth();
		}
		assertEquals(IngameModal.Type.END_OF_MATCH, GameHarness.field(ingame, "mType"));
		assertEquals(Tools.getString(match.user.wins == 2 ? "you_won" : "you_lost"), title.getText().toString());

		// rematch deals a new match
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		game.playUntil(() -> match.centerCardsTwo.size == 1, 3);
		assertEquals(0, match.user.wins + match.opponent.wins);
		assertEquals(4, match.opponent.cards.size);

		// stalemates and guns come as the shuffle falls: more matches until both came, five at most
		for (int played = 1; played < 5 && (countdowns == 0 || guns == 0); played++) {
			while (!match.isMatchOver()) {
				if (ingame.isShowing()) {
					game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
				}
				playBoth();
			}
			game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
			game.playUntil(() -> match.centerCardsTwo.size == 1, 3);
		}
		assertTrue("no stalemate came", countdowns > 0);
		assertTrue("no guns came", guns > 0);

		// back asks before leaving; OK returns to the menu
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		GenericModal exit = (GenericModal) GameHarness.field(screen, "mGenericModal");
		assertTrue(exit.isShowing());
		game.tap((Actor) GameHarness.field(exit, "mPositiveButton"));
		game.idle();
		assertTrue(game.screen() instanceof MenuScreen);
	}

	@Test
	public void cardMovesFollowTheRanks() {
		open("button_same_phone");
		draw();

		// left alone, a player holding a playable card sees it wave
		boolean hinted = false;
		for (int i = 0; !hinted; i++) {
			assertTrue("no hint", i < 300);
			if (flag("mShowingGuns")) {
				move(match.user);
			}
			game.play(0.05f);
			for (User player : new User[] {match.user, match.opponent}) {
				for (Card card : player.cards) {
					SpineCard actor = ((Group) find(player == match.user ? "user_cards_group" : "opponent_cards_group")).findActor(card.toString());
					if ("alert".equals(actor.getAnimationName())) {
						hinted = true;
						assertTrue(match.isPlayableCard(card) != -1);
					}
				}
			}
		}

		// a card one rank up or down goes onto the pile and leaves its place empty
		Card legal = null;
		SpineCard actor = null;
		for (int i = 0; actor == null; i++) {
			assertTrue(i < 400);
			legal = cardWhere(match.user, true);
			actor = legal == null || !calm() ? null : still(match.user, legal);
			if (actor == null) {
				move(match.opponent);
				game.play(0.5f);
			}
		}
		int pile = match.isPlayableCard(legal);
		int place = legal.position;
		throwCard(actor, pile);
		game.play(0.5f);
		assertSame(legal, (pile == 1 ? match.centerCardsOne : match.centerCardsTwo).peek());
		assertNull(match.user.cards.get(place));

		// the deck fills the empty place with the pot's top card
		Card top = match.user.potCards.peek();
		int pot = match.user.potCards.size;
		game.tap(find("deck_1"));
		game.play(1);
		assertSame(top, match.user.cards.get(place));
		assertEquals(pot - 1, match.user.potCards.size);

		// any other card is refused and goes back to its place
		Card wrong = null;
		actor = null;
		for (int i = 0; actor == null; i++) {
			assertTrue(i < 400);
			wrong = cardWhere(match.user, false);
			actor = wrong == null || !calm() ? null : still(match.user, wrong);
			if (actor == null) {
				move(match.user);
				game.play(0.5f);
			}
		}
		int size = match.centerCardsOne.size;
		throwCard(actor, 1);
		game.play(0.5f);
		assertEquals(size, match.centerCardsOne.size);
		assertSame(wrong, match.user.cards.get(wrong.position));
		Actor border = find("card_border_user_" + wrong.position);
		assertEquals(border.getX() + border.getWidth() / 2, actor.getX(), 1);
		assertEquals(border.getY() + border.getHeight() / 2, actor.getY(), 1);

		// the first guns explain themselves with a hand; a card landing meanwhile sends the guns
		// back after OK, and the hand and its dark layer go with them
		Tools.savePreference("prefs_help_show_gun", false);
		for (int i = 0; !calm() || flag("mShowingGuns"); i++) {
			assertTrue("the guns stay out", i < 200);
			move(match.user);
			game.play(0.05f);
		}
		match.centerCardsOne.add(new Card(CardSuit.CLUBS, CardRank.FIVE));
		match.centerCardsTwo.add(new Card(CardSuit.SPADES, CardRank.FIVE));
		game.playUntil(() -> flag("mShowingHelp"), 1);
		match.centerCardsOne.add(new Card(CardSuit.CLUBS, CardRank.NINE));
		move(match.user);
		assertFalse(flag("mShowingHelp"));
		game.play(1);
		assertFalse(flag("mShowingGuns"));
		assertFalse(flag("mShowingHand"));
		assertNull(find("hand_spine"));
		assertNull(find("over_actor"));
	}

	/** A rank that no card in either hand follows, or null. */
	private CardRank rankNoHandFollows() {
		for (CardRank rank : CardRank.values()) {
			boolean followed = rank == CardRank.JOKER;
			for (User player : new User[] {match.user, match.opponent}) {
				for (Card card : player.cards) {
					followed |= card != null && (card.rank == CardRank.getNextRank(rank) || card.rank == CardRank.getPrevRank(rank));
				}
			}
			if (!followed) {
				return rank;
			}
		}
		return null;
	}

	@Test
	public void dealAfterAShotComesOnce() {
		open("button_same_phone");
		draw();
		Boss boss = match.gameData.boss;
		int miss = boss.miss, dodge = boss.dodge;
		boss.miss = boss.dodge = 0;
		try {
			// full hands, no countdown, and a rank that neither hand follows
			for (int i = 0; rankNoHandFollows() == null || !calm() || match.user.hasPickableSpot() || match.opponent.hasPickableSpot()
					|| flag("mShowingGuns") || (Integer) GameHarness.field(screen, "mTimerDiscard") > 0; i++) {
				assertTrue(i < 200);
				move(i % 2 == 1 ? match.user : match.opponent);
				game.play(0.5f);
			}
			CardRank stuck = rankNoHandFollows();

			// with the piles emptied both players are stuck; the countdown deals two of that rank: guns
			match.centerCardsOne.clear();
			match.centerCardsTwo.clear();
			game.playUntil(() -> (Integer) GameHarness.field(screen, "mTimerDiscard") == 3, 2);
			match.futurePotOneCard = new Card(CardSuit.CLUBS, stuck);
			match.futurePotTwoCard = new Card(CardSuit.SPADES, stuck);
			game.playUntil(() -> flag("mShowingGuns"), 5);

			// after the shot, the deal brings guns again with both players stuck; the stalemate
			// countdown waits for the dealt cards, so nothing more is dealt meanwhile
			for (int i = 0; !flag("mGameFreezed"); i++) {
				assertTrue(i < 100);
				move(match.user);
				game.play(0.05f);
			}
			game.playUntil(() -> (Integer) GameHarness.field(screen, "mTimerDiscard") == 3, 3);
			match.futurePotOneCard = new Card(CardSuit.HEARTS, stuck);
			match.futurePotTwoCard = new Card(CardSuit.DIAMONDS, stuck);
			game.playUntil(() -> flag("mShowingGuns"), 5);
			game.play(4);
			assertEquals(1, match.centerCardsOne.size);
			assertEquals(1, match.centerCardsTwo.size);
		} finally {
			boss.miss = miss;
			boss.dodge = dodge;
		}
	}

	@Test
	public void roundEndingMidPickLeavesTheNextRoundFree() {
		open("button_same_phone");
		draw();
		Card last = null;
		SpineCard actor = null;
		for (int i = 0; actor == null; i++) {
			assertTrue(i < 400);
			last = cardWhere(match.opponent, true);
			actor = last == null || !calm() || flag("mShowingGuns") ? null : still(match.opponent, last);
			if (actor == null) {
				move(match.user);
				game.play(0.5f);
			}
		}

		// the top player's last card lands while the bottom player's new card is on its way, and OK
		// comes at once: the next round is dealt and nothing of the last one holds it
		match.opponent.potCards.clear();
		for (int i = 0; i < match.opponent.cards.size; i++) {
			match.opponent.cards.set(i, i == last.position ? last : null);
		}
		match.user.cards.set(0, null);
		throwCard(actor, match.isPlayableCard(last));
		game.tap(find("deck_1"));
		game.playUntil(ingame::isShowing, 1);
		game.tap((Actor) GameHarness.field(ingame, "mPositiveButton"));
		game.playUntil(() -> match.centerCardsTwo.size == 1 && calm(), 3);
		assertFalse(flag("mPickingUser") || flag("mFlippingUser"));
	}

	@Test
	public void soundTurnedOnAgainReleasesTheStoppedTrack() {
		open("button_same_phone");
		draw();
		Music first = (Music) GameHarness.field(SoundsPlayer.getInstance(), "mGameplayMusic");
		// ON -> FX -> OFF -> ON: the music stops, then a new track plays and the old one lets its
		// media player go
		ImageButton sound = imageButton((Group) GameHarness.field(screen, "GROUP_TABLE"), "btn_sound_on");
		for (int tap = 0; tap < 3; tap++) {
			game.tap(sound);
		}
		assertTrue(((Music) GameHarness.field(SoundsPlayer.getInstance(), "mGameplayMusic")).isPlaying());
		assertNull(GameHarness.field(first, "player"));
	}

	@Test
	public void quickMatchAfterASamePhoneMatchKeepsTheCpuBoss() {
		open("button_same_phone");
		draw();
		assertEquals(0, match.gameData.boss.dodge);
		assertEquals(3, match.gameData.boss.bloodDelay);
		Gdx.input.getInputProcessor().keyUp(Input.Keys.BACK);
		game.frame();
		game.tap((Actor) GameHarness.field(GameHarness.field(screen, "mGenericModal"), "mPositiveButton"));
		game.playUntil(() -> game.screen() instanceof MenuScreen, 3);

		Tools.savePreference("prefs_help_quick_match", true);
		game.tap(find("button_quick"));
		draw();
		assertEquals(Mode.EXHIBITION, match.mode);
		assertEquals(10, match.gameData.boss.dodge);
		assertEquals(15, match.gameData.boss.miss);
		assertEquals(0, match.gameData.boss.bloodDelay);
	}
}
