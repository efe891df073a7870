/*
 * Hosts the game in an Android activity. onCreate builds a SpeedGame, gives it the Android
 * implementations of language, platform, Google Play and Facebook services, and wraps its view in
 * a gradient layout that also holds the AdMob banner. The game controls ads through the
 * IActivityRequestHandler methods near the end. Each of these moves onto the UI thread and posts a
 * message code to handler, which changes the banner's visibility or shows the interstitial.
 * Activity results are passed on to Facebook, billing, the Play games helper and the Play services
 * wrapper, and onStart/onStop keep the games helper in step with the activity lifecycle.
 */
package com.lordalin.speed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lordalin.speed.billing.AndroidBillingHelper;
import com.lordalin.speed.interfaces.IActivityRequestHandler;
import com.lordalin.speed.screens.MenuScreen;
import com.lordalin.speed.utils.AndroidLanguagesManager;
import com.lordalin.speed.utils.AndroidPlatformUtils;
import com.lordalin.speed.utils.FacebookAndroidImpl;
import com.lordalin.speed.utils.GameHelper;
import com.lordalin.speed.utils.GooglePlayServicesImpl;
import com.lordalin.speed.utils.LinearLayoutGradient;
import com.lordalin.speed.utils.LogUtil;
import com.lordalin.speed.utils.PlayAchievementManager;
import com.lordalin.speed.utils.ScreenManager;
import com.lordalin.speed.utils.Tools;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler {
	
	/**
	 * Request code that onActivityResult matches to pass the result to the Google Play services
	 * wrapper.
	 */
	public static final int REQUEST_GOOGLE_SERVICES = 4;
	public static final int REQUEST_FACEBOOK = 5;
	
	/**
	 * Records whether the banner was last shown or hidden through handler; removeAds also clears
	 * it.
	 */
	private boolean ADS_ON = false;

	private static final String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";

	private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111";

	/**
	 * Values of Message.what that handler understands.
	 */
	private final int SHOW_INTER = 2, SHOW_ADS = 1,
			HIDE_ADS = 0;

	private AdView mAdmobView;

	private FacebookAndroidImpl mFacebookImpl;

	private GameHelper mGameHelper;

	private GooglePlayServicesImpl mGooglePlayServicesImpl;

	private LinearLayoutGradient mLayout;

	private AndroidPlatformUtils mPlatformUtilsImple;

	private InterstitialAd interstitial;

	/**
	 * Set by the interstitial listener when an ad finishes loading and cleared when it closes or
	 * fails, so showInterAds only asks to show an ad that is ready.
	 */
	private boolean interAdReceived;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// Allows immersive mode
		cfg.useImmersiveMode = true;

		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		cfg.useWakelock = true;
		// Creates the game 
		SpeedGame game = new SpeedGame(this);
		// Setups the languages manager in the game class
		game.languagesManager = new AndroidLanguagesManager();
		// Setups the platform utils implementation
		mPlatformUtilsImple = new AndroidPlatformUtils(this);
		game.platformUtils = mPlatformUtilsImple;
		// Setups the google play services implementation
		mGooglePlayServicesImpl = new GooglePlayServicesImpl(this);
		game.googlePlay = mGooglePlayServicesImpl;

		// Setups the facebook implementation
		mFacebookImpl = new FacebookAndroidImpl(this, savedInstanceState);
		game.facebookInterface = mFacebookImpl;
		// No bluetooth interface

		View gameView = initializeForView(game, cfg);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// setupAdMob adds the banner to this same layout, so the layout must exist before that
		// call.
		mLayout = new LinearLayoutGradient(this);
		mLayout.addView(gameView);

		setContentView(mLayout);

		/*** ADMOB INTERSTITIAL ***/
		setupAdmobInterstitial();

		/*** ADMOB BANNER ***/
		setupAdMob();

		// The billing helper exists only when Tools.isGooglePlay() is true; onActivityResult
		// checks it for null.
		if (Tools.isGooglePlay()) {
			mPlatformUtilsImple.inAppHelper = new AndroidBillingHelper(this);
		}
		FacebookSdk.sdkInitialize(getApplicationContext());

		// A successful sign-in stores key_gplaysign as true, so the next launch connects
		// automatically. A failure only refreshes the menu buttons and leaves the stored value
		// unchanged.
		mPlatformUtilsImple.mAchievementManager = getAchievementManager(new Runnable() {

			@Override
			public void run() {
				updateGooglePlayButtons();
				Tools.savePreference("key_gplaysign", true);
			}

		}, new Runnable() {

			@Override
			public void run() {
				updateGooglePlayButtons();

			}
		});

	}

	/**
	 * Builds the smart banner with the stored or default unit id, starts loading it, attaches it
	 * to the layout and then hides it, so it stays invisible until the game calls showAds(true).
	 * Any exception is swallowed, and the activity then runs without an attached banner.
	 */
	private void setupAdMob() {
		try {
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			mAdmobView = new AdView(this);
			String bannerUid = getAdsId("b_pub_id", ADMOB_BANNER_ID);
			mAdmobView.setAdUnitId(bannerUid);
			mAdmobView.setAdSize(AdSize.SMART_BANNER);

			mAdmobView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					LogUtil.i("onAdLoaded");
				}

				/**
				 * Used for debug mode. Consult LogCat if you see this method is called
				 */
				@Override
				public void onAdFailedToLoad(int errorCode) {
					LogUtil.i("onAdFailedToLoad: " + errorCode);
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			mAdmobView.loadAd(adRequest);

			mLayout.addView(mAdmobView, adParams);
			showAds(false);
		} catch (Exception er) {

		}
	}

	/**
	 * Refreshes the Google Play buttons only when the top screen on the ScreenManager stack is a
	 * MenuScreen; other screens are left alone.
	 */
	private void updateGooglePlayButtons() {
		if (!ScreenManager.getInstance().isEmptyScreens()) {
			Screen scr = ScreenManager.getInstance().peekScreen();
			if (scr != null && scr instanceof MenuScreen) {
				MenuScreen ms = (MenuScreen) scr;
				ms.updateGooglePlayButtons();
			}
		}
	}

	/**
	 * Gets Ads id of a specific pref key. After getting the value it checks with
	 * a hash value that it was correctly saved.
	 * 
	 * @param key
	 * @param defaultId
	 * @return
	 */
	private String getAdsId(String key, String defaultId) {
		LogUtil.i("Key is: " + key);
		Preferences prefs = Gdx.app.getPreferences("PREFS_SPEED");
		String adsUid = prefs.getString(key, defaultId);
		LogUtil.i("adsUid pref is: " + adsUid);
		String adsUidHash = prefs.getString(key + "_hash");
		LogUtil.i("adsUidHash pref is: " + adsUidHash);

		// The stored id is used only if its saved hash equals the MD5 of the id followed by the
		// fixed suffix. Any mismatch, including a missing hash entry, falls back to defaultId.
		String hashedAd = Tools.MD5(adsUid + "1912");
		if (hashedAd.equals(adsUidHash)) {
			LogUtil.i("Hash is good. Using : " + adsUid);
		} else {
			LogUtil.i("Hash is NOT good. Using default id: " + defaultId);
			adsUid = defaultId;
		}

		return adsUid;
	}

	/**
	 * Creates and configures the interstitial but does not load it; loadInterstitial must run
	 * before showInterAds can return true.
	 */
	private void setupAdmobInterstitial() {
		try {
			String interUid = getAdsId("i_pub_id", ADMOB_INTERSTITIAL_ID);
			interstitial = new InterstitialAd(getApplicationContext());
			interstitial.setAdUnitId(interUid);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					interAdReceived = false;
					// Closing the interstitial also pops the current top screen off the
					// ScreenManager stack.
					ScreenManager.getInstance().popScreen();
					super.onAdClosed();
				};

				@Override
				public void onAdFailedToLoad(int errorCode) {
					interAdReceived = false;
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				};

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				};

				@Override
				public void onAdLoaded() {
					LogUtil.i("onReceiveAd insterstitial..");
					interAdReceived = true;
				}

			});
		} catch (Exception er) {
			LogUtil.e(er);
		}
	}
	
	/**
	 * Initializes a new PlayAchievementManager and returns it.
	 * 
	 * @param onSignInSucceeded
	 *            Run when the sign in succeeds
	 * @param onSignInFailed
	 *            Run when the sign in fails
	 * @return The AchievementManager
	 */
	protected PlayAchievementManager getAchievementManager(final Runnable onSignInSucceeded,
			final Runnable onSignInFailed) {

		mGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		// Errors are not shown as dialogs, and only one automatic sign-in attempt is made.
		mGameHelper.setShowErrorDialogs(false);

		mGameHelper.setMaxAutoSignInAttempts(1);
		mGameHelper.setup(new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				onSignInSucceeded.run();
			}

			@Override
			public void onSignInFailed() {
				onSignInFailed.run();
			}
		});

		// Defaults to true, so a fresh install tries to connect at start; this class only ever
		// writes true to this key.
		boolean connectOnStart = Tools.getPreferenceBool("key_gplaysign", true);
		mGameHelper.setConnectOnStart(connectOnStart);

		return new PlayAchievementManager(mGameHelper);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The helper is created in onCreate; the null check covers lifecycle calls that arrive
		// before it exists.
		if (mGameHelper != null) {
			mGameHelper.onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGameHelper != null) {
			mGameHelper.onStop();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("Launcher: " + "nActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Each result goes to every handler in turn, whatever its request code. mFacebookImpl and
		// mGameHelper are created in onCreate and are expected to be set here.
		mFacebookImpl.callbackManager.onActivityResult(requestCode, resultCode, data);
		if (mPlatformUtilsImple.inAppHelper != null)
			mPlatformUtilsImple.inAppHelper.helper.handleActivityResult(requestCode, resultCode, data);

		mGameHelper.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case REQUEST_GOOGLE_SERVICES:
				mGooglePlayServicesImpl.processCallback(resultCode, data);
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Turns message codes into UI changes; the work is wrapped in runOnUiThread so the ad views
	 * are only touched on the UI thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					/*** SHOW OR HIDE THE BANNER, OR SHOW THE INTERSTITIAL ***/
					switch (msg.what) {
						case HIDE_ADS:
							ADS_ON = false;
							if (mAdmobView != null) {
								LogUtil.i("mAdmobView.setVisibility(View.INVISIBLE)");
								mAdmobView.setVisibility(View.INVISIBLE);
							}
							break;
						case SHOW_ADS:
							if (mAdmobView != null) {
								LogUtil.i("mAdmobView.setVisibility(View.VISIBLE)");
								mAdmobView.setVisibility(View.VISIBLE);
							}

							ADS_ON = true;
							break;
						case SHOW_INTER:
							// showInterAds sends this code only after interAdReceived became true.
							interstitial.show();

				}
			}});
		}
		
	};
	
	@Override
	public void showAds(final boolean show) {
		LogUtil.i("Showing ads: " + show);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
			}
		});
	}

	@Override
	public void showLikeButton() {
	}

	@Override
	public void hideLikeButton() {
	}

	@Override
	public boolean showInterAds() {
		boolean shown = false;
		if (interstitial != null && interAdReceived) {
			LogUtil.i("Showing insterstitial..");
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					handler.sendEmptyMessage(SHOW_INTER);
				}
			});

			shown = true;
		}
		return shown;
	}

	@Override
	public void removeAds() {
		ADS_ON = false;
		try {
			if (mAdmobView != null) {
				mLayout.removeView(mAdmobView);
				LogUtil.i("Ads removed!");
			}
		} catch (Exception er) {

		}
	}

	@Override
	public int getAdHeight() {
		return 0;
	}

	@Override
	public void loadInterstitial() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.i("Loading interstitial ad request!");
				if (interstitial != null) {
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
				}
			}
		});
	}

	@Override
	public void alphaLikeButton(float alpha) {
	}

	@Override
	public void loadAds() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdmobView.loadAd(new AdRequest.Builder().build());
			}
		});


	}

}
