/*
 * Lays out a horizontal bar of image buttons and turns their clicks into positions for one
 * listener. The constructor reads the home logo and its click setting from the XML attributes,
 * then adds the logo and a stretching spacer. addItem appends each item's view after them and ties
 * it to an ItemClickListener that holds its position. Every click goes through
 * ItemClickListener.onClick, which forwards that fixed position to whatever listener is set at
 * click time.
 */
package com.cyvivik.feedget.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal action bar: the home logo (attribute homeDrawable) on the left,
 * then the added items on the right. A click on the logo reports position -1
 * (only when homeClickEnabled, true by default), a click on the n-th added
 * item reports position n.
 */
public class KTActionBarView extends LinearLayout {

	private static final String TAG = "KTActionBarView";
	private static final boolean mDebugMode = false;

	private final ArrayList<KTActionBarItem> mItems = new ArrayList<KTActionBarItem>();
	private KTActionBarItem.OnKTActionBarViewListener mListener;
	private ImageButton mHomeView;

	public KTActionBarView(Context context) {
		this(context, null);
	}

	public KTActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KTActionBarView);
		Drawable homeDrawable = a.getDrawable(R.styleable.KTActionBarView_homeDrawable);
		boolean homeClickEnabled = a.getBoolean(R.styleable.KTActionBarView_homeClickEnabled, true);
		a.recycle();

		mHomeView = new ImageButton(context);
		// A null background removes the button frame, so only the logo image shows.
		mHomeView.setBackgroundDrawable(null);
		mHomeView.setImageDrawable(homeDrawable);
		// A disabled logo ignores touches and gets no listener, so position -1 is never reported.
		mHomeView.setEnabled(homeClickEnabled);
		if (homeClickEnabled) {
			mHomeView.setOnClickListener(new ItemClickListener(-1));
		}
		addView(mHomeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Takes the free width, so the items stand on the right
		addView(new View(context), new LayoutParams(0, 1, 1f));
	}

	/**
	 * Set the listener told of the logo and item clicks.
	 */
	public void setOnKTActionBarViewListener(KTActionBarItem.OnKTActionBarViewListener listener) {
		mListener = listener;
	}

	/**
	 * Create an item of the given class, to add with {@link #addItem(KTActionBarItem)}.
	 * @param klass The item class, with a public no-argument constructor
	 * @return The new item
	 */
	public <T extends KTActionBarItem> T newActionBarItem(Class<T> klass) {
		try {
			T item = klass.newInstance();
			item.init(this);
			return item;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create the action bar item " + klass, e);
		}
	}

	/**
	 * Add an item after the ones already added; its position is the number of
	 * items added before it.
	 */
	public void addItem(KTActionBarItem item) {
		// An item made by another bar, or created without newActionBarItem, is rebound so that its
		// context and mActionBar are this bar's.
		if (item.mActionBar != this) {
			item.init(this);
		}
		View itemView = item.getItemView();
		// The position is the count of items before this one, fixed when it is added: with two
		// items already added, this one reports 2.
		itemView.setOnClickListener(new ItemClickListener(mItems.size()));
		mItems.add(item);
		addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private class ItemClickListener implements OnClickListener {
		private final int mPosition;

		ItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (mDebugMode) {
				Log.d(TAG, "Item clicked at position " + mPosition);
			}
			// The listener is read on each click, so one set after the items were added still gets
			// their clicks; with none set, clicks are dropped.
			if (mListener != null) {
				mListener.onKTActionBarItemClicked(mPosition);
			}
		}
	}
}
