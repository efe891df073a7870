/*
 * Wraps one Google Analytics tracker in a lazily created singleton and sends screen-view and event
 * hits through it. The constructor builds the tracker from the application of the first Activity
 * passed in and stores it in mTrackers under APP_TRACKER. Each send method checks enabled, looks
 * the tracker up there, and logs the exception instead of throwing when sending fails.
 */
package com.lordalin.speed.utils;

import android.app.Activity;

import com.lordalin.speed.billing.Purchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsTracker {
	
	private static AnalyticsTracker singletonTracker;
	
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-00000000-0";

	
	public static final long NO_VALUE = 0;
	
	public static enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
	}
	
	public static final int VISIT_IDLE_LIMIT = 3600;
	
	private Activity applicationContext;
	private boolean enabled;
	
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Not synchronized; only the first call's Activity is kept, and later arguments are ignored.
	 */
	public static AnalyticsTracker getInstance(Activity ctx) {
		if (singletonTracker == null) {
			singletonTracker = new AnalyticsTracker(ctx);
		}
		return singletonTracker;
	}
	
	private AnalyticsTracker(Activity ctx) {
		applicationContext = ctx;
		enabled = true;
		
		Tracker t = GoogleAnalytics.getInstance(applicationContext.getApplication()).newTracker(PROPERTY_ID);
		
		// Set before the tracker is stored, so every hit sent through it has advertising-id
		// collection enabled.
		t.enableAdvertisingIdCollection(true);
		mTrackers.put(TrackerName.APP_TRACKER, t);
	}
	
	public void trackPageView(String pageName) {
		
		if (enabled) {
			try {
				LogUtil.i("AnalyticsTracker page view: " + pageName);
			
				Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
				// The screen name is set on the shared tracker, so it stays in place for later
				// hits sent through it, events included.
				t.setScreenName(pageName);
				t.send(new HitBuilders.ScreenViewBuilder().build());
			}
			catch (Exception ex) {
				LogUtil.e(ex);
			}
		}
		
	}
	
	public void start() {
		if (enabled) {
		}
	}
	
	public void end() {
		if (enabled) {
		}
	}
	
	public void trackEvent(String category, String action, String label, long value) {
		if (enabled) {
			try {
				Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
				// Only this overload attaches a value; the three-argument version below sends the
				// event without one.
				t.send(new HitBuilders.EventBuilder(category, action).setLabel(label).setValue(value).build());
			}
			catch (Exception ex) {
				LogUtil.e(ex);
			}
		}
	}
	
	public void trackEvent(String category, String action, String label) {
		if (enabled) {
			try {
				Tracker t = mTrackers.get(TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
			}
			catch (Exception ex) {
				LogUtil.e(ex);
			}
		}
	}
	
	public void incrementActivityCount() {
		if (enabled) {
		}
	}
	
	public void decrementActivityCount() {
		if (enabled) {
			
		}
	}
	
	
	public static void sendInAppTransaction(Purchase purchase) {
	}
}
