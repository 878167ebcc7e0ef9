/*
 * Maps content uris to SQLite requests on the database opened through KTRssPlayerDatabase. Every
 * call matches the uri with the static UriMatcher built in onCreate, then builds a
 * KTSelectionBuilder. buildSimpleSelection picks one table and adds the ids taken from the uri as
 * bound WHERE arguments; buildExpandedSelection, used only by query, reads a feed's items through
 * the feeds_items left join. The caller's selection is ANDed after the uri's own clauses, so it
 * can narrow the rows but never widen them. Inserts use insertOrThrow, and applyBatch runs a batch
 * in one transaction.
 */
package com.cyvivik.feedget.rssplayer.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Feeds;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Items;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract.Medias;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase.FeedsItems;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerDatabase.Tables;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.feedget.rssplayer.util.KTSelectionBuilder;

import java.util.ArrayList;

/**
 * Provider of the feeds, their items and the item medias stored by KTSyncService.
 * 
 * Routes (feed ids are the feed_id column, item ids the item_id column):
 * <ul>
 * <li>feeds: query all, insert, delete all</li>
 * <li>feeds/&lt;feed_id&gt;: query, update</li>
 * <li>feeds/&lt;feed_id&gt;/items: the feed's items joined through feeds_items (query), insert of
 * a feeds_items link</li>
 * <li>feeds/&lt;feed_id&gt;/items/&lt;item_id&gt;: query and delete of the link</li>
 * <li>items: query, insert, update and delete with a selection</li>
 * <li>items/&lt;item_id&gt;: query, update, delete</li>
 * <li>medias: query, insert</li>
 * </ul>
 */
public class KTRssPlayerProvider extends ContentProvider {

	private static final String TAG = "KTRssPlayerProvider";

	/**
	 * Set from KTSyncService.getDebugMode() once, when the class is initialized.
	 */
	public static boolean mDebugMode = KTSyncService.getDebugMode();

	protected SQLiteOpenHelper mOpenHelper;

	/**
	 * Built in onCreate and shared by all instances of the provider.
	 */
	protected static UriMatcher sUriMatcher;

	/**
	 * Codes only need to be distinct within the matcher; the hundreds digit groups each top-level
	 * path.
	 */
	private static final int FEEDS = 100;
	private static final int FEEDS_ID = 101;
	private static final int FEEDS_ID_ITEMS = 102;
	private static final int FEEDS_ID_ITEMS_ID = 103;

	private static final int ITEMS = 200;
	private static final int ITEMS_ID = 201;

	private static final int MEDIAS = 300;

	/**
	 * Builds the matcher of the routes above for an authority.
	 */
	protected static UriMatcher buildUriMatcher(String authority) {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(authority, "feeds", FEEDS);
		// "*" matches one segment of any text, so ids need not be numeric; the patterns differ in
		// segment count, so feeds/7/items matches FEEDS_ID_ITEMS, not FEEDS_ID.
		matcher.addURI(authority, "feeds/*", FEEDS_ID);
		matcher.addURI(authority, "feeds/*/items", FEEDS_ID_ITEMS);
		matcher.addURI(authority, "feeds/*/items/*", FEEDS_ID_ITEMS_ID);

		matcher.addURI(authority, "items", ITEMS);
		matcher.addURI(authority, "items/*", ITEMS_ID);

		matcher.addURI(authority, "medias", MEDIAS);

		return matcher;
	}

	@Override
	public boolean onCreate() {
		if (mDebugMode)
			Log.d(TAG, "onCreate");

		mOpenHelper = new KTRssPlayerDatabase(getContext());
		// Built for CONTENT_AUTHORITY only; a uri of any other authority gets NO_MATCH and is
		// rejected.
		sUriMatcher = buildUriMatcher(KTRssPlayerContract.CONTENT_AUTHORITY);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case FEEDS:
			return Feeds.CONTENT_TYPE;
		case FEEDS_ID:
			return Feeds.CONTENT_ITEM_TYPE;
		case FEEDS_ID_ITEMS:
			return Items.CONTENT_TYPE;
		case FEEDS_ID_ITEMS_ID:
			return Items.CONTENT_ITEM_TYPE;
		case ITEMS:
			return Items.CONTENT_TYPE;
		case ITEMS_ID:
			return Items.CONTENT_ITEM_TYPE;
		case MEDIAS:
			return Medias.CONTENT_TYPE;
		default:
			// NO_MATCH lands here, as do paths outside the routes above.
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (mDebugMode)
			Log.d(TAG, "query(uri=" + uri + ")");

		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The match code picks the tables and id clauses; an unknown uri throws from
		// buildSimpleSelection.
		final KTSelectionBuilder builder = buildExpandedSelection(uri, sUriMatcher.match(uri));
		return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mDebugMode)
			Log.d(TAG, "insert(uri=" + uri + ", values=" + values + ")");

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case FEEDS: {
			db.insertOrThrow(Tables.FEEDS, null, values);
			// The uri returned is built from the feed id in values, so the inserted values must
			// contain it.
			return Feeds.buildFeedUri(values.getAsString(Feeds.FEED_ID));
		}
		case FEEDS_ID_ITEMS: {
			db.insertOrThrow(Tables.FEEDS_ITEMS, null, values);
			// The row stored holds only what values contains; the feed id from the uri is used
			// just for the uri returned.
			return Feeds.buildFeedItemUri(Feeds.getFeedId(uri), values.getAsString(FeedsItems.ITEM_ID));
		}
		case ITEMS: {
			db.insertOrThrow(Tables.ITEMS, null, values);
			return Items.buildItemUri(values.getAsString(Items.ITEM_ID));
		}
		case MEDIAS: {
			// Medias are the one route whose uri carries the SQLite row id returned by the insert.
			long rowId = db.insertOrThrow(Tables.MEDIAS, null, values);
			return Medias.buildMediaUri(String.valueOf(rowId));
		}
		default:
			// Inserts on feeds/<id>, items/<id> or a single link are not supported and throw here.
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (mDebugMode)
			Log.d(TAG, "update(uri=" + uri + ", values=" + values + ")");

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The uri's clause comes first and the caller's follows; for items/42 with selection x=?
		// and argument 1, the request is (item id clause) AND (x=?) with arguments 42 and 1.
		return buildSimpleSelection(uri).where(selection, selectionArgs).update(db, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (mDebugMode)
			Log.d(TAG, "delete(uri=" + uri + ")");

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
	}

	/**
	 * Applies the operations in one transaction: all of them or none.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The database opened here is the helper's shared one, so the insert, update and delete
		// calls made by super.applyBatch run inside this transaction.
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final ContentProviderResult[] results = super.applyBatch(operations);
			// Reached only when every operation succeeded; an exception skips it, and
			// endTransaction then rolls the whole batch back.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Selection on one table, for update and delete.
	 */
	protected KTSelectionBuilder buildSimpleSelection(Uri uri) {
		final KTSelectionBuilder builder = new KTSelectionBuilder();
		switch (sUriMatcher.match(uri)) {
		case FEEDS:
			return builder.table(Tables.FEEDS);
		case FEEDS_ID:
			return builder.table(Tables.FEEDS).where(Feeds.FEED_ID + "=?", Feeds.getFeedId(uri));
		case FEEDS_ID_ITEMS:
			// On feeds/<feed_id>/items, update and delete act on the link rows, not the items:
			// deleting it removes the feed's links and leaves the items.
			return builder.table(Tables.FEEDS_ITEMS).where(FeedsItems.FEED_ID + "=?", Feeds.getFeedId(uri));
		case FEEDS_ID_ITEMS_ID:
			// Both ids are required, so this reaches at most one link between a feed and an item.
			return builder.table(Tables.FEEDS_ITEMS).where(FeedsItems.FEED_ID + "=?", Feeds.getFeedId(uri))
					.where(FeedsItems.ITEM_ID + "=?", Feeds.getItemId(uri));
		case ITEMS:
			return builder.table(Tables.ITEMS);
		case ITEMS_ID:
			return builder.table(Tables.ITEMS).where(Items.ITEM_ID + "=?", Items.getId(uri));
		case MEDIAS:
			// Update and delete on medias act on every media row the caller's selection matches,
			// or all of them without one.
			return builder.table(Tables.MEDIAS);
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Selection for queries, joining the tables a route reads.
	 */
	protected KTSelectionBuilder buildExpandedSelection(Uri uri, int match) {
		final KTSelectionBuilder builder = new KTSelectionBuilder();
		switch (match) {
		// The WHERE names feeds_items explicitly because mapToTable affects only the projected
		// columns, not the selection.
		case FEEDS_ID_ITEMS:
			// A bare _id or item_id means the items table's
			return builder.table(Tables.FEEDS_ITEMS_LEFT_JOIN_ITEMS).mapToTable(Items._ID, Tables.ITEMS)
					.mapToTable(Items.ITEM_ID, Tables.ITEMS)
					.where(Tables.FEEDS_ITEMS + "." + FeedsItems.FEED_ID + "=?", Feeds.getFeedId(uri));
		case FEEDS_ID_ITEMS_ID:
			return builder.table(Tables.FEEDS_ITEMS_LEFT_JOIN_ITEMS).mapToTable(Items._ID, Tables.ITEMS)
					.mapToTable(Items.ITEM_ID, Tables.ITEMS)
					.where(Tables.FEEDS_ITEMS + "." + FeedsItems.FEED_ID + "=?", Feeds.getFeedId(uri))
					.where(Tables.FEEDS_ITEMS + "." + FeedsItems.ITEM_ID + "=?", Feeds.getItemId(uri));
		// Every other route is read from its single table, the same way update and delete see it.
		default:
			return buildSimpleSelection(uri);
		}
	}
}
