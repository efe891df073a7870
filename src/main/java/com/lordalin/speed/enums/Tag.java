/*
 * Labels for a player's presence state, such as online, lobby or playing.
 */
package com.lordalin.speed.enums;

public enum Tag {
	Online,
	Lobby,
	Playing,
	Participants,
    Lobby_2,
    Playing_Check,
    ;

}
