/*
 * Extends the parsed feed item so it can be stored as one row of the items table. toContentValues
 * copies each field under its column name, and getId derives the item_id key: the GUID when
 * present, otherwise a hash of the link or, failing both, of the title.
 */
package com.cyvivik.feedget.rssplayer.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssreader.KTRssItem;

public class MyKTRssItem extends KTRssItem {

	public static final String TAG = "MyKTRssItem";
	public static boolean mDebugMode = KTSyncService.getDebugMode();
	private static final long serialVersionUID = 8554396918607776668L;
	
	/**
	 * Keys match KTRssPlayerContract.ItemColumns. The date is stored as epoch milliseconds, so
	 * getDate() must be non-null here.
	 */
	public ContentValues toContentValues(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("item_id", getId());
		contentValues.put("title", getTitle());
		contentValues.put("article_preview", getArticlePreview());
		contentValues.put("author", getAuthor());
		contentValues.put("category", getCategory());
		contentValues.put("content_encoded", getContentEncoded());
		contentValues.put("guid", getGuid());
		contentValues.put("comments", getComments());
		// A missing link is stored as SQL NULL rather than as a string.
		String link = (getLink() != null) ? getLink().toExternalForm() : null;
		contentValues.put("link", link);
		contentValues.put("date", getDate().getTime());
		return contentValues;
	}
	
	public String getId() {
		if (!TextUtils.isEmpty(this.getGuid()))
			return this.getGuid(); // id is guid
		else if (getLink() != null && !TextUtils.isEmpty(getLink().toString()))
			return String.valueOf(this.getLink().toString().hashCode()); //id is hashcode
		else 
			return String.valueOf(getTitle().hashCode());
	}
}
