/*
 * Four card suits, each with a number from 0 to 3, a key string and a localised label.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public enum CardSuit {
        CLUBS(0, "clubs", Tools.getString("clubs")),
        SPADES(1, "golds", Tools.getString("golds")),
        HEARTS(2, "cups", Tools.getString("cups")),
        DIAMONDS(3, "swords", Tools.getString("swords")),
        ;
        
        public int value;
        /**
         * These strings differ from the constant names, e.g. SPADES holds "golds", while name()
         * still returns the constant name.
         */
        public String name;
        public String text;
        
        private CardSuit(int value, String name, String text){
                this.value = value;
                this.name = name;
                this.text = text;
        }
        
        /**
         * Builds a new list on each call, in value order 0 to 3, so a caller that changes it does
         * not affect other callers.
         */
        public static List<CardSuit> getSuits(){
                List<CardSuit> suits = new ArrayList<CardSuit>();
                
                suits.add(CLUBS);
                suits.add(SPADES);
                suits.add(HEARTS);
                suits.add(DIAMONDS);
                
                return suits;
        }
        
}
