/*
 * Emoticon choices. SURPRISE, SMILE and SAD have a text form and the rest have empty text.
 * getRandom picks one with equal chance.
 */
package com.lordalin.speed.enums;

import com.badlogic.gdx.math.MathUtils;

public enum Emoticon {
	
        SURPRISE(":D"),
        SMILE(":)"),
        SAD(":("),
        ANGRY(""),
        SAINT(""),
        ENVY(""),
        HEART(""),
        MUTE(""),
        TONG(""),
        GLASSES(""),
        FLUSH(""),
        WINK(""),
        
        VERY_SAD(""),
        TIRED(""),
        SWEAT(""),
        VOMIT(""),
        SLEEP(""),
        SUN(""),
        
        ;
        
        public String text;
        
        private Emoticon(String text){
                this.text = text;
        }
        
        /**
         * MathUtils.random(n) returns 0 to n inclusive, so length minus one gives an index across
         * all eighteen constants. If anything throws, SURPRISE is returned instead.
         */
        public static Emoticon getRandom(){
                Emoticon emoticon;
                
                try {
                        int rnd = MathUtils.random(Emoticon.values().length - 1);
                        emoticon = Emoticon.values()[rnd];   
                } catch (Exception e) {
                        emoticon = SURPRISE;
                }
                
                return emoticon;
        }
}
