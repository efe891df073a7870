/*
 * The two genders, each with a label read through Tools.getString when the enum first loads.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.utils.Tools;

public enum Gender {
        MALE(Tools.getString("male")),
        FEMALE(Tools.getString("female")),
        ;
        
        public String text;
        private Gender(String t){
                text = t;
        }
        
}
