/*
 * Applies ROT13 to ASCII letters only; Base64 digits, '+', '/' and '=' pass through unchanged.
 */
package com.cyvivik.feedget.utility;

/**
 * ROT13 of the ads protocol parameters, applied after KTBase64.
 */
public class KTRot13 {

	/**
	 * Shifts every ASCII letter by 13 places, keeping its case. Other characters are kept, so
	 * applying it twice gives the text back.
	 * @param text The text to shift
	 * @return The shifted text, "pTSlnKZ=" for "cGFyaXM="
	 */
	public static String rot13Encode(String text) {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 'a' && c <= 'z') {
				// 'p' is 15, and (15 + 13) % 26 = 2 gives 'c'; the modulo wraps the second half of
				// the alphabet back to the start.
				c = (char) ('a' + (c - 'a' + 13) % 26);
			} else if (c >= 'A' && c <= 'Z') {
				c = (char) ('A' + (c - 'A' + 13) % 26);
			}
			result.append(c);
		}
		return result.toString();
	}
}
