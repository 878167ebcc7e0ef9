/*
 * Opens the SQLite file and creates the five tables on first use: feeds, items, the feeds_items
 * link table, medias and sources. When the version changes, onUpgrade drops them all and recreates
 * them, losing every row. Column names come from KTRssPlayerContract. Tables also holds join
 * expressions for use as FROM clauses, which link feeds_items to items and items to medias by the
 * item_id string rather than by _id. Raising DATABASE_VERSION is what makes a changed schema reach
 * databases already on a device.
 */
package com.cyvivik.feedget.rssplayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Items;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Medias;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;

/**
 * To upgrade the database: update the version of database if the data format
 * has change. upgrade the create table script & tables names. Then the database
 * on device will be delete & recreate
 * 
 * 
 */
public class KTRssPlayerDatabase extends SQLiteOpenHelper {

	/**
	 * Read once when the class loads; later changes to KTSyncService's flag are not seen here.
	 */
	public static boolean mDebugMode = KTSyncService.getDebugMode();
	protected static String TAG = "KTRssReaderDatabase";
	protected static String DATABASE_NAME = "rss_player.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored one is lower.
	 */
	protected static int DATABASE_VERSION = 1;

	protected static final String SQL_DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
	/**
	 * Statement terminator appended to each DROP in onUpgrade.
	 */
	protected static final String SQL_COMA = ";";

	/**
	 * Note:
	 * 
	 * - "items" is the items table - "item_id" is equal to GUID if GUID is
	 * filled, otherwise to a hashcode of the link or the title.
	 */
	protected static String SQL_CREATE_TABLE_ITEM = "CREATE TABLE " + Tables.ITEMS + " ( '"
			+ KTRssPlayerContract.Items._ID + "' INTEGER PRIMARY KEY NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_ID + "' CHAR(128) NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_TITLE + "' CHAR(256) NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_ARTICLE_PREVIEW + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_AUTHOR + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_CATEGORY + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_GUID + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_CONTENT_ENCODED + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_LINK + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_COMMENTS + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_DATE + "' INTEGER, "
			+ "'" + KTRssPlayerContract.Items.SOURCE_ID + "' INTEGER);";
	
	protected static String SQL_CREATE_TABLE_ITEM_UPGRADABLE = "CREATE TABLE " + Tables.ITEMS + " ( '"
			+ KTRssPlayerContract.Items._ID + "' INTEGER PRIMARY KEY NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_ID + "' CHAR(128) NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_TITLE + "' CHAR(256) NOT NULL, "
			+ "'" + KTRssPlayerContract.Items.ITEM_ARTICLE_PREVIEW + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_AUTHOR + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_CATEGORY + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_GUID + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_CONTENT_ENCODED + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_LINK + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_COMMENTS + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.ITEM_DATE + "' CHAR(256), "
			+ "'" + KTRssPlayerContract.Items.SOURCE_ID + "' INTEGER, ";

	/**
	 * Table names shared with the contract's DEFAULT_SORT strings; renaming one here requires the
	 * same change there.
	 */
	public interface Tables {
		static final String FEEDS = "feeds";
		static final String ITEMS = "items";
		static final String MEDIAS = "medias";
		static final String SOURCES = "sources";
		static final String FEEDS_ITEMS = "feeds_items";
		/**
		 * Keeps every feeds_items row even when no item or media matches, leaving those columns
		 * null. An item with several medias yields one row per media.
		 */
		static final String FEEDS_ITEMS_LEFT_JOIN_ITEMS = "feeds_items"
				+ " LEFT JOIN " + ITEMS + " ON " + FEEDS_ITEMS + "."
				+ FeedsItems.ITEM_ID + "=" + ITEMS + "." + Items.ITEM_ID
				+ " LEFT " + " JOIN " + MEDIAS + " ON " + ITEMS + "."
				+ Items.ITEM_ID + "=" + MEDIAS + "." + Medias.MEDIA_ITEM_ID;

		/**
		 * In SQLite, LEFT OUTER JOIN and LEFT JOIN mean the same, so this produces the same rows
		 * as FEEDS_ITEMS_LEFT_JOIN_ITEMS.
		 */
		static final String FEEDS_ITEMS_JOIN_ITEMS_JOIN_MEDIA = "feeds_items"
				+ " LEFT OUTER JOIN " + ITEMS + " ON " + FEEDS_ITEMS + "."
				+ FeedsItems.ITEM_ID + "=" + ITEMS + "." + Items.ITEM_ID
				+ " LEFT " + " JOIN " + MEDIAS + " ON " + ITEMS + "."
				+ Items.ITEM_ID + "=" + MEDIAS + "." + Medias.MEDIA_ITEM_ID;

		/**
		 * Lists each item with its medias; items without media keep null media columns.
		 */
		static final String ITEMS_JOIN_MEDIAS_SOURCES = ITEMS
				+ "  LEFT OUTER JOIN " + MEDIAS + " ON " + ITEMS + "."
				+ Items.ITEM_ID + "=" + MEDIAS + "." + Medias.MEDIA_ITEM_ID;

	}

	/**
	 * Link table columns: a feed and an item are related once per feeds_items row, so one item may
	 * belong to many feeds.
	 */
	public interface FeedsItems {
		String FEED_ID = "feed_id";
		String ITEM_ID = "item_id";
	}

	/**
	 * Uses the default file name and DATABASE_VERSION.
	 */
	public KTRssPlayerDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a subclass open a different file name or version with the same schema and upgrade
	 * logic.
	 */
	protected KTRssPlayerDatabase(Context context, String databaseName,
			int version) {
		super(context, databaseName, null, version);
	}

	/**
	 * Called by SQLiteOpenHelper only when the file has no schema yet. The tables declare no
	 * foreign keys, so their creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mDebugMode)
			Log.d(TAG, "onCreate");
		
		// FEEDS
		String SQL_CREATE_TABLE_FEEDS = "CREATE TABLE " + Tables.FEEDS + " ( '"
				+ KTRssPlayerContract.Feeds._ID + "' INTEGER PRIMARY KEY NOT NULL, "
				+ "'" + KTRssPlayerContract.Feeds.FEED_ID + "' INTEGER , "
				+ "'" + KTRssPlayerContract.Feeds.FEED_NAME + "' CHAR(64) , "
				+ "'" + KTRssPlayerContract.Feeds.FEED_URL + "' CHAR(64) NOT NULL, "
				+ "'" + KTRssPlayerContract.Feeds.FEED_TITLE + "' CHAR(64) , "
				+ "'" + KTRssPlayerContract.Feeds.FEED_LAST_BUILD_DATE + "' CHAR(32) , "
				+ "'" + KTRssPlayerContract.Feeds.FEED_LAST_UPDATE + "' CHAR(32) , "
				+ "'" + KTRssPlayerContract.Feeds.FEED_ORDER + "' INTEGER);";
		db.execSQL(SQL_CREATE_TABLE_FEEDS);
		
		db.execSQL(SQL_CREATE_TABLE_ITEM);
		
		// FEEDS_ITEMS
		String SQL_CREATE_TABLE_FEEDS_ITEMS = "CREATE TABLE " + Tables.FEEDS_ITEMS + " ( '"
				+ "_id" + "' INTEGER PRIMARY KEY NOT NULL, "
				+ "'" + FeedsItems.FEED_ID + "' INTEGER NOT NULL, "
				+ "'" + FeedsItems.ITEM_ID + "' CHAR(128) NOT NULL);";
		db.execSQL(SQL_CREATE_TABLE_FEEDS_ITEMS);
		
		// MEDIAS
		String SQL_CREATE_TABLE_MEDIAS = "CREATE TABLE " + Tables.MEDIAS + " ( '" + "_id"
				+ "' INTEGER PRIMARY KEY NOT NULL, "
				+ "'" + KTRssPlayerContract.Medias.MEDIA_ITEM_ID + "' CHAR(128) , "
				+ "'" + KTRssPlayerContract.Medias.MEDIA_URL + "' CHAR(256), "
				+ "'" + KTRssPlayerContract.Medias.MEDIA_LENGTH + "' INTEGER, "
				+ "'" + KTRssPlayerContract.Medias.MEDIA_TYPE + "' CHAR(256), "
				+ "'" + KTRssPlayerContract.Medias.MEDIA_FORMAT + "' CHAR(256));";
		db.execSQL(SQL_CREATE_TABLE_MEDIAS);
		
		// SOURCES
		String SQL_CREATE_TABLE_SOURCES = "CREATE TABLE " + Tables.SOURCES + " ( '" + "_id"
				+ "' INTEGER PRIMARY KEY NOT NULL, "
				+ "'" + KTRssPlayerContract.Sources.SOURCE_ID + "' INTEGER , "
				+ "'" + KTRssPlayerContract.Sources.SOURCE_URL + "' CHAR(256), "
				+ "'" + KTRssPlayerContract.Sources.SOURCE_NAME + "' CHAR(256));";
		db.execSQL(SQL_CREATE_TABLE_SOURCES);
	}

	/**
	 * During this callback db.getVersion() still returns oldVersion, because the helper records
	 * newVersion only after onUpgrade returns. So when the helper calls this, the
	 * drop-and-recreate branch runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mDebugMode)
			Log.d(TAG, "onUpgrade()-Database version : i=" + oldVersion + "-j=" + newVersion);
		
		if ( db.getVersion() == newVersion ){
			Log.w(TAG, "Database version is the last");
		}
		else{
			Log.w(TAG, "Database version is old, need to upgrade");

			// IF EXISTS keeps a missing table from raising an error. Every table is dropped, so
			// all feeds, items and medias are lost.
			db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.FEEDS + SQL_COMA);
			db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.ITEMS + SQL_COMA);
			db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.FEEDS_ITEMS + SQL_COMA);
			db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.MEDIAS + SQL_COMA);
			db.execSQL(SQL_DROP_TABLE_IF_EXISTS + Tables.SOURCES + SQL_COMA);
			
			// Rebuilds the tables with the current schema in the same upgrade transaction the
			// helper opened.
			onCreate(db);
		}
	}
	
	/**
	 * super.onOpen runs first; the rest only logs and changes no data.
	 */
	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		
		if (mDebugMode)
			Log.d(TAG, "onOpen()-Database version : "+db.getVersion());
		
		if (mDebugMode)
			Log.d(TAG, "Clean database for tests");
	}
}
