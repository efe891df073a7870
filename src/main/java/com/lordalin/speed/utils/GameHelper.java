package com.lordalin.speed.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in helper around a GoogleApiClient. With connectOnStart it signs in on every
 * start, giving up after maxAutoSignInAttempts starts in a row without a sign-in; the player can
 * sign in and out at any time. The listener hears of each sign-in, and of a start that gave up.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

	/**
	 * Client flag: build the client for the Play Games API.
	 */
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private Activity mActivity;

	private int mRequestedClients;

	private GoogleApiClient mGoogleApiClient;

	private GameHelperListener mListener;

	private boolean mConnectOnStart = true;

	private int mMaxAutoSignInAttempts = 3;

	/**
	 * Automatic sign-ins tried since the last successful one.
	 */
	private int mAutoSignInAttempts = 0;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	/**
	 * Sign-in here never fails with an error to show, so there is no dialog to turn on or off.
	 */
	public void setShowErrorDialogs(boolean show) {
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	/**
	 * Builds the client. Call once, before onStart.
	 */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);
		builder.addConnectionCallbacks(this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) {
			builder.addApi(Games.API);
		}
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onStart(Activity act) {
		if (!mConnectOnStart) {
			return;
		}
		if (mAutoSignInAttempts < mMaxAutoSignInAttempts) {
			mAutoSignInAttempts++;
			mGoogleApiClient.connect();
		} else {
			notifyListener(false);
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	/**
	 * Sign-in starts no activity here, so no activity result is the helper's.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	/**
	 * Signs in at the player's request (and from then on on every start). Already signed in, it
	 * only tells the listener so.
	 */
	public void beginUserInitiatedSignIn() {
		mConnectOnStart = true;
		if (mGoogleApiClient.isConnected()) {
			notifyListener(true);
		} else {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Signs out; later starts no longer sign in on their own.
	 */
	public void signOut() {
		mConnectOnStart = false;
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mAutoSignInAttempts = 0;
		notifyListener(true);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	private void notifyListener(boolean success) {
		if (success) {
			mListener.onSignInSucceeded();
		} else {
			mListener.onSignInFailed();
		}
	}

}
