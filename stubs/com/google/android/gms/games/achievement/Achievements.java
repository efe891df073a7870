// Stand-in for Google Play Games services (com.google.android.gms.games.achievement.Achievements): not the vendor's code.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the ids of the achievements unlocked through a signed-in client, in unlock order, so that
 * they can be read back with getUnlocked().
 */
public class Achievements {

	private final Set<String> mUnlocked = new LinkedHashSet<String>();

	/**
	 * Throws IllegalStateException when the client is not signed in.
	 */
	public void unlock(GoogleApiClient client, String id) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected");
		}
		synchronized (mUnlocked) {
			mUnlocked.add(id);
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	/**
	 * The ids unlocked so far (a copy).
	 */
	public Set<String> getUnlocked() {
		synchronized (mUnlocked) {
			return Collections.unmodifiableSet(new LinkedHashSet<String>(mUnlocked));
		}
	}
}
