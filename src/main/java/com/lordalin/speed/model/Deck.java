/*
 * Holds the shared deck as a lazily created singleton; it builds and shuffles the deck, deals the
 * opening layout of a match and draws random cards. loadDeck must run before dealCards, which
 * takes cards from the front of the shuffled list. getRandomCard refills the deck from
 * discardedCards once it runs empty. Because cards compare by rank and suit, the discard set keeps
 * one copy of each value.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.math.MathUtils;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.CardSuit;
import com.lordalin.speed.utils.LocalCache;
import com.lordalin.speed.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Deck {

	public List<Card> cards = new ArrayList<Card>();
	public Set<Card> discardedCards = new HashSet<Card>();
	
 	public static Deck instance;
 	
 	/**
 	 * Drops both the card list and the singleton, so the next getInstance builds a fresh deck.
 	 */
 	public void clear(){
 		this.cards = null;
 		instance = null;
 	}
	public static Deck getInstance(){
		if(instance == null){
			instance = new Deck(); 
		}
		return instance;
	}
	
	/**
	 * Adds one card for every suit and rank except the joker, then shuffles; the discard set is
	 * left empty.
	 */
	public void loadDeck(){
		if(!cards.isEmpty()){
			cards.clear();
		}
		discardedCards.clear();
		for (CardSuit suit : CardSuit.values()) {
            for (CardRank rank : CardRank.values()) {
            	if(!CardRank.JOKER.equals(rank)){
	                Card card = getCard(suit, rank);
	                cards.add(card);
            	}
            }
        }
		shuffleList(cards);
		LogUtil.i("Deck size on loadDeck: " + cards.size());
	}
	
	public void dealCards(Match pMatch){
		List<User> users = new ArrayList<User>();
		users.add(pMatch.user);
		users.add(pMatch.opponent);

		// Always index 0: each removal shifts the list, so the front is the next card. Dealing
		// takes 4 + 4 hand cards, 17 + 17 pot cards and 10 discards, 52 in all, so the deck needs
		// at least 52 cards.
		int top = 0;
		for(User user : users){
			for(int i = 0; i < 4; i++){
				Card c = cards.remove(top);
				user.cards.add(c);
			}
		}
		
		for(int i = 0; i < 17; i++){
			Card c = cards.remove(top);
			pMatch.user.potCards.add(c);
		}
		
		for(int i = 0; i < 17; i++){
			Card c = cards.remove(top);
			pMatch.opponent.potCards.add(c);
		}
		
		for(int i = 0; i < 10; i++){
			Card c = cards.remove(top);
			pMatch.discardedCards.add(c);
		}
		
		LogUtil.i("Deck size after dealing: " + cards.size());
		
	}
	
	private void dealCardsToUser(User user, Match pMatch){
		for(int i = 0; i < 4; i++){
			Card c = getRandomCard();
			user.cards.add(c);
		}
	}
	
	public Card getRandomCard(){
		initDeck();
		// MathUtils.random(n) includes n, so size - 1 gives a valid index into the list, which may
		// just have been refilled.
		int index = MathUtils.random(cards.size() - 1);
		Card c = cards.remove(index);
		// When jokers are disabled, a drawn joker is not put back in the deck and the method draws
		// again.
		if(!LocalCache.WITH_JOKER && c.isJoker()){
			LogUtil.i("GOT A JOKER, RECURSING FOR ANOTHER ONE");
			c = getRandomCard();
		}
		return c;
	}
	
	public void initDeck() {
		if(cards.isEmpty()){
			LogUtil.i("DECK IS EMPTY, ADDING DISCARDED CARDS");
			cards.addAll(discardedCards);
			discardedCards.clear();
			LogUtil.i("DECK SIZE NOW IS: " + cards.size());
			LogUtil.i("DECK  NOW IS: " + cards);
		}
	}
	
	/**
	 * Fisher-Yates shuffle: each position i swaps with a random index from i to n - 1, so every
	 * ordering is equally likely.
	 */
	public void shuffleList(List<Card> a) {
	    int n = a.size();
	    Random random = new Random();
	    random.nextInt();
	    for (int i = 0; i < n; i++) {
	        int change = i + random.nextInt(n - i);
	        swap(a, i, change);
	    }
	}

	private void swap(List<Card> a, int i, int change) {
	    Card helper = a.get(i);
	    a.set(i, a.get(change));
	    a.set(change, helper);
	}

	public void dealCardsToUser(User user, ArrayList<Card> dealedCards){
		for(int i = 0; i < 4; i++){
			Card card = getRandomCard();
			user.cards.add(card);
			dealedCards.add(card);
		}
	}
	
	public Card getCard(CardSuit suit, CardRank rank){
		return new Card(suit, rank);
	}

	/**
	 * Returns the matching deck card if one is present, otherwise a new card equal to it.
	 */
	public Card findDeckCard(CardSuit suit, CardRank rank) {
		for(Card card : cards){
			if(rank.equals(card.rank) && suit.equals(card.suit)){
				return card;
			}
		}
		return getCard(suit, rank);
	}
	
	public void removeCard(Card card){
		cards.remove(card);
	}
}
