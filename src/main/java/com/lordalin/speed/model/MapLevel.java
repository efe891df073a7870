/*
 * One point on the level map, with screen coordinates, level number, icon, boss, fight flag and
 * power-up. Every constructor converts the given x and y through Tools.getScreenPixels, so the
 * stored floats are already in screen pixels.
 */
package com.lordalin.speed.model;

import com.lordalin.speed.enums.Boss;
import com.lordalin.speed.enums.MapIcon;
import com.lordalin.speed.enums.PowerUp;
import com.lordalin.speed.utils.Tools;

public class MapLevel {

	public float x;
	public float y;
	public int number;
	
	public MapIcon mapIcon;
	public Boss boss;
	
	public boolean fight;
	
	public PowerUp powerUp;
	
	public MapLevel(int x, int y, MapIcon mapIcon){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.mapIcon = mapIcon;
	}
	
	public MapLevel(int number, int x, int y, MapIcon mapIcon){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
		this.mapIcon = mapIcon;
		// Numbered levels without an explicit boss get the shared GENERIC boss from Boss.map.
		this.boss = Boss.map.get(Boss.Type.GENERIC);
	}
	
	public MapLevel(int number, int x, int y, MapIcon mapIcon, Boss boss){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
		this.mapIcon = mapIcon;
		this.boss = boss;
	}
	
	public MapLevel(int number, int x, int y, Boss boss){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
		this.mapIcon = MapIcon.EMPTY;
		this.boss = boss;
	}
	
	public MapLevel(int number, int x, int y){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.number = number;
		this.boss = Boss.map.get(Boss.Type.GENERIC);
		this.mapIcon = MapIcon.EMPTY;
	}
	
	/**
	 * Leaves number at 0 and both boss and icon null, so isLevelBoss returns false.
	 */
	public MapLevel(int x, int y){
		this.x = Tools.getScreenPixels(x);
		this.y = Tools.getScreenPixels(y);
		this.mapIcon = null;
	}
	
	@Override
	public String toString(){
		return "Level: " + this.number + ", x: " + this.x + ", y: " + this.y + ", Icon: " + this.mapIcon;
	}
	
	/**
	 * True only for the four numbered bosses and the old river guy; the generic boss and a null
	 * boss give false.
	 */
	public boolean isLevelBoss(){
		return(this.boss != null 
				&& (Boss.Type.BOSS1.equals(this.boss.type) || Boss.Type.BOSS2.equals(this.boss.type) 
					|| Boss.Type.BOSS3.equals(this.boss.type) || Boss.Type.BOSS4.equals(this.boss.type) || Boss.Type.OLD_RIVER_GUY.equals(this.boss.type)));
	}
}
