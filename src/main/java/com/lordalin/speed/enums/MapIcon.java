/*
 * Map icons, each tied to a sound key. getSound picks the key for a map level from the type of its
 * boss.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.model.MapLevel;

public enum MapIcon {
	
	HORSESHOE("horseshoe"),
	TWO("two"),
	BACK("back"),
    BANDIT("bridge"),
    CHIVALRY("chivalry"),
    TNT("tnt"),
    COW("cow"),
    INDIAN("bow"),
    SOMBRERO("dialog"),
    RIVER_GUY("old_river_guy"),
    BOSS1("boss"),
    BOSS2("boss"),
    BOSS3("boss"),
    BOSS4("boss"),
    EMPTY("dialog"),
    ;
	
	public String sound;
	
    private MapIcon(String pSound) {
    	sound = pSound;
	}

	/**
	 * The four bosses share BOSS1's key. GENERIC bosses use the level's own icon sound, so
	 * ordinary levels can differ. The default branch applies only to a Type with no case here,
	 * since every current Type is listed.
	 */
	public static String getSound(MapLevel mapLevel) {
		String sound;
		switch (mapLevel.boss.type) {
		case BANDIT:
			sound = BANDIT.sound;
			break;
		case INDIAN:
			sound = INDIAN.sound;
			break;
		case OLD_RIVER_GUY:
			sound = RIVER_GUY.sound;
			break;
        case BOSS1:
        case BOSS2:
        case BOSS3:
        case BOSS4:
            sound = BOSS1.sound;
            break;
		case CHIVALRY:
			sound = CHIVALRY.sound;
			break;
		case GENERIC:
			sound = mapLevel.mapIcon.sound;
			break;
		default:
			sound = EMPTY.sound;
			break;
		}
		return sound;
	}
}
