/*
 * Kinds of network message, covering acknowledgements, chat, connection, game state, card sets,
 * lobby, profile, friends and preference updates.
 */
package com.lordalin.speed.enums;

public enum MessageType {
        ACK,
        NOTIFICATION,
        CHAT,
        CONNECTION,
        GAME,
        CARDS,
        POT_CARDS,
        CENTER_CARDS,
        DISCARDED_CARDS,
        CARDS_OK,
        LOBBY,
        UPDATE_LOCAL_PROFILE,
        BLUETOOTH,
        POINTS_REDUCED,
        FRIEND_REQUEST,
        FRIENDS,
        UPDATE_PREFS,
        FRIEND_CANCELLED,
        
        ;
}
