package com.lordalin.speed.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the account owns, by product id.
 */
public class Inventory {

	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/**
	 * Null when the product is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
