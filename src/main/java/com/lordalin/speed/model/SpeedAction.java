/*
 * Lists the action types a game move can carry; getFromValue turns a center pile number into the
 * matching throw action.
 */
package com.lordalin.speed.model;

public enum SpeedAction {

    THROW_CARD_ONE, THROW_CARD_TWO, PICK_FROM_POT, MOVE_CARD, FREEZE, TABLE_CARDS, SHOOT;

    /**
     * Pot 1 maps to THROW_CARD_ONE; any other value maps to THROW_CARD_TWO.
     */
    public static SpeedAction getFromValue(int pot){
        return pot == 1 ? SpeedAction.THROW_CARD_ONE : SpeedAction.THROW_CARD_TWO;
    }
    
}
