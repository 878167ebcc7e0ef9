/*
 * Parses a feed as KTRssReader does, but overrides the handler factory so that each parsed item is
 * created as a MyKTRssItem.
 */
package com.cyvivik.feedget.rssplayer.model;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssReader;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * KTRssReader whose items are MyKTRssItem, so that KTSyncService can store them.
 */
public class MyKTRssReader extends KTRssReader {

	public MyKTRssReader(InputSource aSource) throws KTRssReaderBadParameterException, ParserConfigurationException,
			SAXException {
		super(aSource);
	}

	@Override
	protected KTRssHandler parserHandler() {
		// The anonymous handler overrides only rssObject, the factory for each new item; all other
		// parsing stays KTRssHandler's.
		return new KTRssHandler() {
			@Override
			protected KTRssItem rssObject() {
				return new MyKTRssItem();
			}
		};
	}
}
