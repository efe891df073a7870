// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): not the vendor's code.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Gives out trackers. Nothing is ever sent anywhere.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
