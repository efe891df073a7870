// Stand-in for Google Play services (com.google.android.gms.common.api.Api): not the vendor's code.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built for.
 */
public final class Api {

	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
