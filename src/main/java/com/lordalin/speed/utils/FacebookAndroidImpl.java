package com.lordalin.speed.utils;

import android.app.Activity;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lordalin.speed.enums.Gender;
import com.lordalin.speed.interfaces.IFacebook;
import com.lordalin.speed.model.LoginInfo;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login through the Facebook SDK. After a login the user's id, name, gender and email go
 * to LoginUtils.callbackInfo, and the callback set with setCallback gets LOGGED_IN, LOGGED_OUT or
 * ERROR on the render thread.
 */
public class FacebookAndroidImpl implements IFacebook {

	/**
	 * The launcher passes every activity result to it.
	 */
	public CallbackManager callbackManager;

	private Activity mActivity;

	private Callback<Object> mCallback;

	public FacebookAndroidImpl(Activity pActivity, Bundle savedInstanceState) {
		mActivity = pActivity;
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void setCallback(Callback<Object> pCallback) {
		mCallback = pCallback;
	}

	/**
	 * Runs on the UI thread, as the SDK's login must. A cancelled login hands LoginUtils null and
	 * reports nothing; a failed one reports ERROR.
	 */
	@Override
	public void login() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult result) {
						getData(result.getAccessToken());
					}

					@Override
					public void onCancel() {
						LogUtil.i("Facebook login cancelled");
						LoginUtils.callbackInfo(null);
					}

					@Override
					public void onError(FacebookException error) {
						LogUtil.e("Facebook login error: " + error);
						LoginUtils.callbackInfo(null);
						notifyCallback(ERROR);
					}
				});
				LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
			}
		});
	}

	/**
	 * Reads the logged-in user and hands it to LoginUtils. On LOGGED_IN the screen runs doResume,
	 * which finishes the login that LoginUtils marked with loginAction when it started.
	 */
	private void getData(AccessToken pToken) {
		GraphRequest request = GraphRequest.newMeRequest(pToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object == null) {
					LoginUtils.callbackInfo(null);
					notifyCallback(ERROR);
					return;
				}
				LoginInfo info = new LoginInfo();
				info.facebookId = object.optString("id");
				info.name = object.optString("name");
				info.emailId = object.optString("email");
				info.gender = "female".equals(object.optString("gender")) ? Gender.FEMALE : Gender.MALE;
				info.login = true;
				LoginUtils.callbackInfo(info);
				notifyCallback(LOGGED_IN);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,gender");
		request.setParameters(parameters);
		request.executeAsync();
	}

	private void notifyCallback(final Integer pStatus) {
		if (mCallback != null) {
			final Callback<Object> callback = mCallback;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					callback.onCallback(pStatus);
				}
			});
		}
	}

	/**
	 * Hands LoginUtils a logged-out info and reports LOGGED_OUT.
	 */
	@Override
	public void logout() {
		LoginManager.getInstance().logOut();
		LoginUtils.callbackInfo(new LoginInfo());
		notifyCallback(LOGGED_OUT);
	}

	@Override
	public boolean isSessionValid() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Available once the SDK is initialized (the launcher does it in onCreate).
	 */
	@Override
	public boolean isAvailable() {
		return FacebookSdk.isInitialized();
	}

	// The game calls none of the members below: it has no wall posts, app requests, friend
	// lists or silent logins, so they do nothing.

	@Override
	public void setRequestCallback(Callback<Object> pCallback) {
	}

	@Override
	public void publishOnWall() {
	}

	@Override
	public void requestAccessToken(Callback<Object> pCallback) {
	}

	@Override
	public void openSession() {
	}

	@Override
	public void sendAppRequest(String pUserId, String pMessage) {
	}

	@Override
	public void sendAppRequest(String pMessage) {
	}

	@Override
	public void loadFriends(Callback<Object> pCallback) {
	}

	@Override
	public void loadInvitableFriends(Callback<Object> pCallback) {
	}

	@Override
	public void restore() {
	}

	@Override
	public void doLogin(String pId) {
	}

	@Override
	public void silentLogin() {
	}

}
