/*
 * Sign-in states, each with a label. GOOGLE_PLAY_SERVICES reuses the email label, and LOGGED_OUT
 * and EMPTY have empty text.
 */
package com.lordalin.speed.enums;

import com.lordalin.speed.utils.Tools;

public enum LoginMode {
	FACEBOOK(Tools.getString("facebook")),
	GOOGLE_PLAY_SERVICES(Tools.getString("email")),
	EMAIL(Tools.getString("email")),
	GUEST(Tools.getString("guest")),
	LOGGED_OUT(""),
	EMPTY(""),
	;

	public String text;

	private LoginMode(String t){
		text = t;
	}

	
}
