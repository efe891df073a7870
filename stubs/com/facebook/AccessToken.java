// Stand-in for the Facebook SDK (com.facebook.AccessToken): not the vendor's code.
package com.facebook;

/**
 * The token of the logged-in user; the current one is null while logged out.
 */
public final class AccessToken {

	private static volatile AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;

	public AccessToken(String token, String userId) {
		mToken = token;
		mUserId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		sCurrent = accessToken;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}
