/*
 * Accumulates a table name, an ANDed WHERE text, its bound arguments, optional column-to-table
 * mappings and a GROUP BY, then hands them to SQLiteDatabase query, update or delete. Arguments
 * are kept in the order the where calls added them, which matches the order of the ? marks in the
 * joined text. Each setter returns the builder so calls chain. Running a builder that never got a
 * table throws IllegalStateException.
 */
package com.cyvivik.feedget.rssplayer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.rssplayer.service.KTSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Builds the table, WHERE clause and arguments of a request step by step, then runs it as a
 * query, update or delete. Every where() is joined to the previous ones with AND, and its values
 * stay bound arguments.
 */
public class KTSelectionBuilder {

	private static final String TAG = "KTSelectionBuilder";

	/**
	 * Set from KTSyncService.getDebugMode() once, when the class is initialized.
	 */
	public static boolean mDebugMode = KTSyncService.getDebugMode();

	private String mTable;
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<String>();
	private final HashMap<String, String> mColumnTables = new HashMap<String, String>();
	private String mGroupBy;

	/**
	 * Sets the table, or the joined tables, of the request.
	 */
	public KTSelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * Adds a clause joined with AND; an empty selection adds nothing.
	 */
	public KTSelectionBuilder where(String selection, String... selectionArgs) {
		// TextUtils.isEmpty is true for null or "", so an absent caller selection adds neither a
		// clause nor its arguments, even when arguments are given.
		if (TextUtils.isEmpty(selection))
			return this;
		if (mSelection.length() > 0)
			mSelection.append(" AND ");
		// The parentheses keep an OR inside one clause from binding across the AND: where("a=? OR
		// b=?") then where("c=?") gives (a=? OR b=?) AND (c=?).
		mSelection.append('(').append(selection).append(')');
		if (selectionArgs != null)
			Collections.addAll(mSelectionArgs, selectionArgs);
		return this;
	}

	/**
	 * A column asked in a query projection under this bare name is read from the given table, for
	 * joins where several tables hold it.
	 */
	public KTSelectionBuilder mapToTable(String column, String table) {
		mColumnTables.put(column, table);
		return this;
	}

	/**
	 * Groups the rows of a query by these columns, after the WHERE clause.
	 */
	public KTSelectionBuilder groupBy(String groupBy) {
		mGroupBy = groupBy;
		return this;
	}

	/**
	 * Empty when no clause was added; SQLiteDatabase then puts no WHERE on the request, so every
	 * row of the table matches.
	 */
	public String getSelection() {
		return mSelection.toString();
	}

	public String[] getSelectionArgs() {
		// A new array on every call, in the order the arguments were added.
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}

	/**
	 * Runs the query; orderBy may end with a LIMIT clause.
	 */
	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		if (mTable == null)
			throw new IllegalStateException("Table not set");
		String[] mapped = null;
		if (columns != null) {
			mapped = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				String table = mColumnTables.get(columns[i]);
				// With mapToTable("_id", T), the column _id becomes "T._id AS _id", so the cursor
				// still names it _id; unmapped columns pass through unchanged.
				mapped[i] = (table == null) ? columns[i] : table + "." + columns[i] + " AS " + columns[i];
			}
		}
		if (mDebugMode)
			Log.d(TAG, "query(columns=" + Arrays.toString(mapped) + ") " + this);
		// HAVING is always null; groupBy applies only to queries.
		return db.query(mTable, mapped, getSelection(), getSelectionArgs(), mGroupBy, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		if (mTable == null)
			throw new IllegalStateException("Table not set");
		if (mDebugMode)
			Log.d(TAG, "update() " + this);
		// Column mappings and groupBy do not apply to update or delete; only the table, selection
		// and arguments are used.
		return db.update(mTable, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		if (mTable == null)
			throw new IllegalStateException("Table not set");
		if (mDebugMode)
			Log.d(TAG, "delete() " + this);
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	@Override
	public String toString() {
		return "KTSelectionBuilder[table=" + mTable + ", selection=" + getSelection() + ", selectionArgs="
				+ mSelectionArgs + "]";
	}
}
