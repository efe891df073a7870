// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): not the vendor's code.
package com.google.android.gms.ads;

/**
 * An ad request. Nothing is sent anywhere.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
