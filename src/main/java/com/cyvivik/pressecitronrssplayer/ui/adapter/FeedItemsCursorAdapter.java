/*
 * Pages a cursor of articles in a ViewPager, one FeedItemWebView per row, and keeps each live page
 * in mViews by position so changeSize can restyle them all. swapCursor sizes that array,
 * instantiateItem fills a slot and destroyItem empties it. swapCursor must therefore have been
 * given a non-null cursor before any page is built.
 */
package com.cyvivik.pressecitronrssplayer.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.pressecitronrssplayer.ui.widgets.FeedItemWebView;

public class FeedItemsCursorAdapter extends CursorPagerAdapter {

	private FeedItemWebView[] mViews;
	private int mTextSize;
	
	@SuppressWarnings("deprecation")
	public FeedItemsCursorAdapter(Context context, Cursor c, int newSize) {
		super(context, c);
		mTextSize = newSize;
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		FeedItemWebView[] views = mViews;
		mViews = null;
		if (newCursor != null) {
			// The pages shown stay in the pager, so they are kept to be resized and destroyed.
			mViews = new FeedItemWebView[Math.max(newCursor.getCount(), views != null ? views.length : 0)];
			if (views != null) {
				System.arraycopy(views, 0, mViews, 0, views.length);
			}
		}
		return super.swapCursor(newCursor);
	}

	@Override
	public Object instantiateItem(Context context, Cursor cursor, ViewGroup parent, int position) {

		// The page reads its row from mCursor, not from the cursor parameter, and takes the
		// adapter's current text size.
		FeedItemWebView v = new FeedItemWebView(mContext);
		v.loadAndDisplayFromCursor(mCursor);
		v.setTextSize(mTextSize);
		parent.addView(v);

		mViews[position] = v;

		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Emptying the slot keeps changeSize from reaching a destroyed WebView.
		mViews[position] = null;
		((FeedItemWebView) object).destroy();
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void changeSize(int newSize) {
		// Stored so pages built later start at the new size; live pages are restyled in place.
		mTextSize = newSize;
		
		FeedItemWebView v;
		int length = mViews.length;
		for (int i = 0; i < length; i++) {
			v = mViews[i];
			if (v != null) {
				v.changeSize(newSize);
			}
		}
	}
}
