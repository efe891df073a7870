// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): not the vendor's code.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Local sign-in client: connect signs the player in at once, with no network and no account
 * picker, and tells the connection callbacks; disconnect signs out.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	private final Context mContext;
	private final List<Api> mApis;
	private final List<ConnectionCallbacks> mCallbacks;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mApis = builder.mApis;
		mCallbacks = builder.mCallbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (!mConnected) {
			mConnected = true;
			for (ConnectionCallbacks callbacks : mCallbacks) {
				callbacks.onConnected(null);
			}
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static final class Builder {

		private final Context mContext;
		private final List<Api> mApis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			mApis.add(api);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
