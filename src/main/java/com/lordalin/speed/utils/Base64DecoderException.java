package com.lordalin.speed.utils;

/**
 * Thrown when a string is not valid Base64.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String pMessage) {
		super(pMessage);
	}
}
