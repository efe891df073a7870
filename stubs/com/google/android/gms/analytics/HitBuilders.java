// Stand-in for Google Analytics (com.google.android.gms.analytics.HitBuilders): not the vendor's code.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hits a Tracker sends, as plain maps.
 */
public class HitBuilders {

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}

	public static class EventBuilder {

		private final String mCategory;
		private final String mAction;
		private String mLabel;
		private String mValue;

		public EventBuilder(String category, String action) {
			mCategory = category;
			mAction = action;
		}

		public EventBuilder setLabel(String label) {
			mLabel = label;
			return this;
		}

		public EventBuilder setValue(long value) {
			mValue = String.valueOf(value);
			return this;
		}

		/**
		 * Plain keys here, with null for an unset label or value; Google Analytics uses keys like
		 * &ec and omits unset ones.
		 */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "event");
			hit.put("category", mCategory);
			hit.put("action", mAction);
			hit.put("label", mLabel);
			hit.put("value", mValue);
			return hit;
		}
	}
}
