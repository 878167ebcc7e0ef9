package com.cyvivik.pressecitronrssplayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase;

public class PCDatabase extends KTRssPlayerDatabase {

	/**
	 * DATABASE_VERSION must be updated every time anything changes in the db
	 * schema.
	 */
	static {
		// These fields are inherited statics and must be set before the constructor passes them to
		// the superclass.
		TAG = "PC:PCDatabase";
		DATABASE_NAME = "pressecitron.db";
		DATABASE_VERSION = 1;
	}

	/**
	 * String.replace substitutes every occurrence, so this text must not appear anywhere else in
	 * the SQL.
	 */
	public static final String PARAM_ITEM_ID_FOR_REQUEST = "&ITEM_ID&";

	public static boolean mDebugMode = false;

	public PCDatabase(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mDebugMode) {
			Log.d(TAG, "onCreate");
		}

		super.onCreate(db);

		// image_item_id is not unique, so one item can have several image rows.
		String sqlCreateTableImages = "CREATE TABLE " + PCTables.IMAGES + " ( "
				+

				"'" + BaseColumns._ID + "' INTEGER PRIMARY KEY NOT NULL, "
				+

				"'" + PCContract.ImageColumns.IMAGE_ITEM_ID + "' CHAR(128) , "
				+

				"'" + PCContract.ImageColumns.IMAGE_URL + "' CHAR(256)" +

				");";

		db.execSQL(sqlCreateTableImages);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mDebugMode) {
			Log.d(TAG, "onUpgrade()" + "-i=[" + oldVersion + "]" + "-j=[" + newVersion + "]");
		}

		// Any version change discards every stored image.
		db.execSQL("DROP TABLE IF EXISTS " + PCTables.IMAGES);

		super.onUpgrade(db, oldVersion, newVersion);
	}

	interface PCTables {

		String IMAGES = "images";

		// items joined with their images, one row per item once grouped by GROUP_BY_ITEM, which a
		// query passes apart so that its selection goes ahead of the GROUP BY

		String ITEMS_JOIN_IMAGES = "items" + " LEFT OUTER JOIN  ( SELECT * FROM "
				+ IMAGES + " ORDER BY " +
				BaseColumns._ID + " DESC )  ON " + "items" + "." +
				"item_id" + "=" +
				PCContract.ImageColumns.IMAGE_ITEM_ID;

		String GROUP_BY_ITEM = "items" + "." + BaseColumns._ID;

		// same join restricted to one item, whose id replaces PARAM_ITEM_ID_FOR_REQUEST
		String ITEM_ID_JOIN_IMAGES_BEGIN = "items" + " LEFT OUTER JOIN  ( SELECT * FROM "
				+ IMAGES + " ORDER BY " +
				BaseColumns._ID + " DESC )  ON " + "items" + "." +
				"item_id" + "=" +
				PCContract.ImageColumns.IMAGE_ITEM_ID
				+ " WHERE "
				+
				"items" + "." + "item_id" + " = " + PARAM_ITEM_ID_FOR_REQUEST
				+ " GROUP BY " + "items" + "." + BaseColumns._ID;
	}
}
