/*
 * Defines the content provider's authority, URI layout, MIME types and column names for the feeds,
 * items, medias and sources tables. Each nested class combines a column interface with
 * BaseColumns' _id and builds its CONTENT_URI by appending one path segment to the base URI. It
 * also offers helpers that build child URIs and read ids back by path position. Sort orders are
 * qualified with table names from KTRssPlayerDatabase.Tables, so the two files must keep the same
 * names.
 */
package com.cyvivik.feedget.rssplayer.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase.Tables;

public class KTRssPlayerContract {
	/**
	 * ContentResolver routes URIs by this authority, so the URIs built below reach only a provider
	 * registered under it.
	 */
	public static String CONTENT_AUTHORITY = "com.cyvivik.feedget.rssplayer.provider.ktrssplayerprovider";
	
	/**
	 * Static fields initialize in text order, so CONTENT_AUTHORITY is already set when this line
	 * and the nested CONTENT_URI fields run.
	 */
	protected static Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);
	
	/**
	 * Used as the MIME subtype prefix, giving for example
	 * "vnd.android.cursor.dir/vnd.rssplayer.feed" for a feed list.
	 */
	protected static String VENDOR_NAME = "vnd.rssplayer";
	
	protected static final String PATH_FEEDS = "feeds";
	protected static final String PATH_ITEMS = "items";
	protected static final String PATH_SOURCES = "sources";
	protected static final String PATH_MEDIAS = "medias";
	
	protected static Uri getBaseContentUri(){
		return BASE_CONTENT_URI;
	}
	
	/**
	 * These column interfaces are package-private; outside code reaches the names through the
	 * public nested classes that implement them.
	 */
	interface SourceColumns{
		String SOURCE_ID = "source_id";
		String SOURCE_NAME = "name";
		String SOURCE_URL = "source_url";
	}
	
	interface MediaColumns{
		String MEDIA_ITEM_ID = "media_item_id";
		String MEDIA_URL = "media_url";
		String MEDIA_LENGTH = "length";
		String MEDIA_TYPE = "type";
		String MEDIA_FORMAT = "format";
		
	}
	
	/**
	 * Database columns for Item 
	 *
	 */
	interface ItemColumns {
		String ITEM_ID = "item_id";
		String ITEM_TITLE = "title";
		String ITEM_ARTICLE_PREVIEW = "article_preview";
		String ITEM_AUTHOR = "author";
		String ITEM_CATEGORY = "category";
		String ITEM_CONTENT_ENCODED = "content_encoded";
		String ITEM_GUID = "guid";
		String ITEM_LINK = "link";
		String ITEM_COMMENTS = "comments";
		String ITEM_DATE = "date";
	}

	/**
	 * "order" is an SQL keyword, so statements naming this column need it quoted, as the CREATE
	 * TABLE in KTRssPlayerDatabase does.
	 */
	interface FeedColumns {
		String FEED_ID = "feed_id";
		String FEED_NAME = "name";
		String FEED_URL = "url";
		String FEED_TITLE = "title";
		String FEED_LAST_BUILD_DATE = "last_build_date";
		String FEED_LAST_UPDATE = "last_update";
		String FEED_ORDER = "order";
	}

	/**
	 * Path layout: feeds/{feedId}/items/{itemId}, so segment 0 is "feeds", 1 the feed id, 2
	 * "items" and 3 the item id.
	 */
	public static class Feeds implements FeedColumns, BaseColumns {
		public static final Uri CONTENT_URI = getBaseContentUri().buildUpon().appendPath(PATH_FEEDS).build();
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".feed";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME
				+ ".feed";

		/**
		 * Qualified with the table name, e.g. "feeds._id ASC", so it stays unambiguous when
		 * several joined tables have an _id column.
		 */
		public static final String DEFAULT_SORT = Tables.FEEDS + "." + Feeds._ID
				+ " ASC";

		public static Uri buildFeedUri(String feedId) {
			return CONTENT_URI.buildUpon().appendPath(feedId).build();
		}

		public static Uri buildItemDirUri(String feedId) {
			return CONTENT_URI.buildUpon().appendPath(feedId)
					.appendPath(PATH_ITEMS).build();
		}

		public static Uri buildFeedItemUri(String feedId, String itemId) {
			return CONTENT_URI.buildUpon().appendPath(feedId)
					.appendPath(PATH_ITEMS).appendPath(itemId).build();
		}

		/**
		 * For .../feeds/42/items/abc this returns "42"; a URI with fewer than two segments makes
		 * get(1) throw IndexOutOfBoundsException.
		 */
		public static String getFeedId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		/**
		 * Only URIs built by buildFeedItemUri have a fourth segment; for them this returns the
		 * item id.
		 */
		public static String getItemId(Uri uri) {
			return uri.getPathSegments().get(3);
		}
	}

	/**
	 * SOURCE_ID is declared here rather than in ItemColumns, and it names the source_id column of
	 * the items table.
	 */
	public static class Items implements ItemColumns, BaseColumns {
		public static final String SOURCE_ID = "source_id";
		public static final Uri CONTENT_URI = getBaseContentUri().buildUpon().appendPath(PATH_ITEMS).build();
		public static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".item";
		public static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME + ".item";
		public static final String DEFAULT_SORT = Tables.ITEMS + "." + Items._ID
				+ " ASC";

		/**
		 * appendPath encodes the value, so an id such as a GUID containing "/" stays a single path
		 * segment.
		 */
		public static Uri buildItemUri(String itemId) {
			return CONTENT_URI.buildUpon().appendPath(itemId).build();
		}
		
		public static Uri buildItemBaseIdUri(String itemId) {
			return CONTENT_URI.buildUpon().appendPath(itemId).build();
		}

		/**
		 * Builds items/{itemId}/feeds for the feeds that contain a given item.
		 */
		public static Uri buildFeedsDirUri(String itemId) {
			return CONTENT_URI.buildUpon().appendPath(itemId)
					.appendPath(PATH_FEEDS).build();
		}

		/**
		 * Reads the id from items/{id}; segment 0 is "items".
		 */
		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
	
	/**
	 * Media rows point to their item through media_item_id, which holds the item's derived item_id
	 * string.
	 */
	public static class Medias implements MediaColumns, BaseColumns {
		public static final Uri CONTENT_URI = getBaseContentUri().buildUpon().appendPath(PATH_MEDIAS).build();
		public static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".media";
		public static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME + ".media";
		public static final String DEFAULT_SORT = Tables.MEDIAS + "." + Medias._ID + " ASC";

		public static Uri buildMediaUri(String mediaId) {
			return CONTENT_URI.buildUpon().appendPath(mediaId).build();
		}

		public static String getMediaId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
	
	public static class Sources implements SourceColumns, BaseColumns {
		public static final Uri CONTENT_URI = getBaseContentUri().buildUpon().appendPath(PATH_SOURCES).build();
		public static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + VENDOR_NAME + ".source";
		public static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + VENDOR_NAME + ".source";
		public static final String DEFAULT_SORT = Tables.SOURCES + "." + Sources._ID + " ASC";

		public static Uri buildSourceUri(String sourceId) {
			return CONTENT_URI.buildUpon().appendPath(sourceId).build();
		}

		public static String getSourceId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

}
