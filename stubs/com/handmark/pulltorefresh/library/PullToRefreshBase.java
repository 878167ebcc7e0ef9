/*
 * Stand-in for the outside library com.handmark.pulltorefresh.library (the old
 * API whose OnRefreshListener.onRefresh() takes no argument), written for this
 * project: only the members the application calls, with a header built in code.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a small header above a refreshable view. When the
 * refreshable view is at its top, pulling down shows the header with the pull
 * label; past a threshold it shows the release label, and releasing there calls
 * {@link OnRefreshListener#onRefresh()} and shows the refreshing label until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header moves by the pulled distance divided by this. */
	static final float FRICTION = 2.0f;
	/** Header height, also the pull needed to refresh, in dp. */
	static final int HEADER_HEIGHT_DP = 60;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	protected final T mRefreshableView;
	protected OnLastItemVisibleListener mOnLastItemVisibleListener;

	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private String mPullLabel = "Pull to refresh...";
	private String mReleaseLabel = "Release to refresh...";
	private String mRefreshingLabel = "Loading...";
	private int mState = STATE_RESET;
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mCanPull;
	private boolean mIsBeingDragged;
	private float mInitialY;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		// The header holds only a small progress bar and a label; the library's header also has an
		// arrow image that turns over between the pull and release states.
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(GONE);
		mHeader.addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 6, 0, 0, 0);
		mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * @return The view shown under the header
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true when the refreshable view shows its top, so a pull can start
	 */
	protected abstract boolean isReadyForPull();

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * @param disable true to keep the refreshable view from scrolling while refreshing
	 */
	public final void setDisableScrollingWhileRefreshing(boolean disable) {
		mDisableScrollingWhileRefreshing = disable;
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
		updateHeader();
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
		updateHeader();
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		updateHeader();
	}

	/**
	 * Hide the header once the refresh is done.
	 */
	public final void onRefreshComplete() {
		if (mState != STATE_RESET) {
			setState(STATE_RESET, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return mDisableScrollingWhileRefreshing;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCanPull = isReadyForPull();
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mCanPull && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mIsBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return mDisableScrollingWhileRefreshing;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when no child took the touch
				mCanPull = isReadyForPull();
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				return mCanPull;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged && mCanPull && ev.getY() - mInitialY > mTouchSlop) {
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					pullTo(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					pullTo(ev.getY());
					if (ev.getAction() == MotionEvent.ACTION_UP && mState == STATE_RELEASE_TO_REFRESH) {
						setState(STATE_REFRESHING, mHeaderHeight);
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						}
					} else {
						setState(STATE_RESET, 0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void pullTo(float y) {
		int distance = (int) Math.max(0, (y - mInitialY) / FRICTION);
		if (distance == 0) {
			setState(STATE_RESET, 0);
		} else {
			setState(distance >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH,
					Math.min(distance, 2 * mHeaderHeight));
		}
	}

	/**
	 * Shows the header by resizing it and hides it with GONE at once, with no animation; the
	 * library instead scrolls the whole layout and animates the header back on reset or
	 * completion.
	 */
	private void setState(int state, int headerHeight) {
		mState = state;
		if (headerHeight > 0) {
			mHeader.getLayoutParams().height = headerHeight;
			mHeader.setVisibility(VISIBLE);
			mHeader.requestLayout();
		} else {
			mHeader.setVisibility(GONE);
		}
		updateHeader();
	}

	private void updateHeader() {
		mHeaderProgress.setVisibility(mState == STATE_REFRESHING ? VISIBLE : GONE);
		mHeaderText.setText(mState == STATE_REFRESHING ? mRefreshingLabel
				: mState == STATE_RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
	}
}
