/*
 * Exposes a cursor as ViewPager pages: the page count is the row count, and each page is built by
 * a subclass once the cursor is moved to its row. The cursor is replaced with swapCursor, which
 * leaves closing the old cursor to the caller, or with changeCursor, which closes it.
 */
package com.cyvivik.pressecitronrssplayer.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * PagerAdapter with one page per row of a cursor. Subclasses build the page of
 * a row in {@link #instantiateItem(Context, Cursor, ViewGroup, int)}, called
 * with the cursor moved to that row.
 */
public abstract class CursorPagerAdapter extends PagerAdapter {

	protected Context mContext;
	protected Cursor mCursor;

	public CursorPagerAdapter(Context context, Cursor c) {
		mContext = context;
		mCursor = c;
	}

	@Override
	public int getCount() {
		// A null or closed cursor counts as no pages, so the pager never reads a closed cursor.
		return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A position past the last row fails here instead of building a page from the wrong row.
		if (mCursor == null || !mCursor.moveToPosition(position)) {
			throw new IllegalStateException("Cannot move the cursor to position " + position);
		}
		return instantiateItem(mContext, mCursor, container, position);
	}

	/**
	 * Build the page of a row.
	 * @param cursor The cursor, moved to the row of the page
	 */
	public abstract Object instantiateItem(Context context, Cursor cursor, ViewGroup parent, int position);

	/**
	 * Use a new cursor, the old one is given back unclosed.
	 * @return The old cursor, or null when the new one is the same
	 */
	public Cursor swapCursor(Cursor newCursor) {
		if (newCursor == mCursor) {
			// Returning null here keeps changeCursor from closing the cursor it has just kept.
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = newCursor;
		notifyDataSetChanged();
		return oldCursor;
	}

	/**
	 * Use a new cursor and close the old one.
	 */
	public void changeCursor(Cursor cursor) {
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}
}
