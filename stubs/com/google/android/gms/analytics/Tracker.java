// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): not the vendor's code.
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Accepts hits and drops them: nothing leaves the device and nothing throws.
 */
public class Tracker {

	private final String mTrackingId;
	private String mScreenName;
	private boolean mAdvertisingIdCollection;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		mAdvertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
	}
}
