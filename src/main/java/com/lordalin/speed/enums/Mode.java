/*
 * Game modes: multiplayer, exhibition, map and live.
 */
package com.lordalin.speed.enums;

public enum Mode {
        MULTIPLAYER,
        EXHIBITION,
        MAP,
        LIVE,
}
