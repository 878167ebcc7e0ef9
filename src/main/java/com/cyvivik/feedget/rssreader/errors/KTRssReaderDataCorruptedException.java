/*
 * A checked exception that wraps the SAX or read failure of a feed parse, so callers catch one
 * type and can still reach the cause.
 */
package com.cyvivik.feedget.rssreader.errors;

/**
 * Thrown when the feed document cannot be read: malformed XML or an interrupted stream.
 */
public class KTRssReaderDataCorruptedException extends Exception {

	private static final long serialVersionUID = 6210957334283105524L;

	public KTRssReaderDataCorruptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
