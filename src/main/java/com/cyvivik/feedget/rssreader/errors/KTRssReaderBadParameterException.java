/*
 * A checked exception carrying only a message; among the classes in view, only the reader's
 * null-source check throws it.
 */
package com.cyvivik.feedget.rssreader.errors;

/**
 * Thrown when a KTRssReader is built with a missing or unusable parameter.
 */
public class KTRssReaderBadParameterException extends Exception {

	private static final long serialVersionUID = -3371462480593427121L;

	public KTRssReaderBadParameterException(String message) {
		super(message);
	}
}
