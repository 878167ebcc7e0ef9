/*
 * Shows a popup with a seek bar for the article font size, placed against an anchor view with an
 * arrow pointing at it. show runs a fixed order of steps. First, onMeasureAndLayout measures the
 * content and picks a position, which it must record through setWidgetSpecs. show then aims the
 * arrow, picks an animation from where the anchor sits, and shows the window. The seek bar maps
 * progress to a size 6 higher, and only the user's own drags reach the registered listener.
 */
package com.cyvivik.pressecitronrssplayer.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.pressecitronrssplayer.R;

public class ChangeSizePopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Bit in mPrivateFlags that setWidgetSpecs sets and show checks after onMeasureAndLayout.
	 */
	private static final int MEASURE_AND_LAYOUT_DONE = 0x00000002;

	/**
	 * Scratch buffer for the anchor's screen coordinates, reused on each show.
	 */
	private final int[] mLocation = new int[2];

	/**
	 * Anchor bounds on screen; showArrow and prepareAnimationStyle read its center after
	 * placement.
	 */
	private final Rect mRect = new Rect();

	private int mPopupX;
	private int mPopupY;

	private int mPrivateFlags;

	/**
	 * True when the popup sits above the anchor, so the arrow points down.
	 */
	private boolean mIsOnTop;

	/**
	 * Pixels the popup is shifted back toward the anchor so the arrow overlaps it.
	 */
	private int mArrowOffsetY;

	/**
	 * The screen size is read once, in the constructor.
	 */
	private int mScreenWidth;

	private int mScreenHeight;

	private Context mContext;

	private boolean mDismissOnClick;
	private SeekBar mSeekBarFontSize;
	private int mCurrentFontSize;
	private TextView mValueFontSize;
	private OnChangingSizeDialogProgressListener mOnProgressChangedListener;
	/**
	 * Gap kept between the popup's right edge and the right edge of the screen.
	 */
	private int mMarginLeftRight;

	/**
	 * Create a new font size popup.
	 */
	public ChangeSizePopup(Context context) {
		super(context);
		mContext = context;
		mDismissOnClick = true;

		mArrowOffsetY = mContext.getResources().getDimensionPixelSize(R.dimen.popup_change_size_arrow_offset);
		mMarginLeftRight = mContext.getResources().getDimensionPixelSize(R.dimen.popup_change_size_margin_left_right);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();

		setContentView(R.layout.popup_changing_size);

		View root = getContentView();

		mSeekBarFontSize = (SeekBar) root.findViewById(R.id.popup_change_size_seekbar);
		mSeekBarFontSize.setOnSeekBarChangeListener(this);
		mValueFontSize = (TextView) root.findViewById(R.id.popup_change_size_value);
	}

	/**
	 * Set the content view.
	 *
	 * @param layoutResId Layout id
	 */
	public void setContentView(int layoutResId) {
		LayoutInflater inflator = LayoutInflater.from(mContext);
		// Inflated without a parent, so the root has no layout params until onMeasureAndLayout
		// sets WRAP_CONTENT ones.
		setContentView(inflator.inflate(layoutResId, null));
	}

	/**
	 * Get the arrow Y offset.
	 *
	 * @return Y offset
	 */
	public int getArrowOffsetY() {
		return mArrowOffsetY;
	}

	/**
	 * Set the arrow Y offset.
	 *
	 * @param offset Y offset
	 */
	public void setArrowOffsetY(int offset) {
		mArrowOffsetY = offset;
	}

	/**
	 * Get the screen width.
	 *
	 * @return Screen width
	 */
	protected int getScreenWidth() {
		return mScreenWidth;
	}

	/**
	 * Get the screen height.
	 *
	 * @return Screen height
	 */
	protected int getScreenHeight() {
		return mScreenHeight;
	}

	/**
	 * Set the dismiss-on-click flag.
	 *
	 * @param dismiss the new flag value
	 */
	public void setDismissOnClick(boolean dismiss) {
		mDismissOnClick = dismiss;
	}

	/**
	 * Get the dismiss-on-click flag.
	 *
	 * @return the current flag value
	 */
	public boolean getDismissOnClick() {
		return mDismissOnClick;
	}

	/**
	 * Show the popup above or below the anchor view.
	 *
	 * @param anchor Anchor {@link View}
	 */
	public void show(View anchor) {
		View root = getContentView();
		if (root == null) {
			throw new IllegalStateException(
					"You need to set the content view using the setContentView method");
		}
		setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		// The anchor's rectangle on screen drives both placement and the arrow's horizontal
		// position.
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
				mLocation[1] + anchor.getHeight());
		onMeasureAndLayout(mRect, root);
		// A subclass that overrides onMeasureAndLayout must call setWidgetSpecs, or show stops
		// here.
		if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
			throw new IllegalStateException(
					"onMeasureAndLayout() did not set the widget specification "
							+ "by calling setWidgetSpecs()");
		}
		showArrow();
		prepareAnimationStyle();
		showAtLocation(anchor, Gravity.NO_GRAVITY, mPopupX, mPopupY);
	}


	/**
	 * Determines the popup location given the anchor rectangle
	 *
	 * @param anchorRect The anchor point {@link Rect}
	 * @param root       The content view
	 */
	protected void onMeasureAndLayout(Rect anchorRect, final View root) {

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth = root.getMeasuredWidth();
		// The popup is right-aligned: a screen width of 1080, a margin of 16 and a content width
		// of 400 give x = 664.
		int popupX = getScreenWidth() - (mMarginLeftRight + rootWidth);

		int rootHeight = root.getMeasuredHeight();
		int offsetY = getArrowOffsetY();

		int dyTop = anchorRect.top;
		int dyBottom = getScreenHeight() - anchorRect.bottom;

		// The popup goes on the side with more room; a tie puts it below.
		boolean onTop = dyTop > dyBottom;

		// Example above: anchor top 1500, content height 300 and offset 10 give y = 1210, so the
		// popup's bottom ends 10 px inside the anchor. Below, y is the anchor bottom minus the
		// offset.
		int popupY = (onTop) ? anchorRect.top - rootHeight + offsetY : anchorRect.bottom - offsetY;

		setWidgetSpecs(popupX, popupY, onTop);
	}

	/**
	 * Set popup specification
	 *
	 * @param popupX Popup x
	 * @param popupY Popup y
	 * @param onTop  true on top, false otherwise
	 */
	protected void setWidgetSpecs(int popupX, int popupY, boolean onTop) {
		mPopupX = popupX;
		mPopupY = popupY;
		mIsOnTop = onTop;
		mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
	}

	/**
	 * Show the appropriate arrow
	 */
	private void showArrow() {
		View root = getContentView();

		// The arrow on the popup's bottom edge is shown when the popup is above the anchor.
		final int arrowId = mIsOnTop ? R.id.popup_change_size_arrow_down
				: R.id.popup_change_size_arrow_up;
		final View arrow = root.findViewById(arrowId);
		final View arrowUp = root.findViewById(R.id.popup_change_size_arrow_up);
		final View arrowDown = root.findViewById(R.id.popup_change_size_arrow_down);

		if (arrowId == R.id.popup_change_size_arrow_up) {
			arrowUp.setVisibility(View.VISIBLE);
			arrowDown.setVisibility(View.INVISIBLE);
		} else if (arrowId == R.id.popup_change_size_arrow_down) {
			arrowUp.setVisibility(View.INVISIBLE);
			arrowDown.setVisibility(View.VISIBLE);
		}

		int rootWidth = root.getMeasuredWidth();
		// Same x as in onMeasureAndLayout, recomputed from the measured width.
		int popupX = getScreenWidth() - (mMarginLeftRight + rootWidth);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Centers the arrow on the anchor, measured from the popup's left edge: an anchor center
		// of 900, an arrow width of 40 and a popup x of 664 give a margin of 216. The margin is
		// set before showAtLocation, so the window's first layout uses it.
		param.leftMargin = mRect.centerX() - arrow.getMeasuredWidth() / 2 - popupX;

	}

	/**
	 * Set animation style
	 */
	private void prepareAnimationStyle() {
		final int screenWidth = mScreenWidth;
		final boolean onTop = mIsOnTop;

		final int arrowPointX = mRect.centerX();

		// An anchor center in the left quarter, the right quarter or the middle of the screen
		// picks the animation; on a 1080 px screen the bounds are 270 and 810.
		if (arrowPointX <= screenWidth / 4) {
			this.setAnimationStyle(onTop ? R.style.PC_Animation_PopUp_Left
					: R.style.PC_Animation_PopDown_Left);
		} else if (arrowPointX >= screenWidth * 3 / 4) {
			this.setAnimationStyle(onTop ? R.style.PC_Animation_PopUp_Right
					: R.style.PC_Animation_PopDown_Right);
		} else {
			this.setAnimationStyle(onTop ? R.style.PC_Animation_PopUp_Center
					: R.style.PC_Animation_PopDown_Center);
		}
	}

	/**
	 * Get active context.
	 *
	 * @return Context used
	 */
	protected Context getContext() {
		return mContext;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (fromUser) {
			// Progress 0 maps to 6 pt, so progress 10 gives 16 pt.
			setCurrentFontSize(progress + 6);
			if (mOnProgressChangedListener != null) {
				mOnProgressChangedListener.onChangingSizeDialogProgressListener(mCurrentFontSize);
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void setCurrentFontSize(int currentFontSize) {
		mCurrentFontSize = currentFontSize;
		// SeekBar reports this setProgress with fromUser false, so an update made in code does not
		// call the listener back.
		mSeekBarFontSize.setProgress(mCurrentFontSize - 6);
		mValueFontSize.setText(String.format("%d pt", mCurrentFontSize));
	}

	public int getCurrentFontSize() {
		return mCurrentFontSize;
	}

	public void setOnProgressChangedListener(OnChangingSizeDialogProgressListener onProgressChangedListener) {
		this.mOnProgressChangedListener = onProgressChangedListener;
	}

	public OnChangingSizeDialogProgressListener getOnProgressChangedListener() {
		return mOnProgressChangedListener;
	}

	public interface OnChangingSizeDialogProgressListener {
		void onChangingSizeDialogProgressListener(int currentFontSize);
	}

}
