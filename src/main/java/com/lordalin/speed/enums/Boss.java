/*
 * Holds the fixed settings for each opponent type as shared Boss objects. A static block builds
 * them once and stores them in the map keyed by Type. Each entry sets difficulty, avatar key,
 * whether it shoots, rounds, gun, miss and dodge numbers, two delays, draw speed, and a name read
 * through Tools.getString when the class loads. map.get hands the same object to every caller, so
 * callers take copy() when they need a changed version for one match.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.utils.Tools;

import java.util.HashMap;

public class Boss implements Cloneable {

	public Difficulty difficulty;
	public String avatar;
	public boolean shoot;

	public int bloodDelay;
	public int flashDelay;

	public int miss;
	public int dodge;


	public int rounds;

	public Gun gun;
	public String name;
	public Type type;
	/**
	 * Filled only by the static block below. All nine Type constants get an entry, so a lookup by
	 * any current Type finds a Boss.
	 */
	public static HashMap<Type, Boss> map = new HashMap<Type, Boss>();


	static{


		// Each block reuses the boss variable: it creates a new Boss, assigns its fields and
		// stores it. Any field a block leaves unset keeps its Java default.
		Boss boss = new Boss(Type.BOSS1);
		boss.difficulty = Difficulty.MEDIUM;
		boss.avatar = "avatar_boss1";
		boss.shoot = true;
		boss.rounds = 3;
		boss.gun = Gun.PISTOL;
		boss.miss = 20;
		boss.dodge = 20;
		boss.bloodDelay = 4;
		boss.flashDelay = 0;
		boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("boss1_title");
		map.put(Type.BOSS1, boss);

		boss = new Boss(Type.BOSS2);
		boss.difficulty = Difficulty.MEDIUM;
		boss.shoot = true;
		boss.avatar = "avatar_boss2";
		boss.rounds = 4;
		boss.gun = Gun.TWO_PISTOLS;
		boss.miss = 10;
		boss.dodge = 30;
		boss.bloodDelay = 8;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("boss2_title");
		map.put(Type.BOSS2, boss);

		boss = new Boss(Type.BOSS3);
		boss.difficulty = Difficulty.MEDIUM;
		boss.shoot = true;
		boss.avatar = "avatar_boss3";
		boss.rounds = 5;
		boss.gun = Gun.PISTOL;
		boss.miss = 5;
		boss.dodge = 35;
		boss.bloodDelay = 5;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("boss3_title");
		map.put(Type.BOSS3, boss);

		boss = new Boss(Type.BOSS4);
		boss.difficulty = Difficulty.HARD;
		boss.shoot = true;
		boss.rounds = 7;
		boss.avatar = "avatar_boss4";
		boss.gun = Gun.SHOTGUN;
		boss.miss = 0;
		boss.dodge = 20;
		boss.bloodDelay = 7;
		boss.flashDelay = 5;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("boss4_title");
		map.put(Type.BOSS4, boss);


		boss = new Boss(Type.INDIAN);
		boss.difficulty = Difficulty.EASY;
		boss.shoot = true;
		boss.avatar = "avatar_indian_m";
		boss.rounds = 3;
		boss.gun = Gun.ARCH;
		boss.dodge = 50;
		boss.miss = 20;
		boss.bloodDelay = 7;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("indian_name");
		map.put(Type.INDIAN, boss);

		// The only entry that does not shoot. It pairs that with Gun.NONE, whose shoot sound is
		// empty, and with zero miss, dodge and delays.
		boss = new Boss(Type.OLD_RIVER_GUY);
		boss.difficulty = Difficulty.HARD;
		boss.shoot = false;
		boss.avatar = "avatar_old_river_guy";
		boss.rounds = 3;
		boss.gun = Gun.NONE;
		boss.dodge = 0;
		boss.miss = 0;
		boss.bloodDelay = 0;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("old_river_guy_title");
		map.put(Type.OLD_RIVER_GUY, boss);


		boss = new Boss(Type.BANDIT);
		boss.difficulty = Difficulty.MEDIUM;
		boss.shoot = true;
		boss.rounds = 3;
		boss.avatar = "avatar_bandit";
		boss.gun = Gun.PISTOL_2;
		boss.dodge = 10;
		boss.miss = 50;
		boss.bloodDelay = 0;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("bandit_name");
		map.put(Type.BANDIT, boss);


		boss = new Boss(Type.CHIVALRY);
		boss.difficulty = Difficulty.MEDIUM;
		boss.shoot = true;
		boss.rounds = 3;
		boss.avatar = "avatar_chivalry";
		boss.gun = Gun.SHOTGUN_CHIV;
		boss.dodge = 10;
		boss.miss = 15;
		boss.bloodDelay = 0;
		boss.flashDelay = 3;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("chivalry_name");
		map.put(Type.CHIVALRY, boss);



		// GENERIC is the only entry with two rounds; the others range from three to seven.
		boss = new Boss(Type.GENERIC);
		boss.difficulty = Difficulty.EASY;
		boss.shoot = true;
		boss.rounds = 2;
		boss.gun = Gun.PISTOL;
		boss.avatar = "avatar_m-1";
		boss.miss = 15;
		boss.dodge = 10;
		boss.bloodDelay = 0;
		boss.flashDelay = 0;
        boss.drawSpeed = 0.2f;
		boss.name = Tools.getString("cpu_name");
		
		map.put(Type.GENERIC, boss);


	}

	/**
	 * Only the type is set here. Every other field keeps its Java default until assigned, as the
	 * static block does.
	 */
	public Boss(Type pType){
		this.type = pType;
	}

	/** A boss with the same values, to change for one match without changing this one. */
	public Boss copy(){
		try {
			// Object.clone makes a shallow copy: numbers and flags are independent, but the copy
			// points at the same Gun, Type, Difficulty and strings. The catch cannot run, because
			// Boss implements Cloneable.
			return (Boss) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Weapon settings: a spine name, an atlas name, two more asset strings, a shoot sound key and
	 * a scale. TWO_PISTOLS has exactly the same values as PISTOL, and NONE differs from them only
	 * by its empty sound.
	 */
	public enum Gun{
        NONE("pistola", "pistol", "pistola-arriba", "pistola-arriba", "", 1),
        PISTOL("pistola", "pistol", "pistola-arriba", "pistola-arriba", "shot", 1),
		/**
		 * Its scale comes from Tools.getScreenPixels when Gun is first initialised, unlike the
		 * fixed scales of the others.
		 */
		PISTOL_2("pistola-2", "pistol_2", "pistola-arriba", "pistola-arriba", "shot", Tools.getScreenPixels(1f)),
		ARCH("arco", "arch", "arco", "flecha", "bow", 0.7f),
        TWO_PISTOLS("pistola", "pistol", "pistola-arriba", "pistola-arriba", "shot", 1),
        SHOTGUN("escopeta", "shotgun", "escopeta", "escopeta", "shotgun", 1),
        SHOTGUN_CHIV("escopeta-2", "shotgun_chiv", "escopeta", "escopeta", "shotgun", 1),
        ;
		
		public String spine;
		public final String atlas;
		public String width;
		public String height;
		public final float scale;
        public String shootSound;
		
		/**
		 * The parameters come in a different order from the fields: scale is the last argument.
		 */
		private Gun(String spine, String atlas, String width, String height, String shootSound, float scale) {
			this.spine = spine;
			this.atlas = atlas;
			this.scale = scale;
			this.height = height;
			this.width = width;
            this.shootSound = shootSound;
		}
	}
	
	/**
	 * One constant per map entry. A constant added without a matching map entry makes Boss.map.get
	 * return null for it, and MapIcon.getSound sends it to its default branch.
	 */
	public enum Type{
		INDIAN,
        OLD_RIVER_GUY,
        BOSS1,
        BOSS2,
        BOSS3,
        BOSS4,
        GENERIC,
        BANDIT,
        CHIVALRY,
	}



    /**
     * Set to 0.2 for every entry in the static block.
     */
    public float drawSpeed;

    @Override
    public String toString(){
		return type.toString();
	}
	
}
