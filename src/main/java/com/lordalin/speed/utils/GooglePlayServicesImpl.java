package com.lordalin.speed.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.lordalin.speed.AndroidLauncher;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.interfaces.IGooglePlayServices;
import com.lordalin.speed.model.LoginInfo;
import com.lordalin.speed.model.Profile;

/**
 * Google account login: the player picks one of the device's Google accounts in Android's account
 * chooser, and its address becomes the login email.
 */
public class GooglePlayServicesImpl implements IGooglePlayServices {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private Activity mActivity;

	public GooglePlayServicesImpl(Activity pActivity) {
		mActivity = pActivity;
	}

	/**
	 * True when the device holds at least one Google account.
	 */
	@Override
	public boolean isAvailable() {
		return AccountManager.get(mActivity).getAccountsByType(GOOGLE_ACCOUNT_TYPE).length > 0;
	}

	/**
	 * Opens the account chooser. The choice comes back through the launcher's onActivityResult
	 * as REQUEST_GOOGLE_SERVICES, which calls processCallback.
	 */
	@Override
	public void start() {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { GOOGLE_ACCOUNT_TYPE }, false, null, null, null, null);
		mActivity.startActivityForResult(intent, AndroidLauncher.REQUEST_GOOGLE_SERVICES);
	}

	/**
	 * Hands the chosen account to LoginUtils, which logs in with it when the game resumes. A
	 * cancelled chooser hands null, so the login is treated as cancelled.
	 */
	public void processCallback(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			LoginInfo info = new LoginInfo();
			info.emailId = email;
			info.name = Tools.cutName(Tools.getEmailPrefix(email));
			info.gender = Gender.valueOf(Profile.getProfile().gender);
			info.login = true;
			LoginUtils.callbackInfo(info);
		} else {
			LoginUtils.callbackInfo(null);
		}
	}

}
