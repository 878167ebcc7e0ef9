/*
 * Formats a date as text with a caller-given pattern, always using US English day and month names
 * so the result does not change with the device language.
 */
package com.cyvivik.feedget.rssplayer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers of the RSS player.
 */
public class StringUtils {

	/**
	 * Formats a date with a SimpleDateFormat pattern, in English so that stored values do not
	 * depend on the device language.
	 */
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
