/*
 * Models a playing card by suit and rank, with equality, hashing and a default ordering, plus
 * comparators by rank or by suit. Equality and hash both use rank and suit only. Two separately
 * built cards with the same values therefore count as the same card in sets and in list removal.
 * The natural ordering uses rank value alone.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.utils.LogUtil;

import java.util.Comparator;

public class Card implements Comparable<Card>{

	public static final String JOKER = "JOKER_SPADES";
	public enum SortParameter{
		RANK, SUIT
	}
	
	/**
	 * Compared with a scene actor's name by isAssociatedCard to link the card to its on-screen
	 * group.
	 */
	public String cardNumber;
	public CardRank rank;
	public CardSuit suit;
	public int position;
	
	public CardRank getRank() {
		return rank;
	}

	public void setRank(CardRank rank) {
		this.rank = rank;
	}

	public CardSuit getSuit() {
		return suit;
	}

	public int getSuitValue(){
		if(isJoker()){
			
		}
		return 0;
	}
	
	public void setSuit(CardSuit suit) {
		this.suit = suit;
	}

	public Card(CardSuit suit, CardRank rank){
		this.rank = rank;
		this.suit = suit;
	}
	
	@Override
	public String toString(){
		return rank + "_" + suit;
	}
	
	/**
	 * Any exception, such as o not being a Card or being null, is logged and yields false.
	 */
	@Override
	public boolean equals(Object o){
		boolean ok = false;
		try{
			Card c = (Card)o;
			if(this.rank.equals(c.rank) 
				&& this.suit.equals(c.suit)){
				ok = true;
			}
		}catch(Exception e){
			LogUtil.i("ERROR on equals: " + e);
			LogUtil.logExceptionToString(e);
		}
		return ok;
	}
	
	@Override
	public int hashCode(){
		// Built from the same two fields as equals, so equal cards produce equal hashes.
		return 31 * rank.hashCode() + suit.hashCode();
	}
	
	public boolean isAssociatedCard(Group actor){
		return actor.getName().equals(this.cardNumber); 
	}
	
	public static Card getJoker(){
		return new Card(CardSuit.SPADES, CardRank.JOKER);
	}
	
	private static class CardComparator implements Comparator<Card>{

		private SortParameter parameter;
	    
		private  CardComparator(SortParameter parameter) {
	        this.parameter = parameter;
	    }
		
		@Override
		public int compare(Card o1, Card o2) {
			int i = 0;
			switch (parameter) {
	        	case RANK:
	        		i = o1.getRank().value - o2.getRank().value;
	        		break;
	        	case SUIT:
	        		i = o1.getSuit().value - o2.getSuit().value;
	        		break;
	        	default:
	        		break;
        	}
			return i;
		}
	}

	public static Comparator<Card> getComparator(SortParameter sortParameters){
		return new CardComparator(sortParameters);
	}
	
	@Override
	public int compareTo(Card o) {
		// Orders by rank value only, so cards of equal rank but different suits compare as 0 even
		// though equals returns false.
		return this.rank.value - o.rank.value;
	}
	
	public boolean isFigure(){
		// Tens count here alongside jack, queen and king.
		return(CardRank.JACK.equals(this.rank) || CardRank.KING.equals(this.rank) || CardRank.QUEEN.equals(this.rank) || CardRank.TEN.equals(this.rank));
	}
	
	public boolean isJoker(){
		return(CardRank.JOKER.equals(this.rank));
	}
}
