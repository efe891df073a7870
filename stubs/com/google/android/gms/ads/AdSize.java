// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): not the vendor's code.
package com.google.android.gms.ads;

/**
 * Banner size. SMART_BANNER is the full width and an automatic height.
 */
public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight;
	}
}
