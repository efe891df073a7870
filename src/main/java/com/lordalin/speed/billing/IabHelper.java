package com.lordalin.speed.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

/**
 * In-app billing helper over the store's billing service: setup, the query of what the account
 * owns, the purchase flow and consumption. The service answers at once, so every listener is
 * called before the method that was given it returns, on the caller's thread.
 */
public class IabHelper {

	private static final String TAG = "IabHelper";

	private boolean mDebugLog = false;

	private Context mContext;

	private InAppBillingService mService;

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
		mService = new InAppBillingService();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Checks that the service supports in-app billing for this app.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup for " + mContext.getPackageName());
		int response = mService.isBillingSupported();
		if (response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
		} else {
			listener.onIabSetupFinished(new IabResult(response, "Billing is not supported."));
		}
	}

	/**
	 * Lists what the account owns.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (String sku : mService.getPurchases()) {
			inv.addPurchase(new Purchase(sku));
		}
		logDebug("Inventory query finished.");
		listener.onQueryInventoryFinished(new IabResult(InAppBillingService.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/**
	 * Gives up an owned product so that it can be bought again. The listener may be null.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		int response = mService.consume(purchase.getSku());
		logDebug("Consumed " + purchase.getSku() + ", response " + response);
		if (listener != null) {
			listener.onConsumeFinished(purchase, new IabResult(response, "Consume finished."));
		}
	}

	/**
	 * Buys one product. A failed or cancelled purchase reaches the listener with the service's
	 * response code and a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		int response = mService.buy(sku);
		if (response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase did not complete."), null);
		}
	}

	/**
	 * The purchase flow here starts no activity, so no activity result is the helper's: always
	 * false, and the caller handles the result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Lets go of the billing service. The helper cannot be used afterwards.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mService = null;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
