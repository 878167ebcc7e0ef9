/*
 * Builds feed items from SAX events. startElement opens a new item on <item> and reads the
 * enclosure attributes, characters collects text only while an item is open, and endElement stores
 * the trimmed text in the matching field and appends the finished item to the list. The shared
 * mText buffer is cleared at every start and end tag, so a field gets only the text since the last
 * tag boundary. Tags outside any item, such as the channel's own title, are ignored. Unknown tags
 * inside an item go to two hooks, which subclasses override together with rssObject.
 */
package com.cyvivik.feedget.rssreader;

import android.text.Html;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler building the items of an RSS 2.0 feed, in document order. Tags are matched on their
 * qualified name ("content:encoded"). Subclasses create their own items with
 * {@link #rssObject()} and read the tags this handler does not know inside an item through
 * {@link #processUnhandledStartElementInItem} and {@link #processUnhandledEndElementInItem}.
 */
public class KTRssHandler extends DefaultHandler {

	private static final String TAG = "KTRssHandler";

	/**
	 * Static, so it is shared by every handler; it turns on the debug logs for unused tags, bad
	 * links and unreadable dates.
	 */
	public static boolean mDebugMode = false;

	// Tags read inside an item
	private static final String //
			TAG_ITEM = "item", //
			TAG_TITLE = "title", //
			TAG_LINK = "link", //
			TAG_DESCRIPTION = "description", //
			TAG_AUTHOR = "author", //
			TAG_CREATOR = "dc:creator", //
			TAG_CATEGORY = "category", //
			TAG_GUID = "guid", //
			TAG_COMMENTS = "comments", //
			TAG_PUB_DATE = "pubDate", //
			TAG_CONTENT_ENCODED = "content:encoded", //
			TAG_ENCLOSURE = "enclosure";

	/**
	 * RFC 822 date forms, with and without day name and seconds.
	 */
	private static final String[] DATE_PATTERNS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z" };

	/**
	 * Finished items, added when their </item> closes.
	 */
	private final List<KTRssItem> mItems = new ArrayList<KTRssItem>();
	/**
	 * Text of the current element, emptied at every tag boundary.
	 */
	private final StringBuilder mText = new StringBuilder();
	/**
	 * Item being filled; null outside <item>, and that null gates both characters and endElement.
	 */
	private KTRssItem mCurrentItem;

	/**
	 * @return the items read so far, in document order
	 */
	public List<KTRssItem> getItems() {
		// Returns the live list rather than a copy, so a second parse with the same handler
		// appends to it.
		return mItems;
	}

	/**
	 * @return a new empty item; subclasses return their own item class
	 */
	protected KTRssItem rssObject() {
		return new KTRssItem();
	}

	/**
	 * Called for a start tag inside an item that this handler does not read.
	 * 
	 * @param name
	 *            the qualified name, e.g. "media:thumbnail"
	 * @return true when the tag was used
	 */
	protected boolean processUnhandledStartElementInItem(KTRssItem rss, String uri, String localName, String name,
			Attributes atts) {
		return false;
	}

	/**
	 * Called for an end tag inside an item that this handler does not read.
	 * 
	 * @param currentText
	 *            the text read since the last start tag
	 */
	protected void processUnhandledEndElementInItem(KTRssItem rss, String currentText, String uri, String localName,
			String name) {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) {
		// Drops the text gathered before this tag, so a field never starts with text that came
		// before its own start tag.
		mText.setLength(0);
		if (TAG_ITEM.equals(name)) {
			// Each <item> gets a fresh object from rssObject, so a subclass receives its own item
			// class.
			mCurrentItem = rssObject();
		} else if (mCurrentItem != null) {
			if (TAG_ENCLOSURE.equals(name)) {
				KTRssMediaItem media = new KTRssMediaItem();
				// The url is set only when the attribute is present, because setUrl trims its
				// argument; type may stay null, and setLength turns a missing length into 0.
				if (atts.getValue("url") != null)
					media.setUrl(atts.getValue("url"));
				media.setType(atts.getValue("type"));
				media.setLength(atts.getValue("length"));
				// A second enclosure in the same item replaces the first one.
				mCurrentItem.setMedia(media);
			} else if (!isItemTag(name)) {
				boolean used = processUnhandledStartElementInItem(mCurrentItem, uri, localName, name, atts);
				if (mDebugMode && !used)
					Log.d(TAG, "Tag not used=[" + name + "]");
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside items is dropped, so channel-level elements never fill the buffer.
		if (mCurrentItem != null)
			mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (mCurrentItem == null)
			return;
		// Trim removes the surrounding whitespace and newlines, so "\n  My title\n" becomes "My
		// title".
		String text = mText.toString().trim();
		if (TAG_ITEM.equals(name)) {
			// An item without a readable pubDate is dated when it is read
			if (mCurrentItem.getDate() == null)
				mCurrentItem.setDate(new Date());
			// The item is added before mCurrentItem is nulled; after that, text and tags up to the
			// next <item> are ignored.
			mItems.add(mCurrentItem);
			mCurrentItem = null;
		} else if (TAG_TITLE.equals(name)) {
			mCurrentItem.setTitle(text);
		} else if (TAG_LINK.equals(name)) {
			// A missing, empty or malformed link is stored as null.
			mCurrentItem.setLink(toUrl(text));
		} else if (TAG_DESCRIPTION.equals(name)) {
			mCurrentItem.setArticlePreview(toPlainText(text));
		} else if (TAG_AUTHOR.equals(name) || (TAG_CREATOR.equals(name) && mCurrentItem.getAuthor() == null)) {
			mCurrentItem.setAuthor(text);
		} else if (TAG_CATEGORY.equals(name)) {
			// Only the first category is kept
			if (mCurrentItem.getCategory() == null)
				mCurrentItem.setCategory(text);
		} else if (TAG_GUID.equals(name)) {
			mCurrentItem.setGuid(text);
		} else if (TAG_COMMENTS.equals(name)) {
			mCurrentItem.setComments(text);
		} else if (TAG_PUB_DATE.equals(name)) {
			// An unreadable date is stored as null here, and the </item> branch then replaces it
			// with the reading time.
			mCurrentItem.setDate(toDate(text));
		} else if (TAG_CONTENT_ENCODED.equals(name)) {
			mCurrentItem.setContentEncoded(text);
		} else if (!TAG_ENCLOSURE.equals(name) && !TAG_CREATOR.equals(name)) {
			processUnhandledEndElementInItem(mCurrentItem, text, uri, localName, name);
		}
		// Clearing after each end tag keeps a child's value out of the text that its parent
		// gathers after it.
		mText.setLength(0);
	}

	private static boolean isItemTag(String name) {
		// This must list the same field tags that endElement reads; otherwise a tag would reach
		// one hook but not the other.
		return TAG_TITLE.equals(name) || TAG_LINK.equals(name) || TAG_DESCRIPTION.equals(name)
				|| TAG_AUTHOR.equals(name) || TAG_CREATOR.equals(name) || TAG_CATEGORY.equals(name)
				|| TAG_GUID.equals(name) || TAG_COMMENTS.equals(name) || TAG_PUB_DATE.equals(name)
				|| TAG_CONTENT_ENCODED.equals(name);
	}

	private static URL toUrl(String text) {
		try {
			// new URL throws on text without a protocol, so an empty link gives null.
			return new URL(text);
		} catch (MalformedURLException e) {
			if (mDebugMode)
				Log.d(TAG, "Malformed link=[" + text + "]");
			return null;
		}
	}

	/**
	 * Reads an RFC 822 date; returns null when no known form matches.
	 */
	private static Date toDate(String text) {
		// The forms are tried in order. A value with a day name and seconds matches the first
		// form; a value with neither fails the first three and matches the last.
		for (String pattern : DATE_PATTERNS) {
			try {
				// Locale.US lets English day and month names parse on any device language; a new
				// formatter is built for each try.
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		if (mDebugMode)
			Log.d(TAG, "Unreadable pubDate=[" + text + "]");
		return null;
	}

	/**
	 * Turns the HTML of a description into one line of plain text.
	 */
	private static String toPlainText(String html) {
		// Html.fromHtml strips tags and decodes entities. Embedded images come out as U+FFFC,
		// which becomes a space, and then every run of whitespace collapses to one space. For
		// example, "<p>A</p>\n<p>B &amp; C</p>" gives "A B & C".
		return Html.fromHtml(html).toString().replace('\uFFFC', ' ').replaceAll("\\s+", " ").trim();
	}
}
