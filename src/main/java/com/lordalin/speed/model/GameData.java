/*
 * Settings for one game: map level and icon, boss, shoot flag, difficulty and rounds. isLevelBoss
 * is true only for the four numbered bosses and the old river guy.
 */
package com.lordalin.speed.model;

import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.Difficulty;
import com.lordalin.speed.enums.MapIcon;

public class GameData {

	public MapLevel level;
	public MapIcon icon;
	
	public Boss boss;
	public boolean shoot;
	
	public Difficulty difficulty;
	
	public int rounds;
	
	public boolean isLevelBoss(){
		return(this.boss != null 
				&& (Boss.Type.BOSS1.equals(this.boss.type) || Boss.Type.BOSS2.equals(this.boss.type) 
					|| Boss.Type.BOSS3.equals(this.boss.type) || Boss.Type.BOSS4.equals(this.boss.type) || Boss.Type.OLD_RIVER_GUY.equals(this.boss.type)));
	}
	
}
