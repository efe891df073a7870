// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): not the vendor's code.
package com.facebook;

import android.content.Context;

/**
 * SDK start-up. Only remembers that it was initialized.
 */
public final class FacebookSdk {

	private static volatile boolean sInitialized;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context applicationContext) {
		sInitialized = true;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}
}
