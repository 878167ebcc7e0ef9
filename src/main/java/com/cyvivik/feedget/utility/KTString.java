/*
 * Strips diacritics from text for the request parameters by decomposing it and dropping the
 * combining marks; letters that have no decomposition, such as 'ø', are kept.
 */
package com.cyvivik.feedget.utility;

import java.text.Normalizer;

/**
 * String helpers used to build the ads and stats request parameters.
 */
public class KTString {

	/**
	 * Removes the accents of a string: "Orange Réunion" gives "Orange Reunion".
	 * @param text The text to clean, may be null
	 * @return The text without its diacritical marks, or null for null
	 */
	public static String removeAccent(String text) {
		if (text == null) {
			return null;
		}
		// Decomposed form puts each accent in a combining mark of its own, which is then dropped.
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
