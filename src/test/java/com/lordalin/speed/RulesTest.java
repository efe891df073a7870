package com.lordalin.speed;

import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.model.CPU;
import com.lordalin.speed.model.Card;
import com.lordalin.speed.model.GameData;
import com.lordalin.speed.model.MapLevel;
import com.lordalin.speed.model.Match;
import com.lordalin.speed.model.Profile;
import com.lordalin.speed.model.User;
import com.lordalin.speed.utils.RankUtils;
import com.lordalin.speed.utils.RankingUtils;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules under the match: rank wrap, the CPU's choice, scoring and ranks, the stalemate. */
public class RulesTest extends GameTestBase {

	private Match match;

	/** Card names, rank and strings, need the game's language: start it. */
	@Before
	public void start() {
		GameHarness.startToMenu();
		GameData data = new GameData();
		data.rounds = 2;
		data.boss = Boss.map.get(Boss.Type.GENERIC);
		data.difficulty = Difficulty.EASY;
		match = new Match(data);
		match.mode = Mode.EXHIBITION;
		match.user = User.getInstance();
		match.opponent = CPU.getInstance();
	}

	private static Card card(CardRank rank) {
		return new Card(CardSuit.CLUBS, rank);
	}

	private void hand(User player, CardRank... ranks) {
		player.cards.clear();
		for (CardRank rank : ranks) {
			player.cards.add(rank == null ? null : card(rank));
		}
	}

	@Test
	public void ranksWrapOnTheCentrePilesAndTheCpuChoosesByDifficulty() {
		match.centerCardsOne.add(card(CardRank.KING));
		match.centerCardsTwo.add(card(CardRank.FIVE));
		assertEquals(1, match.isPlayableCard(card(CardRank.ONE)));
		assertEquals(1, match.isPlayableCard(card(CardRank.QUEEN)));
		assertEquals(2, match.isPlayableCard(card(CardRank.FOUR)));
		assertEquals(2, match.isPlayableCard(card(CardRank.SIX)));
		assertEquals(-1, match.isPlayableCard(card(CardRank.SEVEN)));
		assertEquals(-1, match.isPlayableCard(card(CardRank.KING)));
		assertEquals(-1, match.isPlayableCard(card(CardRank.SIX), 1));
		assertEquals(2, match.isPlayableCard(card(CardRank.SIX), 2));
		match.centerCardsOne.add(card(CardRank.ONE));
		assertEquals(1, match.isPlayableCard(card(CardRank.KING), 1));
		assertEquals(1, match.isPlayableCard(card(CardRank.TWO), 1));
		match.centerCardsTwo.add(Card.getJoker());
		assertEquals(2, match.isPlayableCard(card(CardRank.NINE), 2));
		assertSame(CardRank.ONE, CardRank.getNextRank(CardRank.KING));
		assertSame(CardRank.KING, CardRank.getPrevRank(CardRank.ONE));

		// on FIVE the CPU can play SIX or FOUR: easy takes the first in hand, hard the one that
		// leaves the longest run (FOUR, then THREE); an empty place holds no rank
		match.centerCardsOne.add(card(CardRank.FIVE));
		match.centerCardsTwo.add(card(CardRank.NINE));
		hand(match.opponent, CardRank.SIX, CardRank.FOUR, null, CardRank.THREE);
		assertEquals(CardRank.SIX, match.opponent.getCardToThrow(match).rank);
		match.gameData.difficulty = Difficulty.HARD;
		assertEquals(CardRank.FOUR, match.opponent.getCardToThrow(match).rank);
		hand(match.opponent, CardRank.JACK, CardRank.KING);
		assertNull(match.opponent.getCardToThrow(match));
	}

	@Test
	public void pointsForAWinAndTheRankTheyGive() {
		// 20 a round to win; a third when someone left; twice that online
		assertEquals(40, RankingUtils.getWinnerPoints(match));
		match.opponentAbandoned = true;
		assertEquals(13, RankingUtils.getWinnerPoints(match));
		match.mode = Mode.MULTIPLAYER;
		assertEquals(53, RankingUtils.getWinnerPoints(match));
		match.opponentAbandoned = false;

		// a rank's limit is the first score outside it; past the last limit is the top rank
		assertEquals(2, RankUtils.getRankByPoints(200).level);
		assertEquals(30, RankUtils.getRankByPoints(5000000).level);

		// a quick match changes no points; a won map level adds them, saved, and can raise the rank
		hand(match.user);
		match.user.profile.singleTotalPts = 180;
		match.mode = Mode.EXHIBITION;
		RankingUtils.updateRankings(match);
		assertEquals(180, match.user.profile.singleTotalPts);
		match.mode = Mode.MAP;
		match.currentLevel = new MapLevel(1, 0, 0, MapIcon.EMPTY);
		RankingUtils.updateRankings(match);
		Profile saved = Profile.getProfile();
		assertEquals(220, saved.singleTotalPts);
		assertEquals(1, saved.singleTotalWon);
		assertEquals(2, saved.singleLevel);
		assertEquals(2, saved.getLevel());
	}

	@Test
	public void stalemateTurnsTheNextDiscardsOntoThePiles() {
		match.centerCardsOne.add(card(CardRank.FIVE));
		match.centerCardsTwo.add(card(CardRank.NINE));
		hand(match.user, CardRank.ONE, CardRank.TWO, CardRank.SEVEN, CardRank.JACK);
		hand(match.opponent, CardRank.ONE, null, CardRank.SEVEN, CardRank.JACK);
		match.opponent.potCards.add(card(CardRank.KING));
		assertTrue(match.isPlayerFreezed(match.user));
		// an empty place with cards in the pot is still a move
		assertFalse(match.isPlayerFreezed(match.opponent));
		match.opponent.potCards.clear();
		assertTrue(match.isPlayerFreezed(match.opponent));

		// the next two discards, from the front; with one or none left, jokers that take any card
		Card first = card(CardRank.THREE);
		Card second = card(CardRank.QUEEN);
		match.discardedCards.addAll(first, second, card(CardRank.EIGHT));
		match.updateFuturePots();
		assertSame(first, match.futurePotOneCard);
		assertSame(second, match.futurePotTwoCard);
		match.updateFuturePots();
		assertTrue(match.futurePotOneCard.isJoker() && match.futurePotTwoCard.isJoker());
		assertEquals(1, match.discardedCards.size);
	}

	@Test
	public void shortPilesAndPotsNearTheEndOfARound() {
		// pile one alone takes its neighbours
		match.centerCardsOne.add(card(CardRank.FIVE));
		assertEquals(1, match.isPlayableCard(card(CardRank.SIX)));
		assertEquals(-1, match.isPlayableCard(card(CardRank.NINE)));

		// an empty discard pile takes what is left of the larger pot, under four cards
		match.centerCardsTwo.add(card(CardRank.NINE));
		match.user.potCards.addAll(card(CardRank.ONE), card(CardRank.TWO));
		match.opponent.potCards.add(card(CardRank.KING));
		match.checkDiscarded();
		assertEquals(2, match.discardedCards.size);
		assertEquals(0, match.user.potCards.size);
		assertEquals(1, match.opponent.potCards.size);
	}
}
