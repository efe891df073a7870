/*
 * Holds the state of one match between the user and a CPU opponent: two center piles, a discard
 * pile that feeds two preview cards, and settings copied from GameData. newMatch and newRound
 * reset counters and empty the card collections. isPlayableCard picks the center pile a card may
 * go on by adjacent rank, wrapping between ONE and KING. checkDiscarded refills an empty discard
 * pile so updateFuturePots can draw preview cards from its front. getWinner settles the round by
 * abandonment, then by boss shots, then by an empty hand and pot.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.utils.Array;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.Mode;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

import java.util.Iterator;

public class Match {
    /**
     * Center piles; the top card is the last element, read with peek.
     */
    public Array<Card> centerCardsOne = new Array<Card>();
    public Array<Card> centerCardsTwo = new Array<Card>();
    public Array<Card> discardedCards = new Array<Card>();
    /**
     * Preview cards for the two center piles, drawn from the front of discardedCards by
     * updateFuturePots, or jokers when too few remain.
     */
    public Card futurePotOneCard;
    public Card futurePotTwoCard;
    public User user;
    public CPU opponent;
    public Mode mode;
    /**
     * Number of round wins that ends the match; copied from gameData.rounds and checked by
     * isMatchOver.
     */
    public int maxWins;
    public MapLevel currentLevel;
    public boolean userAbandoned;
    public boolean opponentAbandoned;

    /**
     * Source of the rounds, level, shoot, difficulty and boss values read throughout this class.
     */
    public GameData gameData;
    public boolean iAmHost;
    public boolean withShoot;

    public Match(GameData data) {
        this.gameData = data;
        maxWins = gameData.rounds;
        currentLevel = gameData.level;
        withShoot = gameData.shoot;
        LogUtil.i("DIFFICULTY: " + data.difficulty);
        LogUtil.i("withShoot: " + withShoot);
    }

    /**
     * user and opponent are not set by the constructor, so they must be assigned before this runs.
     * The center piles are replaced with new arrays rather than cleared, so any other holder of
     * the old arrays keeps their cards. Win counts are left as they are; newMatch resets those.
     */
    public void newRound() {
        centerCardsOne = new Array<Card>();
        centerCardsTwo = new Array<Card>();
        user.draggs = 0;
        user.shots = 0;
        user.missed = 0;
        user.dodged = 0;
        opponent.shots = 0;
        opponent.missed = 0;
        opponent.dodged = 0;
        user.potCards.clear();
        opponent.potCards.clear();
        user.cards.clear();
        opponent.cards.clear();
        discardedCards.clear();
    }

    /**
     * Runs the full round reset first, then zeroes both win counts and clears the user's hit flag.
     */
    public void newMatch() {
        newRound();
        user.wins = 0;
        opponent.wins = 0;
        user.hit = false;
    }

    /**
     * A player is frozen only when no hand slot offers a move. A null slot counts as a move while
     * the pot still has cards to refill it, and a card counts when it fits either center pile.
     * With an empty hand the loop never runs and the result is true.
     */
    public boolean isPlayerFreezed(User user) {
        for (Card card : user.cards) {
            if ((card == null && user.potCards.size > 0) || (card != null && isPlayableCard(card) != -1)) {

                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 or 2 for the first center pile the card can go on, or -1 when none fits. A joker
     * on top of either pile accepts any card, and pile one is tested before pile two. Ranks must
     * differ by exactly one, with wrap-around: on a KING the fitting ranks are QUEEN and ONE, and
     * on a 7 they are 6 and 8. An empty pile one rejects every card.
     */
    public int isPlayableCard(Card card) {
        if (card == null || centerCardsOne.size == 0)
            return -1;
        Card pileCard1 = null;
        Card pileCard2 = null;
        if (centerCardsOne.size > 0) {
            pileCard1 = centerCardsOne.peek();
        }
        if (centerCardsTwo.size > 0) {
            pileCard2 = centerCardsTwo.peek();
        }
        if (pileCard1.isJoker()) {
            return 1;
        } else if (pileCard2 != null && pileCard2.isJoker()) {
            return 2;
        }
        if (pileCard1 != null) {
            // ONE wraps down to KING and KING wraps up to ONE, so the two ends of the rank order
            // are adjacent.
            int rankMinus = pileCard1.rank.value == CardRank.ONE.value ? CardRank.KING.value : pileCard1.rank.value - 1;
            int rankPlus = pileCard1.rank.value == CardRank.KING.value ? CardRank.ONE.value : pileCard1.rank.value + 1;

            if (rankMinus == card.rank.value || rankPlus == card.rank.value) {
                return 1;
            }
        }

        if (pileCard2 != null) {
            int rankMinus = pileCard2.rank.value == CardRank.ONE.value ? CardRank.KING.value : pileCard2.rank.value - 1;
            int rankPlus = pileCard2.rank.value == CardRank.KING.value ? CardRank.ONE.value : pileCard2.rank.value + 1;

            if (rankMinus == card.rank.value || rankPlus == card.rank.value) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Same rank test as the one-argument version, limited to the pile given by pot. Any pot other
     * than 1 or 2, or an empty target pile, returns -1.
     */
    public int isPlayableCard(Card card, int pot) {
        if (card == null)
            return -1;
        Card pileCard1 = null;
        Card pileCard2 = null;
        if (centerCardsOne.size > 0) {
            pileCard1 = centerCardsOne.peek();
        }
        if (centerCardsTwo.size > 0) {
            pileCard2 = centerCardsTwo.peek();
        }
        if (pot == 1 && pileCard1 != null) {
            if (pileCard1.isJoker()) {
                return 1;
            }
            int rankMinus = pileCard1.rank.value == CardRank.ONE.value ? CardRank.KING.value : pileCard1.rank.value - 1;
            int rankPlus = pileCard1.rank.value == CardRank.KING.value ? CardRank.ONE.value : pileCard1.rank.value + 1;
            if (rankMinus == card.rank.value || rankPlus == card.rank.value) {
                return 1;
            }
        } else if (pot == 2 && pileCard2 != null) {
            if (pileCard2.isJoker()) {
                return 2;
            }
            int rankMinus = pileCard2.rank.value == CardRank.ONE.value ? CardRank.KING.value : pileCard2.rank.value - 1;
            int rankPlus = pileCard2.rank.value == CardRank.KING.value ? CardRank.ONE.value : pileCard2.rank.value + 1;

            if (rankMinus == card.rank.value || rankPlus == card.rank.value) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Returns null while the round is still undecided. An opponent abandonment is checked first,
     * so if both players abandoned, the user wins.
     */
    public User getWinner() {
        if (opponentAbandoned) {
            return user;
        }
        if (userAbandoned) {
            return opponent;
        }
        // Against this boss on the map, reaching exactly five shots wins before any card check.
        // The user is tested first.
        if(Tools.isMap(mode) && Boss.Type.BOSS3.equals(gameData.boss.type)){
            if(user.shots == 5){
                return user;
            }
            if(opponent.shots == 5){
                return opponent;
            }
        }
        // A hand and pot that are both empty win the round; the user is checked before the
        // opponent.
        if (user.cardsAreEmpty() && user.potCards.size == 0) {
            return user;
        }
        if (opponent.cardsAreEmpty() && opponent.potCards.size == 0) {
            return opponent;
        }
        return null;
    }

    /**
     * Takes the front card off the discard pile, so callers must make sure the pile is not empty.
     */
    public Card getPotCard() {
        return discardedCards.removeIndex(0);
    }

    /**
     * Refills an empty discard pile. If both center piles hold at most one card, up to four pot
     * cards are taken; otherwise every center card is moved back, leaving both piles empty. The
     * result is shuffled.
     */
    public void checkDiscarded() {
        if (discardedCards.size == 0) {

            if (centerCardsOne.size <= 1 && centerCardsTwo.size <= 1) {
                addPotCardsToDiscarded(4);
            } else {
                discardedCards.addAll(centerCardsOne);
                discardedCards.addAll(centerCardsTwo);
                centerCardsOne.clear();
                centerCardsTwo.clear();
            }
            // The shuffle runs only when the pile was empty on entry, so a non-empty pile keeps
            // its order.
            discardedCards.shuffle();
        }
    }

    /**
     * Takes up to count cards from the front of the larger pot; on a tie the opponent's pot is used.
     */
    public void addPotCardsToDiscarded(int count) {
        User player = user.potCards.size > opponent.potCards.size ? user : opponent;
        // Stops early when the pot runs out; with count 4 and a pot of 2, only 2 cards move.
        for (int i = 0; i < count && player.potCards.size > 0; i++) {
            discardedCards.add(player.potCards.removeIndex(0));
        }
        LogUtil.i("Alert! Adding cards to discarded from user: " + player);
    }

    public void updateFuturePots() {
        // With two or more cards, both previews are taken from the pile: a pile of 2 is left
        // empty. At one card or fewer, jokers are used instead and the pile is left untouched.
        if (discardedCards.size <= 1) {
            futurePotOneCard = Card.getJoker();
            futurePotTwoCard = Card.getJoker();
        } else {
            futurePotOneCard = getPotCard();

            futurePotTwoCard = getPotCard();
        }

    }

    /**
     * Looks up a discard card by its text form and removes it from the pile; returns null when
     * none matches.
     */
    public Card findCard(String cardStr) {
        Card c = findDiscardedCard(cardStr);
        if (c != null) {
            // Removal compares by equals rather than identity, so the first equal card in the pile
            // is the one removed.
            discardedCards.removeValue(c, false);
        }
        return c;
    }

    /**
     * The text must be RANK_SUIT with the enum names, for example KING_HEARTS. A name that does
     * not exist makes valueOf throw. Pile one is searched before pile two, and the card stays
     * where it is.
     */
    public Card findCenterCard(String card) {
        String[] values = card.split("_");
        CardSuit suit = CardSuit.valueOf(values[1]);
        CardRank rank = CardRank.valueOf(values[0]);
        for (Card c : centerCardsOne) {
            if (suit.equals(c.suit) && rank.equals(c.rank)) {
                return c;
            }
        }
        for (Card c : centerCardsTwo) {
            if (suit.equals(c.suit) && rank.equals(c.rank)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Uses the same RANK_SUIT parsing as findCenterCard and returns the first match without
     * removing it.
     */
    public Card findDiscardedCard(String card) {
        String[] values = card.split("_");
        CardSuit suit = CardSuit.valueOf(values[1]);
        CardRank rank = CardRank.valueOf(values[0]);
        for (Card c : discardedCards) {
            if (suit.equals(c.suit) && rank.equals(c.rank)) {
                return c;
            }
        }
        return null;
    }

    public boolean isEasy() {
        return Difficulty.EASY.equals(gameData.difficulty);
    }

    public boolean isRegular() {
        return Difficulty.REGULAR.equals(gameData.difficulty);
    }

    public boolean isMedium() {
        return Difficulty.MEDIUM.equals(gameData.difficulty);
    }

    public boolean isHard() {
        return Difficulty.HARD.equals(gameData.difficulty);
    }

    public boolean isIncomplete(){
        return userAbandoned || opponentAbandoned;
    }

    public boolean isMatchTooShort() {
        return false;
    }

    public boolean isMatchOver(){
        // Ends the match when either side reaches maxWins or when either side abandoned.
        return user.wins >= maxWins || opponentAbandoned || userAbandoned || opponent.wins >= maxWins;
    }

    public boolean isTwoPistolsBoss(){
        return Tools.isMap(mode) && Boss.Gun.TWO_PISTOLS.equals(gameData.boss.gun);
    }

    public boolean isShotgunBoss(){
        return Tools.isMap(mode) && (Boss.Gun.SHOTGUN_CHIV.equals(gameData.boss.gun) || Boss.Gun.SHOTGUN.equals(gameData.boss.gun));
    }

    /**
     * Live matches never miss. Otherwise the miss chance drops as the profile level rises: 50 up
     * to level 10, 30 for 11–15, 20 for 16–20, 10 for 21–25 and 0 above 25. For example, level 18
     * gives 20.
     */
    public int getUserMissPercentage(){
        if(Tools.isLiveMatch(mode))
            return 0;
        int level = user.profile.getLevel();
        return level > 25 ? 0 : (level > 20 ? 10 : (level > 15 ? 20 : (level > 10? 30 : 50)));
    }

    public boolean isMaxDifficult(){
        return Tools.isMap(mode) &&
                (Boss.Type.BOSS4.equals(gameData.boss.type) || Boss.Type.OLD_RIVER_GUY.equals(gameData.boss.type));
    }

    public boolean isOldMcVay() {
        return Tools.isMap(mode) && Boss.Type.OLD_RIVER_GUY.equals(gameData.boss.type);
    }
}
