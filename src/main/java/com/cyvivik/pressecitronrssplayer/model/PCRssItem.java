/*
 * Feed item that adds one image field, pcImage, which the handler fills from a media:thumbnail tag
 * outside media:content.
 */
package com.cyvivik.pressecitronrssplayer.model;

import com.cyvivik.feedget.rssplayer.model.MyKTRssItem;
import com.cyvivik.feedget.rssreader.KTRssMediaItem;

public class PCRssItem extends MyKTRssItem {

	/**
	 * Changing this value makes earlier serialized forms of the item unreadable.
	 */
	private static final long serialVersionUID = 5918287495075708432L;

	public final static String TAG = "PC:PCRssItem";

	public static boolean mDebugMode = false;

	/**
	 * Stays null when the item had no qualifying thumbnail.
	 */
	private KTRssMediaItem pcImage;

	public KTRssMediaItem getPcImage() {
		return pcImage;
	}

	public void setPcImage(KTRssMediaItem pcImage) {
		this.pcImage = pcImage;
	}

}
