/*
 * What a report about a player concerns: language, avatar, name, cheating.
 */
package com.lordalin.speed.enums;

public enum DenounceEnum {
    LANGUAGE,
    AVATAR,
    NAME,
    CHEAT,
}
