// Stand-in for the Facebook SDK (com.facebook.CallbackManager): not the vendor's code.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the SDK. The stand-in login answers without an activity, so no
 * result is ever one of its own.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
