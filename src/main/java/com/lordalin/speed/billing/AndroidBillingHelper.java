package com.lordalin.speed.billing;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.lordalin.speed.enums.InApp;
import com.lordalin.speed.utils.Callback;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.Tools;

public class AndroidBillingHelper {

	private String SKU_PREMIUM = "speedwest_ad_free";

	public Callback<Object> inAppCallback;

	private Activity mActivity;

	final static int RC_REQUEST = 10001; // Request code

	public IabHelper helper;
	private boolean mIsPremium;

	public AndroidBillingHelper(Activity pActivity) {
		mActivity = pActivity;

		helper = new IabHelper(pActivity);

		helper.enableDebugLogging(true);

		boolean purchased = Tools.hasPurchased();

		if (purchased) {
			LogUtil.i("Escoba already purchased. Avoid transaction restoring...");
		} else {
			LogUtil.i("Escoba is not purchased. Check transaction restoring...");

			helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					LogUtil.d("Setup finished.");

					if (!result.isSuccess()) {
						if(inAppCallback != null){
							inAppCallback.onCallback(InApp.ERROR);
						}
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					LogUtil.d("Setup successful. Querying inventory.");
					helper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}

	}

	// Listener that's called when we finish querying the inventory
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Consume the static test purchase so it can be bought again
			if (inventory != null && inventory.hasPurchase("android.test.purchased")) {
				helper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
			}

			LogUtil.i("***********************");
			LogUtil.i("Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				LogUtil.e("Failed to query inventory: " + result);
				return;
			}

			LogUtil.i("Query inventory was successful.");
            LogUtil.i("Result is: " + result);

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            LogUtil.i("User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			LogUtil.i("Initial inventory query finished; enabling main UI.");
			//restore purchases and set flag for remove ads if user has purchased
			if(mIsPremium){
				Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
                String hash = Tools.MD5("1912");

                prefs.putString("prefs_purchased", hash);
                prefs.flush();
			}
		}

	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			LogUtil.i("Purchase finished: " + result + ", purchase: " + purchase);

			if (result.getResponse() == 7) {
				inAppCallback.onCallback(InApp.ALREADY_PURCHASED);
			} else if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
				inAppCallback.onCallback(InApp.ERROR);
			} else {
                LogUtil.d("Purchase successful.");

                if (purchase.getSku().equals(SKU_PREMIUM)) {
                    // bought the premium upgrade!
                    LogUtil.d("Purchase is premium upgrade. Congratulating user.");
                    mIsPremium = true;
                    inAppCallback.onCallback(InApp.PURCHASE);
                }
			}
		}

	};

	/**
	 * Accepts every purchase; the developer payload is not checked.
	 * */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}


	public void doInApp(){
		String payload = "";

		helper.launchPurchaseFlow(mActivity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
	}


	public void stop(){
		LogUtil.d("Destroying helper.");

		if (helper != null){
			helper.dispose();
		}

		helper = null;
	}

	
}
