/*
 * Card ranks from one to king plus a joker, each with a numeric value and a localised label read
 * when the enum loads. The methods look up a rank by value, give a counting value with face cards
 * as ten, and step to the next or previous rank in a wrapping cycle.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.utils.Tools;

public enum CardRank {
        ONE(1, Tools.getString("one")),
        TWO(2, Tools.getString("two")),
        THREE(3, Tools.getString("three")),
        FOUR(4, Tools.getString("four")),
        FIVE(5, Tools.getString("five")),
        SIX(6, Tools.getString("six")),
        SEVEN(7, Tools.getString("seven")),
        EIGHT(8, Tools.getString("eight")),
        NINE(9, Tools.getString("nine")),
        TEN(10, Tools.getString("ten")),
        JACK(11, Tools.getString("jack")),
        QUEEN(12, Tools.getString("queen")),
        KING(13, Tools.getString("king")),
        JOKER(0, Tools.getString("joker")),
        ;
        
        public String text;
        public int value;
        
        private CardRank(int value, String text){
                this.text = text;
                this.value = value;
        }

        /**
         * Linear search over values(). Returns null for a number with no rank, such as 14 or -1,
         * while 0 yields JOKER.
         */
        public static CardRank getCardRank(int val) {
                CardRank rank = null;
                
                for (CardRank eRank: CardRank.values()) {
                        if(val == eRank.value){
                                rank = eRank;
                                break;
                        }
                }
                
                return rank;
        }
        
        public int getValue(){
                return value;
        }
        
        /**
         * Face cards count as 10, so QUEEN gives 10 instead of 12; JOKER stays 0.
         */
        public int getSumValue(){
                int val = value;
                
                if(JACK.equals(this) || QUEEN.equals(this) || KING.equals(this)){
                        val = 10;
                }
                
                return val;
        }
        
        /**
         * KING wraps to ONE. JOKER, with value 0, also steps to ONE.
         */
        public static CardRank getNextRank(CardRank rank){
                return rank.value == KING.value ? ONE : getCardRank(rank.value + 1);
        }

        /**
         * ONE wraps to KING. JOKER asks for value -1 and so gets null.
         */
        public static CardRank getPrevRank(CardRank rank){
                return rank.value == ONE.value ? KING : getCardRank(rank.value - 1);
        }
}
