/*
 * Shows an action bar item as a frameless image button with 8 dp of padding on each side.
 */
package com.cyvivik.feedget.actionbar;

import android.view.View;
import android.widget.ImageButton;

/**
 * Action bar item shown as an image button.
 */
public class KTNormalActionBarItem extends KTActionBarItem {

	@Override
	protected View createItemView() {
		ImageButton button = new ImageButton(mContext);
		button.setBackgroundDrawable(null);
		// Converts 8 dp to pixels: at density 1.5 this is 12.
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		button.setPadding(padding, 0, padding, 0);
		return button;
	}

	@Override
	protected void onDrawableChanged(View itemView) {
		// Id 0 means no drawable was set, so the image is left as it is.
		if (mDrawableId != 0) {
			((ImageButton) itemView).setImageResource(mDrawableId);
		}
	}
}
