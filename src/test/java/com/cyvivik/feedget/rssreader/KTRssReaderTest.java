/*
 * Parses a two-item RSS document held in a string through PCRssReader and checks the fields the
 * sync relies on: order, dates, thumbnail, enclosure and text preview. A second test checks that
 * bad sources fail with the reader's own exception types, both at construction and during readAll.
 */
package com.cyvivik.feedget.rssreader;

import static org.junit.Assert.*;

import com.cyvivik.feedget.rssreader.errors.KTRssReaderBadParameterException;
import com.cyvivik.feedget.rssreader.errors.KTRssReaderDataCorruptedException;
import com.cyvivik.pressecitronrssplayer.model.PCRssItem;
import com.cyvivik.pressecitronrssplayer.model.PCRssReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KTRssReaderTest {

	/**
	 * Item B carries an enclosure, a thumbnail nested inside media:content, and a top-level
	 * media:thumbnail. Item A has only a nested one. The expectations below take the image from
	 * the top-level thumbnail only.
	 */
	private static final String FEED = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
			+ "<title>canal</title><item><title>B</title><guid>b</guid>"
			+ "<pubDate>Mon, 9 Dec 2024 14:00:00 +0100</pubDate>"
			+ "<description><![CDATA[<p>Un &amp; <b>deux</b></p>\n<p>trois</p>]]></description>"
			+ "<enclosure url=\"http://127.0.0.1:9/a.mp3\" type=\"audio/mpeg\" length=\"1234\"/>"
			+ "<media:content url=\"http://127.0.0.1:9/in.png\"><media:thumbnail url=\"http://127.0.0.1:9/in.png\"/></media:content>"
			+ "<media:thumbnail url=\"http://127.0.0.1:9/out.png\"/></item>"
			+ "<item><title>A</title><pubDate>8 Dec 2024 08:30 GMT</pubDate>"
			+ "<media:content url=\"http://127.0.0.1:9/in2.png\"><media:thumbnail url=\"http://127.0.0.1:9/in2.png\"/></media:content>"
			+ "</item></channel></rss>";

	/** The rules the sync rests on: order, dates, thumbnails, enclosure, plain-text preview. */
	@Test
	public void readsItemsAsTheSyncStoresThem() throws Exception {
		// Items come back in document order, B first.
		List<KTRssItem> items = new PCRssReader(new InputSource(new StringReader(FEED))).readAll();
		assertEquals(2, items.size());
		PCRssItem b = (PCRssItem) items.get(0);
		PCRssItem a = (PCRssItem) items.get(1);
		assertEquals("B", b.getTitle());
		assertEquals("A", a.getTitle());
		// The two pubDate forms differ: one has a weekday and a numeric offset, the other has no
		// weekday, no seconds and a zone name. Both must parse to exact epoch milliseconds.
		assertEquals(1733749200000L, b.getDate().getTime());
		assertEquals(1733646600000L, a.getDate().getTime());
		assertEquals("http://127.0.0.1:9/out.png", b.getPcImage().getUrl().toExternalForm());
		assertNull(a.getPcImage());
		KTRssMediaItem media = b.getMedia();
		assertEquals("http://127.0.0.1:9/a.mp3", media.getUrl().toExternalForm());
		assertEquals("audio/mpeg", media.getType());
		// The format is the part of the type after the slash.
		assertEquals("mpeg", media.getFormat());
		assertEquals(1234L, media.getLength());
		assertNull(a.getMedia());
		// The CDATA HTML becomes plain text: &amp; becomes &, tags are dropped, and the newline
		// between paragraphs becomes a single space.
		assertEquals("Un & deux trois", b.getArticlePreview());
	}

	/** A null source and an unreadable document fail with the reader's own exceptions. */
	@Test
	public void failsOnBadSources() throws Exception {
		try {
			// A null source must be rejected in the constructor, before any read.
			new PCRssReader(null);
			fail();
		} catch (KTRssReaderBadParameterException expected) {
		}
		// The first 200 characters cut the XML part way through, so parsing fails. The second
		// source throws on its first read.
		for (InputSource bad : new InputSource[] { new InputSource(new StringReader(FEED.substring(0, 200))),
				new InputSource(new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				}) }) {
			try {
				// A parse error and an IOException must both come out as
				// KTRssReaderDataCorruptedException.
				new PCRssReader(bad).readAll();
				fail();
			} catch (KTRssReaderDataCorruptedException expected) {
			}
		}
	}
}
