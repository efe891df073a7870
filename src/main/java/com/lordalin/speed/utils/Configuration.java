package com.lordalin.speed.utils;

import com.lordalin.speed.enums.Provider;

/**
 * Build settings: this is the Android build for Google Play.
 */
public class Configuration {

	public static Provider provider = Provider.GOOGLE_PLAY;

	public static boolean isFullVersion = false;

	public static boolean testMode = false;
}
