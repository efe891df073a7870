package com.lordalin.speed.utils;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.speed.enums.ConnectionMode;

/**
 * Values shared by the whole game while it runs.
 */
public class LocalCache {

	/** Avatars already downloaded, by Facebook id. */
	public static ObjectMap<String, TextureRegionDrawable> imagesCache = new ObjectMap<String, TextureRegionDrawable>();

	/** Set when the shot connection reports an error. */
	public static boolean ERROR_SHOT = false;

	/** Height of the banner on iOS. */
	public static float ADS_HEIGHT = 0;

	/** How the current multiplayer match is connected. */
	public static ConnectionMode connectionMode = ConnectionMode.REDIS;

	/** Whether jokers can be dealt. */
	public static boolean WITH_JOKER = false;
}
