/*
 * Holds one media of a feed item and turns the text attributes of its tag into typed values: the
 * URL into a java.net.URL and the length into a long. Each falls back to null or 0 when its text
 * cannot be read. getFormat derives the subtype from the MIME type.
 */
package com.cyvivik.feedget.rssreader;

import android.util.Log;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A media attached to a feed item, read from the attributes of an &lt;enclosure&gt; (url, type,
 * length), or built by a handler for other media tags.
 */
public class KTRssMediaItem implements Serializable {

	private static final long serialVersionUID = -4021694317734958150L;

	private static final String TAG = "KTRssMediaItem";

	public static boolean mDebugMode = false;

	private URL url;
	private String type;
	private long length;

	/**
	 * @return the media URL, or null when none was given or it could not be read as a URL
	 */
	public URL getUrl() {
		return url;
	}

	/**
	 * Sets the media URL; a text that is not a valid URL leaves it null.
	 */
	public void setUrl(String url) {
		try {
			// url must not be null: trim would throw a NullPointerException, which is not caught
			// here, so the handler checks for null before calling.
			this.url = new URL(url.trim());
		} catch (MalformedURLException e) {
			if (mDebugMode)
				Log.d(TAG, "Malformed media url=[" + url + "]");
			this.url = null;
		}
	}

	/**
	 * @return the MIME type, for example "audio/mpeg"
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the format part of the MIME type ("mpeg" for "audio/mpeg"), or null without type
	 */
	public String getFormat() {
		if (type == null)
			return null;
		int slash = type.indexOf('/');
		// "audio/mpeg" gives "mpeg"; a type without a slash is returned whole, so "mp3" gives
		// "mp3".
		return (slash >= 0) ? type.substring(slash + 1) : type;
	}

	/**
	 * @return the length in bytes, 0 when unknown
	 */
	public long getLength() {
		return length;
	}

	/**
	 * Sets the length from its text; a missing or non-numeric text gives 0.
	 */
	public void setLength(String length) {
		try {
			// Catching RuntimeException covers both NumberFormatException for "abc" and
			// NullPointerException for a missing attribute; " 1024 " gives 1024.
			this.length = Long.parseLong(length.trim());
		} catch (RuntimeException e) {
			this.length = 0;
		}
	}
}
