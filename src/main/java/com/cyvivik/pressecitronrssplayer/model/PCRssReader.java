/*
 * Feed reader that parses with PCRssHandler, so the items it produces carry the thumbnail image;
 * the constructor only passes the source to the base reader.
 */
package com.cyvivik.pressecitronrssplayer.model;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PCRssReader extends KTRssReader {

	public PCRssReader(InputSource aSource) throws KTRssReaderBadParameterException, ParserConfigurationException,
			SAXException {
		super(aSource);
	}

	@Override
	protected KTRssHandler parserHandler() {
		// A new handler on each call, so its media:content flag starts false.
		return new PCRssHandler();
	}
}
