// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd): not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. loadAd reports onAdLoaded at once without fetching anything; show reports the ad
 * opened and closed right away, so nothing is drawn.
 */
public class InterstitialAd {

	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener = new AdListener() {
	};
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
		mAdListener.onAdLoaded();
	}

	/**
	 * Does nothing unless an ad was loaded since the last show.
	 */
	public void show() {
		if (mLoaded) {
			mLoaded = false;
			mAdListener.onAdOpened();
			mAdListener.onAdClosed();
		}
	}
}
