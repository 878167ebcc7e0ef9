/*
 * Builds feed items with an extra image taken from media:thumbnail tags. The item factory makes
 * every item a PCRssItem, and the start-element hook fills its image from each thumbnail's url
 * attribute. A per-instance flag, set by the media:content start tag and cleared by its end tag,
 * makes thumbnails inside a media:content element be skipped. Elements are matched by qualified
 * name, so the feed must use the literal "media:" prefix.
 */
package com.cyvivik.pressecitronrssplayer.model;

import android.util.Log;

import com.cyvivik.feedget.rssreader.KTRssHandler;
import com.cyvivik.feedget.rssreader.KTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;

import org.xml.sax.Attributes;

public class PCRssHandler extends KTRssHandler {

	// Tags definitions
	private static final String //
			TAG_PC_IMAGE = "media:thumbnail", //
			TAG_PC_MEDIA_CONTENT = "media:content", //
			TAG_URL = "url";

	// Constants definitions
	private static final String TAG = "PC:PCRssHandler";

	// Variables declarations
	private KTRssMediaItem media;
	private boolean mIsInMediaContent = false;

	/**
	 * Static, so one switch governs logging for every handler instance; it is false unless this
	 * line is edited.
	 */
	private static boolean mDebugMode = false;

	@Override
	protected KTRssItem rssObject() {
		// The cast in processUnhandledStartElementInItem throws ClassCastException for any item
		// that is not a PCRssItem.
		return new PCRssItem();
	}

	@Override
	protected boolean processUnhandledStartElementInItem(KTRssItem rss, String uri, String localName, String name,
			Attributes atts) {

		// name is the qualified name, so a feed that binds the same namespace to another prefix
		// never matches here.
		if (//
		name.equals(TAG_PC_MEDIA_CONTENT)) {
			mIsInMediaContent = true;
		} else if ( //
		name.equals(TAG_PC_IMAGE) //
				&& !mIsInMediaContent //
		) {
			// thumbnails nested in a media:content element are ignored
			media = new KTRssMediaItem();
			// A missing url attribute gives null; the media item is still attached, just with no
			// url set.
			String url = atts.getValue(TAG_URL);

			if (url != null) {
				media.setUrl(url);
			} else {
				if (mDebugMode) {
					Log.i(TAG, "Missing attribute url in source element");
				}
			}

			((PCRssItem) rss).setPcImage(media);
		}

		// Returns true for every element, handled or not.
		return true;

	}

	@Override
	protected void processUnhandledEndElementInItem(KTRssItem rss, String currentText, String uri, String localName,
			String name) {
		if (//
		name.equals(TAG_PC_MEDIA_CONTENT) //
		) {
			// Clearing the flag lets later thumbnails in the same item be taken again.
			mIsInMediaContent = false;
		}
	}
}
