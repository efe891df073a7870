// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): not the vendor's code.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Login on this machine: logging in always succeeds at once for one local test user, with no
 * Facebook app, no dialog and no network; logging out drops the current token.
 */
public class LoginManager {

	private static final String LOCAL_USER_ID = "100000000000001";

	private static LoginManager sInstance;

	private FacebookCallback<LoginResult> mCallback;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	/**
	 * The callback replaces any earlier one.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccessToken token = new AccessToken("local-" + LOCAL_USER_ID, LOCAL_USER_ID);
		AccessToken.setCurrentAccessToken(token);
		if (mCallback != null) {
			mCallback.onSuccess(new LoginResult(token));
		}
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
