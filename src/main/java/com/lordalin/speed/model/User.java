/*
 * Holds one player's cards, identity and match statistics. The cards array is a fixed set of hand
 * slots in which null marks an empty slot, and potCards holds the cards the player can still take.
 * The query methods scan these two arrays, either to find free slots or to find cards that a Match
 * accepts. Two users are equal when their profiles share an emailId.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.utils.Array;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;

public class User {
    /**
     * Slots are addressed by index, and a null entry means the slot is free.
     */
    public Array<Card> cards;
    public Array<Card> potCards;
    public String id;
    public Profile profile;
    public int score;
    public String name;
    public String pictureUrl;
    public String facebookId;
    public int wins;
    public boolean freezed;
    public int draggs;
    public int shots;
    public int dodged;
    public int missed;
    public boolean hit;

    public User(){
        cards = new Array<Card>();
        potCards = new Array<Card>();
    }
    public User(String name, String id){
        this.name = name;
        this.id = id;
    }


    /**
     * Returns the index of the first null slot, or -1 when every slot is filled. For example, [A,
     * null, B] gives 1.
     */
    public int getFirstFreePosition(){
        int position = 0;
        for(Card card : cards){
            if(card == null){
                return position;
            }
            position++;
        }
        return -1;
    }

    public int countFreePositions(){
        int count = 0;
        for(Card card : cards){
            if(card == null){
                count++;
            }
        }
        return count;
    }

    @Override
    public String toString() {
        return profile.emailId;
    }

    /**
     * Also true when the array has no slots at all.
     */
    public boolean cardsAreEmpty() {
        for (Card c : cards) {
            if (c != null)
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // This is false when either profile is null, so two users without profiles never compare
        // equal.
        if (!(obj instanceof User))
            return false;
        User user = (User)obj;
        return user.profile != null && profile != null && user.profile.emailId.equals(this.profile.emailId);
    }

    public Card findPotCard(String pSpotId) {
        // The id has the form RANK_SUIT, with both parts as enum constant names, for example
        // X_SPADES. valueOf throws for an unknown name, and an id without an underscore fails when
        // data[1] is read. The method returns the first pot card that matches, or null if none
        // does.
        String[] data = pSpotId.split("_");
        CardSuit suit = CardSuit.valueOf(data[1]);
        CardRank rank = CardRank.valueOf(data[0]);
        
        for (Card card : potCards) {
            if (suit.equals(card.suit) && rank.equals(card.rank)) {
                return card;
            }
        }
        return null;
    }

    public Card getPlayableCard(Match pMatch) {
        for (Card card : cards) {
            // Match.isPlayableCard returns -1 for a card that cannot be played, so the first
            // non-null card that gives any other value is returned.
            if (card != null && pMatch.isPlayableCard(card) != -1) {
                return card;
            }
        }
        return null;
    }

    public boolean hasPickableSpot() {
        for (Card card : cards) {
            // True only when the hand has a free slot and the pot still has at least one card.
            if (card == null && potCards.size > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isYou(){
        return profile.emailId.equals(Profile.getProfile().emailId);
    }

    /**
     * Builds a new User on every call, bound to the current Profile; it is not shared.
     */
    public static User getInstance() {
        User user = new User();
        user.profile = Profile.getProfile();
        return user;
    }

    /**
     * Uses the same test as getPlayableCard, but only reports whether such a card exists.
     */
    public boolean canThrowCard(Match pMatch) {
        for (Card card : cards) {
            if (card != null && pMatch.isPlayableCard(card) != -1) {
                return true;
            }
        }
        return false;
    }
}
