// Stand-in for the Facebook SDK (com.facebook.GraphRequest): not the vendor's code.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request, answered on this machine: the stand-in login always logs in one local test
 * user, and this returns that user's fields (id, name, email, gender) without any network.
 */
public class GraphRequest {

	/**
	 * Called with the user object (null if it could not be made).
	 */
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Answers at once, on the calling thread.
	 */
	public void executeAsync() {
		JSONObject me = null;
		try {
			me = new JSONObject();
			me.put("id", mAccessToken.getUserId());
			me.put("name", "Facebook Test User");
			me.put("email", "test_" + mAccessToken.getUserId() + "@facebook.example");
			me.put("gender", "male");
		} catch (JSONException e) {
			me = null;
		}
		mCallback.onCompleted(me, new GraphResponse());
	}
}
