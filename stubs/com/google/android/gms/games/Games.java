// Stand-in for Google Play Games services (com.google.android.gms.games.Games): not the vendor's code.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Entry point of the Play Games stand-in: the API to build a client for, and the achievements.
 */
public final class Games {

	public static final Api API = new Api("Games.API");

	public static final Achievements Achievements = new Achievements();

	private Games() {
	}
}
