/*
 * Base of the action bar items. A KTActionBarView creates or adopts an item through init, which
 * gives the item the bar and its context, and then asks for its view. The subclass's
 * createItemView makes that view once, lazily. onDrawableChanged shows mDrawableId in the view
 * when it is created and again on every later setDrawable.
 */
package com.cyvivik.feedget.actionbar;

import android.content.Context;
import android.view.View;

/**
 * An item of a {@link KTActionBarView}. Items are created by
 * {@link KTActionBarView#newActionBarItem(Class)}, then added with
 * {@link KTActionBarView#addItem(KTActionBarItem)}.
 */
public abstract class KTActionBarItem {

	/**
	 * Listener told of the clicks on the action bar: position -1 is the home
	 * logo, position n the n-th added item (from 0).
	 */
	public interface OnKTActionBarViewListener {
		void onKTActionBarItemClicked(int position);
	}

	protected Context mContext;
	protected KTActionBarView mActionBar;
	protected int mDrawableId;

	private View mItemView;

	/**
	 * Set the drawable shown by this item.
	 * @param drawableId The drawable resource id
	 * @return This item
	 */
	public KTActionBarItem setDrawable(int drawableId) {
		mDrawableId = drawableId;
		// Before the view exists only the id is kept; getItemView applies it when it makes the
		// view.
		if (mItemView != null) {
			onDrawableChanged(mItemView);
		}
		return this;
	}

	/**
	 * @return The view of this item, created on the first call
	 */
	public View getItemView() {
		if (mItemView == null) {
			mItemView = createItemView();
			onDrawableChanged(mItemView);
		}
		return mItemView;
	}

	void init(KTActionBarView actionBar) {
		mActionBar = actionBar;
		mContext = actionBar.getContext();
	}

	/**
	 * @return A new view for this item
	 */
	protected abstract View createItemView();

	/**
	 * Show the current drawable in the item view.
	 * @param itemView The view returned by {@link #createItemView()}
	 */
	protected abstract void onDrawableChanged(View itemView);
}
