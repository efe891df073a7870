/*
 * Decoding turns the JDK's unchecked IllegalArgumentException for malformed input into the checked
 * Base64DecoderException, keeping the JDK's message, so callers must handle it.
 */
package com.lordalin.speed.utils;

/**
 * Standard Base64, handed on to the JDK's.
 */
public class Base64 {

	public static String encode(byte[] pSource) {
		return java.util.Base64.getEncoder().encodeToString(pSource);
	}

	public static byte[] decode(String pEncoded) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(pEncoded);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
