// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView): not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Banner view. It stays a plain empty view: loading an ad keeps the request and fetches nothing.
 */
public class AdView extends View {

	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;
	private AdRequest mAdRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		mAdRequest = request;
	}
}
