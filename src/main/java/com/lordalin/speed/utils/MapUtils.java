/*
 * Turns the outcome of a match level into how far the player moves on the map, and picks random
 * big icon names. A loss costs 1 to 3 levels depending on the level's map icon. A win gains 1 by
 * default, 2 or 3 on certain icons when the user was not hit, and 6 for a fought OLD_RIVER_GUY
 * boss.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.math.MathUtils;
import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.model.Match;

public class MapUtils {
	
	public static int getLostLevels(final Match pMatch){
		int lost = 1;
		
		switch(pMatch.currentLevel.mapIcon){
			case TNT:
			case BANDIT:
			case BACK:
				lost = 3;
				break;
			case TWO:
			case INDIAN:
			case CHIVALRY:
				lost = 2;
				break;
			default:
				break;
		}
		
		return lost;
	}
	
	public static int getWonLevels(final Match pMatch){
		int won = 1;
		
		//If User won the boss fight
		if(Boss.Type.OLD_RIVER_GUY.equals(pMatch.currentLevel.boss.type) && pMatch.currentLevel.fight){
			won = 6;
		}
		else{
			switch(pMatch.currentLevel.mapIcon){			
				case TWO:
					if(!pMatch.user.hit){
						won = 2;
					}						
					break;
				case TNT:
					if(!pMatch.user.hit){
						won = 2;
					}						
					break;
				case HORSESHOE:
					if(!pMatch.user.hit){
						won = 3;
					}						
					break;
				default:
					break;
			}
		}		
		return won;
	}
	
	public static String getRandomBigIcon(){
		// MathUtils.random(5) is inclusive and returns 0 to 5, so each of the six names is equally
		// likely and the default case is never reached.
		final int random = MathUtils.random(5);
		LogUtil.i("RANDOM: " + random);
		String s;
		switch(random){
		case 0:
			s = "empty";
			break;
		case 1:
			s = "bridge";
			break;
		case 2:
			s = "bomb";
			break;
		case 3:
			s = "back";
			break;
		case 4:
			s = "two";
			break;
		case 5:
			s = "present";
			break;
		default:
			s = "empty";
			break;
		}
		return s;
	}
}
