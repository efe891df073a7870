// Stand-in for the Play Store's in-app billing service (com.android.vending.billing): not the vendor's code.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * A store account on this machine that has not paid: billing is supported, the account owns
 * nothing, and every purchase answers BILLING_RESPONSE_RESULT_USER_CANCELED.
 *
 * Only test code may call {@link #setPaid(boolean)} (main code never does): while paid, a purchase
 * answers BILLING_RESPONSE_RESULT_OK (or BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED when bought
 * before) and the product is owned from then on.
 */
public class InAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static boolean sPaid;

	private static final List<String> sOwned = new ArrayList<String>();

	/**
	 * For tests only: true lets the account pay; false makes it an unpaid account that owns
	 * nothing again.
	 */
	public static void setPaid(boolean paid) {
		synchronized (sOwned) {
			sPaid = paid;
			if (!paid) {
				sOwned.clear();
			}
		}
	}

	public int isBillingSupported() {
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The product ids the account owns.
	 */
	public List<String> getPurchases() {
		synchronized (sOwned) {
			return new ArrayList<String>(sOwned);
		}
	}

	/**
	 * Buys one product and answers the response code.
	 */
	public int buy(String sku) {
		synchronized (sOwned) {
			if (!sPaid) {
				return BILLING_RESPONSE_RESULT_USER_CANCELED;
			}
			if (sOwned.contains(sku)) {
				return BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
			}
			sOwned.add(sku);
			return BILLING_RESPONSE_RESULT_OK;
		}
	}

	/**
	 * Gives up an owned product so it can be bought again.
	 */
	public int consume(String sku) {
		synchronized (sOwned) {
			sOwned.remove(sku);
			return BILLING_RESPONSE_RESULT_OK;
		}
	}
}
