/*
 * Wraps one product id; IabHelper creates these for inventory query results and successful
 * purchases.
 */
package com.lordalin.speed.billing;

/**
 * A product the account owns.
 */
public class Purchase {

	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
