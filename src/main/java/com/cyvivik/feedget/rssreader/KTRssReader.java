/*
 * Wraps one feed document and one SAX parser. The constructor checks the source and builds the
 * parser up front. readAll then runs a fresh handler from parserHandler over the document and
 * returns that handler's item list. Parse and read failures come out as
 * KTRssReaderDataCorruptedException, with the original exception as the cause.
 */
package com.cyvivik.feedget.rssreader;

import android.util.Log;

import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the items of an RSS 2.0 document with a SAX parser. Subclasses give their own handler
 * through {@link #parserHandler()} to build their own item class.
 */
public class KTRssReader {

	private static final String TAG = "KTRssReader";

	/**
	 * Static and shared by all readers; when on, readAll logs the item count.
	 */
	public static boolean mDebugMode = false;

	private final InputSource mSource;
	private final SAXParser mParser;

	/**
	 * @param aSource
	 *            the feed document
	 * @throws KTRssReaderBadParameterException
	 *             when aSource is null
	 * @throws ParserConfigurationException
	 *             when no SAX parser can be built
	 * @throws SAXException
	 *             when no SAX parser can be built
	 */
	public KTRssReader(InputSource aSource) throws KTRssReaderBadParameterException, ParserConfigurationException,
			SAXException {
		if (aSource == null)
			throw new KTRssReaderBadParameterException("The InputSource must not be null");
		mSource = aSource;
		// Building the parser here makes configuration errors surface at construction rather than
		// in readAll.
		mParser = SAXParserFactory.newInstance().newSAXParser();
	}

	/**
	 * @return the handler building the items; subclasses return their own
	 */
	protected KTRssHandler parserHandler() {
		return new KTRssHandler();
	}

	/**
	 * Parses the whole document.
	 * 
	 * @return the items in document order
	 * @throws KTRssReaderDataCorruptedException
	 *             when the document cannot be read or is not well-formed
	 */
	public List<KTRssItem> readAll() throws KTRssReaderDataCorruptedException {
		// A new handler on each call keeps the items of an earlier call out of the result.
		KTRssHandler handler = parserHandler();
		try {
			mParser.parse(mSource, handler);
		} catch (SAXException e) {
			// Items read before the error are dropped along with the handler.
			throw new KTRssReaderDataCorruptedException("Malformed feed", e);
		} catch (IOException e) {
			throw new KTRssReaderDataCorruptedException("Feed could not be read", e);
		}
		if (mDebugMode)
			Log.d(TAG, handler.getItems().size() + " items read");
		return handler.getItems();
	}
}
