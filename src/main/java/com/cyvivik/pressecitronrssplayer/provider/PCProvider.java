/*
 * Content provider that adds an images table and items-joined-with-images views to the inherited
 * feed provider. onCreate sets the inherited helper and matcher, which every other method reads.
 * getType, query and insert handle their own codes and pass all other codes to the superclass. The
 * three item routes are queried through buildExpandedSelection, then the caller's selection and
 * sort order are applied. Reads of images and images/<id> go through super.query, which uses
 * buildSimpleSelection. insert handles only the images route and returns a uri keyed by the
 * image's item id.
 */
package com.cyvivik.pressecitronrssplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerProvider;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;

import java.util.Arrays;

public class PCProvider extends KTRssPlayerProvider {

	private final static String TAG = "PC:PCProvider";
	public static boolean mDebugMode = false;

	/**
	 * These codes share one UriMatcher with the inherited routes, so they must differ from every
	 * code the base matcher registers.
	 */
	private final static int ITEMS_ID_IMAGES = 1000;
	private final static int ITEMS_WITH_IMAGES = 1001;
	private final static int ITEMS_ID_WITH_IMAGES = 1002;

	private final static int IMAGES = 2000;
	private final static int IMAGES_ID = 2001;

	protected static UriMatcher buildUriMatcher(String authority) {
		// the inherited routes always use the application's authority
		UriMatcher matcher =
				KTRssPlayerProvider.buildUriMatcher(PCContract.PC_CONTENT_AUTHORITY);

		if (mDebugMode) {
			Log.d(TAG, "authority=[" + authority + "]");
		}

		// "*" matches one segment of any text, so items/42/images gives ITEMS_ID_IMAGES.
		matcher.addURI(authority, "items/*/images", ITEMS_ID_IMAGES);

		matcher.addURI(authority, "items_with_images", ITEMS_WITH_IMAGES);

		matcher.addURI(authority, "items_with_images/*", ITEMS_ID_WITH_IMAGES);

		matcher.addURI(authority, "images", IMAGES);

		matcher.addURI(authority, "images/*", IMAGES_ID);

		return matcher;
	}

	@Override
	public boolean onCreate() {
		if (mDebugMode) {
			Log.w(TAG, "mDebugMode=[" + mDebugMode + "]");
			Log.d(TAG, "onCreate");
		}
		final Context context = getContext();

		// Must be set before any query or insert, which all open the database through this helper.
		mOpenHelper = new PCDatabase(context);

		sUriMatcher = buildUriMatcher(PCContract.PC_CONTENT_AUTHORITY);

		return true;
	}

	@Override
	public String getType(Uri uri) {
		final int match = sUriMatcher.match(uri);

		switch (match) {

		case ITEMS_ID_IMAGES:
			// A directory type, since one item can have several images.
			return PCContract.Images.CONTENT_TYPE;
		case ITEMS_WITH_IMAGES:
			return PCContract.PCItems.CONTENT_TYPE;
		case ITEMS_ID_WITH_IMAGES:
			return PCContract.PCItems.CONTENT_ITEM_TYPE;

		case IMAGES:
			return PCContract.Images.CONTENT_TYPE;
		case IMAGES_ID:
			return PCContract.Images.CONTENT_ITEM_TYPE;
		}

		// If matching URI not found, we call the superclass' implementation
		return super.getType(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (mDebugMode) {
			Log.d(TAG,
					"query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ", sortOrder="
							+ sortOrder + ")");
		}

		final int match = sUriMatcher.match(uri);

		// Only these three routes are queried here. IMAGES, IMAGES_ID and all other codes go to
		// the superclass query, which reaches buildSimpleSelection below.
		switch (match) {
		case ITEMS_ID_IMAGES: {
			// Reading only, so the readable database is enough.
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}
		case ITEMS_WITH_IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}
		case ITEMS_ID_WITH_IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			final KTSelectionBuilder builder = buildExpandedSelection(uri, match);
			return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		}

		}

		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mDebugMode) {
			Log.d(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
		}

		final int match = sUriMatcher.match(uri);
		if (mDebugMode) {
			Log.d(TAG, "insert(match=" + match + ")");
		}

		switch (match) {
		case IMAGES: {
			final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// insertOrThrow raises SQLException on failure instead of returning -1.
			db.insertOrThrow(PCDatabase.PCTables.IMAGES, null, values);
			// Several images of one item get the same uri, and querying it through IMAGES_ID
			// returns all of them.
			return PCContract.Images.buildImageUri(values.getAsString(PCContract.ImageColumns.IMAGE_ITEM_ID));
		}
		default:
			return super.insert(uri, values);
		}
	}

	@Override
	protected KTSelectionBuilder buildSimpleSelection(Uri uri) {
		final KTSelectionBuilder builder;
		// This override receives no code, so the uri is matched again.
		final int match = sUriMatcher.match(uri);

		switch (match) {

		case IMAGES: {
			// No filter: the whole images table.
			return new KTSelectionBuilder().table(PCDatabase.PCTables.IMAGES);
		}

		// images/<id> is the uri insert returns, built from image_item_id.
		case IMAGES_ID: {
			return new KTSelectionBuilder().table(PCDatabase.PCTables.IMAGES).where(
					PCContract.ImageColumns.IMAGE_ITEM_ID + "=?",
					PCContract.Images.getImageId(uri));
		}

		case ITEMS_ID_IMAGES: {
			builder = new KTSelectionBuilder();
			// The item id is taken from the uri by the inherited Items.getId.
			final String itemId = KTRssPlayerContract.Items.getId(uri);

			return builder.table(PCDatabase.PCTables.IMAGES).where(
					PCContract.ImageColumns.IMAGE_ITEM_ID + "=?",
					itemId);
		}

		default:
			return super.buildSimpleSelection(uri);
		}
	}

	@Override
	protected KTSelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final KTSelectionBuilder builder;
		switch (match) {

		case IMAGES: {
			return new KTSelectionBuilder().table(PCDatabase.PCTables.IMAGES);
		}

		// Same filter as the ITEMS_ID_IMAGES case in buildSimpleSelection.
		case ITEMS_ID_IMAGES: {
			builder = new KTSelectionBuilder();
			final String itemId = KTRssPlayerContract.Items.getId(uri);

			return builder.table(PCDatabase.PCTables.IMAGES).where(
					PCContract.ImageColumns.IMAGE_ITEM_ID + "=?",
					itemId);
		}

		case ITEMS_WITH_IMAGES: {
			builder = new KTSelectionBuilder();
			// With the LEFT OUTER JOIN, an item without images still gives one row, its image
			// columns null; grouping by items._id folds an item with three images into one row.
			return builder.table(PCDatabase.PCTables.ITEMS_JOIN_IMAGES)
					.groupBy(PCDatabase.PCTables.GROUP_BY_ITEM);
		}

		// The GROUP BY is kept out of the table clause, so the item id and a caller's selection
		// both go in the WHERE clause ahead of it, the id as a bound argument.
		case ITEMS_ID_WITH_IMAGES: {
			builder = new KTSelectionBuilder();
			final String itemId = KTRssPlayerContract.Items.getId(uri);

			// Bound as an argument, so the id is never pasted into the SQL text.
			return builder.table(PCDatabase.PCTables.ITEMS_JOIN_IMAGES)
					.where("items" + "." + "item_id" + "=?", itemId)
					.groupBy(PCDatabase.PCTables.GROUP_BY_ITEM);
		}
		default: {
			return super.buildExpandedSelection(uri, match);
		}
		}
	}
}
