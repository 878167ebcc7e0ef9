/*
 * Encodes text as standard Base64 of its UTF-8 bytes; in the ads protocol, KTRot13 is applied to
 * the result.
 */
package com.cyvivik.feedget.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding of the ads protocol parameters (the first step before KTRot13).
 */
public class KTBase64 {

	/**
	 * Encodes the UTF-8 bytes of a string in standard Base64, on one line with its padding.
	 * @param text The text to encode
	 * @return The Base64 form, "cGFyaXM=" for "paris"
	 */
	public static String encode(String text) {
		try {
			// NO_WRAP keeps the output on one line, so no newline ends up inside a request
			// parameter.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
	}
}
