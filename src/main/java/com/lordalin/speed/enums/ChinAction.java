/*
 * Kinds of move a player can make in a round, including ending it.
 */
package com.lordalin.speed.enums;

public enum ChinAction {
        
        PICK_FROM_DECK,
        PICK_FROM_DISCARD,
        DISCARD,
        COLADO,
        END_ROUND,
        
}
