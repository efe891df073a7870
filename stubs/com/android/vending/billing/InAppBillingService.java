// Stand-in for the Play Store's in-app billing service (com.android.vending.billing): not the vendor's code.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * A store account on this machine that has not paid: billing is supported, the account owns
 * nothing, and every purchase answers BILLING_RESPONSE_RESULT_USER_CANCELED.
 */
public class InAppBillingService {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public int isBillingSupported() {
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The product ids the account owns: none.
	 */
	public List<String> getPurchases() {
		return new ArrayList<String>();
	}

	/**
	 * Buys one product and answers the response code: the purchase is never completed.
	 */
	public int buy(String sku) {
		return BILLING_RESPONSE_RESULT_USER_CANCELED;
	}

	/**
	 * Gives up an owned product; the account owns none, so there is nothing to give up.
	 */
	public int consume(String sku) {
		return BILLING_RESPONSE_RESULT_OK;
	}
}
