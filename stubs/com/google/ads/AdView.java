// Stand-in written for this project: a plain replacement of the AdMob SDK's AdView
// (com.google.ads), which cannot be had. It serves no real ad: loadAd answers on the main thread
// with a plain placeholder banner (or INVALID_REQUEST without a publisher id), and a touch on the
// placeholder presents then dismisses its screen.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner view showing AdMob ads.
 */
public class AdView extends RelativeLayout implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AdSize mAdSize;
	private final String mPublisherId;
	private AdListener mAdListener;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		mAdSize = adSize;
		mPublisherId = publisherId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * The request is ignored here, unlike the AdMob SDK, which sends its targeting with the ad
	 * request.
	 */
	public void loadAd(AdRequest request) {
		mHandler.post(new Runnable() {
			public void run() {
				AdListener listener = mAdListener;
				if (mPublisherId == null || mPublisherId.length() == 0) {
					if (listener != null) {
						listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
					}
					return;
				}
				showPlaceholder();
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	private void showPlaceholder() {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		TextView placeholder = new TextView(getContext());
		placeholder.setText("AdMob " + mPublisherId);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.LTGRAY);
		placeholder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdListener listener = mAdListener;
				if (listener != null) {
					listener.onPresentScreen(AdView.this);
					// onLeaveApplication is never called by this stub; with the AdMob SDK, a touch
					// that opens the browser reports it.
					listener.onDismissScreen(AdView.this);
				}
			}
		});
		addView(placeholder, new RelativeLayout.LayoutParams((int) (mAdSize.getWidth() * density), (int) (mAdSize.getHeight() * density)));
	}
}
