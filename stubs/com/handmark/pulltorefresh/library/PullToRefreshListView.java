/*
 * Stand-in for the outside library com.handmark.pulltorefresh.library, written
 * for this project: a pull-to-refresh ListView usable in a layout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh layout around a ListView of id android.R.id.list (so a
 * ListFragment finds it). The last row becoming visible calls
 * {@link OnLastItemVisibleListener#onLastItemVisible()}.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private boolean mLastItemShown;
	private int mLastTotal;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean lastShown = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Told once each time the last row comes into view, or the rows change under it
		if (lastShown && (!mLastItemShown || totalItemCount != mLastTotal)
				&& mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		mLastItemShown = lastShown;
		mLastTotal = totalItemCount;
	}

	/**
	 * Does nothing here; the library's list forwards scroll-state changes to an OnScrollListener
	 * set on the wrapper, which this stub cannot take.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
