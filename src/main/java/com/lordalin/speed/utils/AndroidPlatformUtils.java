/*
 * Implements the game's platform interface on Android: network and device queries, key-press
 * flags, billing, analytics, remote image loading, SHA-1 hashing and achievements. Most calls
 * reach system services through the AndroidLauncher given to the constructor. Analytics goes to
 * the AnalyticsTracker singleton, purchases go to inAppHelper on the UI thread, and achievements
 * go to mAchievementManager. Those two public fields are not set here, so code elsewhere must
 * assign them before the calls that use them. Each remote-pixmap call starts a new thread and
 * hands a Pixmap, or null on failure, to the callback on that thread.
 */
package com.lordalin.speed.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.lordalin.speed.AndroidLauncher;
import com.lordalin.speed.billing.AndroidBillingHelper;
import com.lordalin.speed.interfaces.IPlatformUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class AndroidPlatformUtils implements IPlatformUtils {

	/**
	 * Static, so the flag is shared by every instance and by any code that writes it; init resets
	 * it to false.
	 */
	public static boolean IS_KEY_ENTER_PRESSED;

	/**
	 * Starts true, so isKeyBackPressed reports a press until init clears it.
	 */
	public static boolean IS_PRE_IME_BACK_PRESSED = true;

	public PlayAchievementManager mAchievementManager;

	private AndroidLauncher mContext;

	public AndroidBillingHelper inAppHelper;

	public AndroidPlatformUtils(AndroidLauncher context) {
		mContext = context;

	}

	@Override
	public boolean hasInternetConnection() {

		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean hasWifiConnection() {
		ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiInfo.isConnected();
	}

	public String getPhoneId() {
		String id = "";
		try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays the empty string when the service lookup or the call throws.
            id = tm.getDeviceId();
        } catch (Exception ex) {
            // Ignored; an empty id is returned.
        }

		return id;
	}

	@Override
	public boolean isServiceRunning() {

		return false;
	}

	@Override
	public boolean isKeyboardHidden() {
		return false;
	}

	@Override
	public boolean isKeyEnterPressed() {
		return AndroidPlatformUtils.IS_KEY_ENTER_PRESSED;
	}

	@Override
	public void setKeyEnterPressed(boolean val) {
		AndroidPlatformUtils.IS_KEY_ENTER_PRESSED = val;
	}

	@Override
	public boolean isKeyBackPressed() {
		return AndroidPlatformUtils.IS_PRE_IME_BACK_PRESSED;
	}

	@Override
	public void init() {
		IS_KEY_ENTER_PRESSED = false;
		IS_PRE_IME_BACK_PRESSED = false;
	}

	/**
	 * Returns applications version code as defined at androidManifest. returns 0 on error
	 */
	@Override
	public int getVersionCode() {

		int res = 0;
		try {
			res = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return res;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public boolean isSamsungDevice() {
		String builderId = android.os.Build.MANUFACTURER;
		// The manufacturer is lowercased with a fixed locale so the match ignores case; for
		// example, Samsung becomes samsung and matches.
		builderId = builderId.toLowerCase(Locale.ENGLISH);
		String vendor = "samsung";
		vendor = vendor.toLowerCase(Locale.ENGLISH);

		return builderId.toLowerCase(Locale.ENGLISH).contains(vendor);
	}

	public boolean isTablet() {
		// Tablet means the screenLayout size bits, isolated with SCREENLAYOUT_SIZE_MASK, equal
		// LARGE or XLARGE; NORMAL and SMALL screens give false.
		return (isXLarge(mContext) || isLarge(mContext));
	}

	@Override
	public int getAndroidSDKNumber() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public boolean isFroyo() {
		return android.os.Build.VERSION.SDK_INT == 8;
	}

	public boolean isXLarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public boolean isLarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean isBillingSupported() {
		return true;
	}

	@Override
	public void setInAppCallback(Callback<Object> callback) {

		if (inAppHelper != null) {
			// With no helper, the callback is dropped without notice.
			inAppHelper.inAppCallback = callback;
		}
	}

	@Override
	public void requestPurchase() throws Exception {
		if (inAppHelper != null) {
			// The purchase flow is posted to the Android UI thread, so this returns before doInApp
			// runs; a missing helper is signalled by the plain Exception below.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					inAppHelper.doInApp();

				}
			});
		} else {
			throw new Exception();
		}
	}

	@Override
	public void exitGame() {
		Gdx.app.exit();
		// After libGDX is asked to exit, the process is killed at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getCarrierName() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimOperatorName();
	}
	
	@Override
	public boolean isCarrierPersonal() {
		// Exact, case-sensitive match of the SIM operator name against the literal.
		return "Personal".equals(getCarrierName());
	}

	@Override
	public String encrypt(String s) {
		return null;
	}

	@Override
	public String decrypt(String s) {
		return null;
	}

	@Override
	public void log(String s) {

	}

	@Override
	public void updateDebugButton() {

	}

	@Override
	public void trackPageView(String screenName) {
		AnalyticsTracker.getInstance(mContext).trackPageView(screenName);
	}

	@Override
	public void trackEvent(String category, String action, String label) {
		AnalyticsTracker.getInstance(mContext).trackEvent(category, action, label);
	}

	@Override
	public boolean isBigPhoneScreen() {
		
		// Either dimension over 900 pixels counts; for example, 720 by 1280 is big because the
		// height exceeds 900.
		return mContext.getResources().getDisplayMetrics().widthPixels > 900 || mContext.getResources().getDisplayMetrics().heightPixels > 900;
	}

	@Override
	public void showInputModal(final String title, final String butPos, final String butNeg, String defaultText, final Callback<Object> posCallback,
			Callback<Object> negCallback) {
	}

	@Override
	public byte[] getRemoteData(URL url) {
		Drawable d = null;
		Bitmap myBitmap = null;
		ByteArrayOutputStream pngBitmap = null;
		InputStream content = null;
		try {
			// Reads the URL content as a stream, decodes it to a drawable and re-encodes its
			// bitmap as PNG bytes. Any failure, including content that is not a BitmapDrawable, is
			// logged and gives null.
			content = (InputStream) url.getContent();
			d = Drawable.createFromStream(content, "src");
			myBitmap = ((BitmapDrawable) d).getBitmap();

			pngBitmap = new ByteArrayOutputStream();

			myBitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBitmap);
			return pngBitmap.toByteArray();
		} catch (Exception e) {
			LogUtil.e(e);
			return null;	
		} finally {
			// Cleanup shares one try, so it stops at the first step that throws, for example when
			// an earlier failure left content or the bitmap null.
			try{
				content.close();
				myBitmap.recycle();
				pngBitmap.close();
			} catch (Exception e){
			}
		}
		
	}

	@Override
	public void showFullAds() {
		
	}

	@Override
	public void getRemotePixmap(final String sUrl, final Callback<Pixmap> callback) {
		Thread t = new Thread() {
			
			@Override
			public void run() {
				// Lowers this download thread's priority so it competes less with the game's own
				// threads.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
				Bitmap bitmap = null;
				ByteArrayOutputStream outStream = null;
				HttpURLConnection ucon = null;
				InputStream imageStream = null;
				try {
					// The image is served through a redirect; follow it by hand.
					URL url = new URL(sUrl);
					ucon = (HttpURLConnection) url.openConnection();
					// Redirects are turned off so the Location header of the first response can be
					// read; a response without that header makes new URL(null) throw, and the
					// callback gets null.
					ucon.setInstanceFollowRedirects(false);
					URL secondURL = new URL(ucon.getHeaderField("Location"));
					imageStream = secondURL.openStream();
					bitmap = BitmapFactory.decodeStream(imageStream);
				
					// Initial capacity is two bytes per pixel; for example, 100 by 50 gives 10000.
					// When compress reports failure, the capacity grows by half, from 10000 to
					// 15000, and compression is retried.
					int bufferSize = bitmap.getWidth() * bitmap.getHeight() * 2;
					
					boolean finishedLoading = false;
					while (!finishedLoading) {
						try {
							outStream = new ByteArrayOutputStream(bufferSize);
							if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) {
								byte[] img = outStream.toByteArray();
								finishedLoading = true;
								Pixmap pixmap = new Pixmap(img, 0, img.length);
								// The callback runs on this background thread, not the libGDX
								// render thread, so any GL work with the Pixmap has to be moved to
								// the render thread.
								callback.onCallback(pixmap);	
								break;								
							} else {
								bufferSize = bufferSize * 3 / 2;
							}

						} catch (Exception e) {
							// A failure inside the loop reports null once and ends the loop. The
							// outer catch handles failures before the loop, such as a bad URL or
							// an image that decodes to a null bitmap.
							callback.onCallback(null);
							break;
						}
					}
					
				} catch (Exception e) {
					callback.onCallback(null);
				}
				finally {
					try{
						ucon.disconnect();
						imageStream.close();
						bitmap.recycle();
						outStream.close();
					} catch (Exception e){
					}
				}
		}};
		
		t.start();
	}

	@Override
	public void getSingleRemotePixmap(final String url, final Callback<Pixmap> callback) {
		// Same as getRemotePixmap but without the redirect step. On any failure, the callback gets
		// null.
		Thread t = new Thread() {
			
			@Override
			public void run() {
				Bitmap bitmap = null;
				ByteArrayOutputStream outStream = null;
				InputStream imageStream = null;
				try {
					URL imageUrl = new URL(url);
					imageStream = imageUrl.openStream();
					bitmap = BitmapFactory.decodeStream(imageStream);
					int bufferSize = bitmap.getWidth() * bitmap.getHeight() * 2;
					
					boolean finishedLoading = false;
					while (!finishedLoading) {
						outStream = new ByteArrayOutputStream(bufferSize);
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) {
							byte[] img = outStream.toByteArray();
							finishedLoading = true;
							Pixmap pixmap = new Pixmap(img, 0, img.length);
							callback.onCallback(pixmap);	
							break;								
						} else {
							bufferSize = bufferSize * 3 / 2;
						}
					}
				
					
				} catch (Exception e) {
					callback.onCallback(null);
				}
				finally {
					try{
						imageStream.close();
						bitmap.recycle();
						outStream.close();
					} catch (Exception e){
					}
				}
		}};
		t.start();
	}

	@Override
	public String encodeToSHA1(String text) {
		MessageDigest crypt;
		try {
			crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			// The text is hashed as UTF-8, and Tools.convertToHex turns the 20-byte digest into
			// text; null text or any other failure is logged and gives null.
			crypt.update(text.getBytes("UTF-8"));
			
			return Tools.convertToHex(crypt.digest());
		} catch (final Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	@Override
	public AchievementManager getAchievementManager() {
		return mAchievementManager;
	}

	@Override
	public void restorePurchase() throws Exception {
		// Restoring reuses the purchase flow, with the same UI-thread dispatch and the same
		// Exception when inAppHelper is null.
		this.requestPurchase();
		
	}

	@Override
	public boolean isFacebookAppInstalled() {
		
		PackageManager packageManager = mContext.getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Whether the app is installed depends on whether the package manager knows this
	        // package name; NameNotFoundException means it is not installed.
	        packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
		
		
	}

	@Override
	public void saveAchievement(AchievementManager.Achievement achievement) {
		// The manager's boolean result is discarded, and mAchievementManager must have been
		// assigned before this call.
		mAchievementManager.saveAchievement(achievement);
	}

	@Override
	public String parseDoubleAsString(double value) {
		return null;
	}

}
