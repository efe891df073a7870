/*
 * Chooses which card the computer opponent throws, and builds a computer opponent with a generated
 * profile. getCardToThrow first checks the top of each center pile for a joker. It then filters
 * the hand through Match.isPlayableCard. On medium or hard difficulty it scores each playable card
 * with getFutureNumThrowsForCard, which walks neighbouring ranks through findCardByValue. The hand
 * is the inherited cards collection, which may hold null slots, so every helper skips nulls.
 */
package com.lordalin.speed.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.lordalin.speed.enums.CardRank;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

public class CPU extends User{
	
	/****************************************
	 * 	PRIVATE FUNCTIONS
	 ****************************************/
	
	private Array<Card> getAllPlayableCards(Match pMatch){
		Array<Card> finalCards = new Array<Card>();
		
		for(Card card : cards){
			if(card != null && pMatch.isPlayableCard(card) != -1){
				finalCards.add(card);
			}
		}
		return finalCards;
	}
	
	private Card getFirstAvailableCard(){
		for(Card card : cards){
			if(card != null){
				return card;
			}
		}
		return null;
	}
	
	private Array<Card> getAvailableCards(){
		Array<Card> avCards = new Array<Card>();
		for(Card card : cards){
			if(card != null){
				avCards.add(card);
			}
		}
		return avCards;
	}
	
	/**
	 * Expects at least one non-null card in hand. MathUtils.random(0, size - 1) is inclusive at
	 * both ends, so any held card can be chosen.
	 */
	private Card getRandomCard(){
		Array<Card> availableCards = getAvailableCards();
		int rnd = MathUtils.random(0, availableCards.size  - 1);
		return availableCards.get(rnd);
	}
	
	/****************************************
	 * 	PUBLIC FUNCTIONS
	 ****************************************/
	public Card getCardToThrow(Match pMatch){
		Card returnCard = null;
		
		// With a joker on top of either pile, a held card is returned without any playability
		// check: the first non-null one on easy or regular, a random one otherwise. Pile one is
		// checked before pile two.
		if(pMatch.centerCardsOne.size > 0){
			Card cardOne = pMatch.centerCardsOne.peek();
			if(cardOne.isJoker()){
				if(pMatch.isEasy() || pMatch.isRegular()){
					returnCard = getFirstAvailableCard();
				}else{
					returnCard = getRandomCard();
				}
				return returnCard;
			}
		}
			
		if(pMatch.centerCardsTwo.size > 0){
			Card cardTwo = pMatch.centerCardsTwo.peek();
			if(cardTwo.isJoker()){
				if(pMatch.isEasy() || pMatch.isRegular()){
					returnCard = getFirstAvailableCard();
				}else{
					returnCard = getRandomCard();
				}
				return returnCard;
			}
		}
			
		
		
		Difficulty diff = pMatch.gameData.difficulty;
		
		Array<Card> playableCards = getAllPlayableCards(pMatch);
		if(playableCards.size > 0){
			// A single candidate, or easy or regular difficulty, takes the first playable card in
			// hand order and skips the scoring.
			if(playableCards.size == 1 || pMatch.isEasy()  || pMatch.isRegular()){
				returnCard = playableCards.get(0);
				return returnCard;
			}
			try{
				switch(diff){
					case MEDIUM:
					case HARD:
						// Pick the card that leaves the most consecutive throws afterwards
						returnCard = null;
						int futureThrows = -1;
						for(Card card : playableCards){
							int num = getFutureNumThrowsForCard(card);
							// Only a strictly higher score replaces the pick, so ties keep the
							// earliest card in hand order.
							if(returnCard == null || num > futureThrows){
								returnCard = card;
								futureThrows = num;
							}
						}
						LogUtil.i("SELECTED CARD TO THROW: " + returnCard);
						break;
					// Any difficulty other than medium or hard that reaches here returns null.
					default:
						returnCard = null;
						break;
				}
			}catch(Exception e){
				returnCard = playableCards.get(0);
			}
		}
		
		// Null when nothing in hand is playable.
		return returnCard;
	}
	
	
	/**
	 * Counts how many ranks in a row the hand holds directly above the card's rank, then directly
	 * below it. Example: for a 5 while holding 6, 7 and 4, it finds 6 and 7 but not 8 (2), then 4
	 * but not 3 (1), for a total of 3.
	 */
	private int getFutureNumThrowsForCard(Card card) {
		LogUtil.i("------------ getFutureNumThrowsForCard: " + card);
		int num = 0;
		
		CardRank nextRank = CardRank.getNextRank(card.rank);
		while(findCardByValue(nextRank.value)){
			num++;
			nextRank  = CardRank.getNextRank(nextRank);
		}
		
		nextRank = CardRank.getPrevRank(card.rank);
		while(findCardByValue(nextRank.value)){
			num++;
			nextRank  = CardRank.getPrevRank(nextRank);
		}
		LogUtil.i("TOTAL CANT: " + num);
		return num;
	}

	/**
	 * Matches by rank value only, so any suit counts.
	 */
	private boolean findCardByValue(int value) {
		for(Card card : cards){
			if(card != null && card.rank.value == value){
				return true;
			}
		}
		return false;
	}
	
	/****************************************
	 * 	STATIC FUNCTIONS
	 ****************************************/
	public static CPU getInstance(){
		CPU opp = new CPU();
		Profile profileOpp = new Profile();
		profileOpp.emailId = "cpu@player.example";
		profileOpp.name = Tools.getString("cpu_name");
		profileOpp.gender = getRandomGender();
		profileOpp.avatar = getRandomAvatar(profileOpp.gender);
		opp.profile = profileOpp;
		return opp;
	}
	
	private static String getRandomGender(){
		// MathUtils.random(100) gives 0 to 100 inclusive, so 50 of the 101 values (51 to 100) pick
		// MALE and 51 pick FEMALE.
		return(MathUtils.random(100) > 50 ? Gender.MALE.toString() : Gender.FEMALE.toString());
	}
	
	private static String getRandomAvatar(String genderStr){
		// The string from getRandomGender converts back through Gender.valueOf; any gender other
		// than FEMALE gets the male avatar.
		Gender gender = Gender.valueOf(genderStr);
		String s = "";
		switch(gender){
			case MALE:
				s = "avatar_m-1";
				break;
			case FEMALE:
				s = "avatar_f-1";
				break;
			default:
				s = "avatar_m-1";
				break;
		}
		return s;
	}
}
