/*
 * Names of the chat, lobby and participants rooms.
 */
package com.lordalin.speed.enums;

public enum Room {
	Chat,
	Lobby,
	Participants,
}
