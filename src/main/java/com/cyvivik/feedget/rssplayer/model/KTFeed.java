/*
 * Holds one feed of the feed list and maps it to and from a row of the feeds table through the
 * columns feed_id, name and url. items, loaded and lastUpdate are set by callers and are not part
 * of the row.
 */
package com.cyvivik.feedget.rssplayer.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvivik.feedget.rssreader.KTRssItem;

import java.util.Date;
import java.util.List;

/**
 * A feed of the feed list: its id (the feed_id column), name and source URL, and the items read
 * at its last sync.
 */
public class KTFeed {

	private int id;
	private String name;
	private String sourceURL;
	private List<KTRssItem> items;
	private boolean loaded;
	private Date lastUpdate;

	public KTFeed() {
	}

	/**
	 * Reads the current row of a cursor on the feeds table.
	 */
	public KTFeed(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
		// its projection must include all three.
		id = cursor.getInt(cursor.getColumnIndexOrThrow("feed_id"));
		name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		sourceURL = cursor.getString(cursor.getColumnIndexOrThrow("url"));
	}

	/**
	 * @return the row for the feeds table
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// These are the same three columns the cursor constructor reads, so a feed written and
		// read back keeps its id, name and source URL.
		values.put("feed_id", id);
		values.put("name", name);
		values.put("url", sourceURL);
		return values;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceURL() {
		return sourceURL;
	}

	public void setSourceURL(String sourceURL) {
		this.sourceURL = sourceURL;
	}

	public void setItems(List<KTRssItem> items) {
		this.items = items;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
