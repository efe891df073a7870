package com.lordalin.speed.utils;

import com.badlogic.gdx.Gdx;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs through libGDX's application log, or to the console while Gdx.app is not set.
 */
public class LogUtil {

	private static final String TAG = "Speed";

	public static void i(Object pMessage) {
		i(TAG, pMessage);
	}

	public static void i(String pTag, Object pMessage) {
		if (Gdx.app != null) {
			Gdx.app.log(pTag, String.valueOf(pMessage));
		} else {
			System.out.println(pTag + ": " + pMessage);
		}
	}

	public static void d(Object pMessage) {
		if (Gdx.app != null) {
			Gdx.app.debug(TAG, String.valueOf(pMessage));
		} else {
			System.out.println(TAG + ": " + pMessage);
		}
	}

	public static void e(Object pMessage) {
		String message = pMessage instanceof Throwable ? exceptionToString((Throwable) pMessage) : String.valueOf(pMessage);
		if (Gdx.app != null) {
			Gdx.app.error(TAG, message);
		} else {
			System.err.println(TAG + ": " + message);
		}
	}

	/**
	 * Marks a step of the flow so it stands out in the log.
	 */
	public static void remark(String pMessage) {
		i("***** " + pMessage + " *****");
	}

	public static String exceptionToString(Throwable pThrowable) {
		StringWriter sw = new StringWriter();
		pThrowable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static void logExceptionToString(Throwable pThrowable) {
		e(exceptionToString(pThrowable));
	}
}
