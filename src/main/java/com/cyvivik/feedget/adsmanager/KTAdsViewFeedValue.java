/*
 * Drives one banner. refreshAdWithParameters starts a KTFeedValueAdRequest, whose callbacks pick
 * an ad by weight, ask for that ad's content and pass it to a lazily made KTFeedValueContentView.
 * Once the content shows, the ad becomes mCurrentAd, a display hit goes to the shared stats
 * manager and the listener gets adsViewDidLoad. Every touch is intercepted and becomes a click on
 * this frame. The click sends an open hit and opens the destination, sometimes after a
 * confirmation, in an in-app web view or another application. The listener hears when that
 * interaction begins and ends.
 */
package com.cyvivik.feedget.adsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Random;

/**
 * The FeedValue ad view: loads the ads of the FeedValue server, shows one of them chosen by
 * weight, sends its display and open hits, and opens its destination when it is touched.
 */
public class KTAdsViewFeedValue extends FrameLayout implements KTFeedValueAdRequest.KTFeedValueAdRequestListener, View.OnClickListener {

	/**
	 * The events of a KTAdsViewFeedValue, given on the main thread
	 */
	interface KTAdsViewFeedValueListener {
		void adsViewDidLoad(KTAdsViewFeedValue adsView);
		void adsViewDidFailWithError(KTAdsViewFeedValue adsView, String error);
		void adsViewWillBeginInteraction();
		void adsViewDidBeginInteraction();
		void adsViewWillLeaveApplication();
		void adsViewWillEndInteraction();
		void adsViewDidEndInteraction();
		void adsWillTouchAd();
	}

	private static final String TAG = "KTAdsViewFeedValue";

	static boolean mDebugMode = false;

	private static final Random sRandom = new Random();

	private KTAdsViewFeedValueListener mListener;
	private KTFeedValueAdRequest mRequest;
	private KTAdsParameters mParams;
	private KTFeedValueAd mCurrentAd;
	private KTFeedValueContentView mContentView;
	/** One for all the ad views: each rotation makes a new view, and the hits are sent one at a time */
	private static final KTAdsStatManager sStatManager = new KTAdsStatManager();

	KTAdsViewFeedValue(Activity activity) {
		super(activity);
		// Because onInterceptTouchEvent returns true, this frame's click listener receives every
		// tap on the banner.
		setOnClickListener(this);
	}

	void setListener(KTAdsViewFeedValueListener listener) {
		mListener = listener;
	}

	/**
	 * @return The ad shown, null before the first one is loaded
	 */
	KTFeedValueAd getCurrentAd() {
		return mCurrentAd;
	}

	/**
	 * Loads the ads for these parameters, then the content of one of them. The listener is told
	 * when it is shown or when loading failed.
	 */
	void refreshAdWithParameters(KTAdsParameters params) {
		// The old request is detached before it is cancelled, so a late callback from it cannot
		// reach this view; the callbacks also compare req with mRequest for the same reason.
		if (mRequest != null) {
			mRequest.setListener(null);
			mRequest.cancel();
		}
		mParams = params;
		mRequest = new KTFeedValueAdRequest(getContext().getApplicationContext());
		mRequest.setListener(this);
		mRequest.loadAdsWithParameters(params);
	}

	/**
	 * Picks an ad with a chance proportional to its weight, any of them when no weight is given.
	 */
	private KTFeedValueAd pickAd(List<KTFeedValueAd> ads) {
		// Negative weights count as zero. With weights 3, 0 and 1 the total is 4: draws 0 to 2
		// stop on the first ad and draw 3 stops on the third, so the second ad is never chosen.
		int total = 0;
		for (KTFeedValueAd ad : ads) {
			total += Math.max(ad.weight, 0);
		}
		if (total == 0) {
			// When every weight is zero or less, all ads have the same chance. The list must hold
			// at least one ad, because nextInt(0) throws.
			return ads.get(sRandom.nextInt(ads.size()));
		}
		int draw = sRandom.nextInt(total);
		for (KTFeedValueAd ad : ads) {
			draw -= Math.max(ad.weight, 0);
			if (draw < 0) {
				return ad;
			}
		}
		return ads.get(ads.size() - 1);
	}

	// KTFeedValueAdRequestListener interface

	public void feedValueAdRequestDidLoadAds(KTFeedValueAdRequest req, List<KTFeedValueAd> ads) {
		if (req == mRequest) {
			KTFeedValueAd ad = pickAd(ads);
			if (mDebugMode) {
				Log.d(TAG, ads.size() + " ads received, loading " + ad);
			}
			req.loadAdContentForAd(ad);
		}
	}

	public void feedValueAdRequestDidLoadAdContentForAd(KTFeedValueAdRequest req, Object content, KTFeedValueAd ad) {
		if (req != mRequest) {
			return;
		}
		// The content view is made once and reused; each new ad replaces its children.
		if (mContentView == null) {
			mContentView = new KTFeedValueContentView(getContext());
			addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// showContent has already removed the previous content, so after a failure the banner is
		// empty, and the failure reaches the listener the same way as a request error.
		if (!mContentView.showContent(content, ad)) {
			feedValueAdRequestDidFailWithError(req, "Unsupported content for banner type " + ad.bannerType);
			return;
		}
		// Set only after the content shows, so taps before the first successful load do nothing.
		mCurrentAd = ad;
		sStatManager.sendHit(KTAdsStatManager.KTADSSTATMANAGER_HIT_TYPE_DISPLAY, ad, mParams.advertisingSection, mParams.advertisingSubSection, KTUserProfile.standardProfile());
		if (mListener != null) {
			mListener.adsViewDidLoad(this);
		}
	}

	public void feedValueAdRequestDidFailWithError(KTFeedValueAdRequest req, String reason) {
		if (req == mRequest && mListener != null) {
			mListener.adsViewDidFailWithError(this, reason);
		}
	}

	// Touches

	/**
	 * The whole banner is one button: its content gets no touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public void onClick(View v) {
		final KTFeedValueAd ad = mCurrentAd;
		if (ad == null) {
			return;
		}
		if (mListener != null) {
			mListener.adsWillTouchAd();
		}
		// The open hit is sent for every tap, even when the ad has no destination to open.
		sStatManager.sendHit(KTAdsStatManager.KTADSSTATMANAGER_HIT_TYPE_OPEN, ad, mParams.advertisingSection, mParams.advertisingSubSection, KTUserProfile.standardProfile());
		if (ad.destination == null || ad.destination.length() == 0) {
			return;
		}
		// ad is a final local, so the dialog opens the ad that was tapped even if another ad loads
		// while the dialog is up; confirming also sends an open-confirm hit.
		if (ad.askToOpen) {
			new AlertDialog.Builder(getContext())
				.setMessage(ad.destination)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sStatManager.sendHit(KTAdsStatManager.KTADSSTATMANAGER_HIT_TYPE_OPEN_CONFIRM, ad, mParams.advertisingSection, mParams.advertisingSubSection, KTUserProfile.standardProfile());
						openDestination(ad);
					}
				})
				.show();
		} else {
			openDestination(ad);
		}
	}

	/**
	 * Opens the destination in the in-app web view, or in the application that views it (the
	 * application is then left, and the interaction ends when it comes back).
	 */
	private void openDestination(KTFeedValueAd ad) {
		if (mDebugMode) {
			Log.d(TAG, "Opening " + ad.destination + (ad.openInApp ? " in app" : ""));
		}
		// openInApp reports the in-app interaction itself, and the application is not left.
		if (ad.openInApp) {
			openInApp(ad.destination);
			return;
		}
		if (mListener != null) {
			// Both events are sent before startActivity, because the application is left as soon
			// as the activity starts.
			mListener.adsViewWillBeginInteraction();
			mListener.adsViewWillLeaveApplication();
		}
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.destination)));
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "Nothing can open " + ad.destination, e);
			if (mListener != null) {
				mListener.adsViewDidEndInteraction();
			}
		}
	}

	/**
	 * Shows the page in a full screen dialog: a web view above the previous, next, refresh and
	 * stop buttons. Opening it begins the interaction, closing it (back key) ends it.
	 */
	private void openInApp(String url) {
		// The constructor takes an Activity, so the cast holds, and the Dialog below needs an
		// activity context to show.
		Activity activity = (Activity) getContext();
		final WebView web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		// Links followed in the page stay in this web view
		web.setWebViewClient(new WebViewClient());

		// Each drawable's index is also its button's tag and its case in the switch: 0 back, 1
		// forward, 2 reload, 3 stop.
		final int[] drawables = { KTAdsLayout.mDrawablePreviousId, KTAdsLayout.mDrawableNextId,
				KTAdsLayout.mDrawableRefreshId, KTAdsLayout.mDrawableStopId };
		View.OnClickListener buttons = new View.OnClickListener() {
			public void onClick(View button) {
				switch (((Integer) button.getTag()).intValue()) {
					case 0: web.goBack(); break;
					case 1: web.goForward(); break;
					case 2: web.reload(); break;
					default: web.stopLoading(); break;
				}
			}
		};
		LinearLayout bar = new LinearLayout(activity);
		for (int i = 0; i < drawables.length; i++) {
			ImageButton button = new ImageButton(activity);
			// A button whose id is -1 is left without an image.
			if (drawables[i] != -1) {
				button.setImageResource(drawables[i]);
			}
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(buttons);
			bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the web view fill the space the button bar leaves.
		root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(root);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// Closing the dialog stops and destroys the web view, then reports the end of the
			// interaction once.
			public void onDismiss(DialogInterface d) {
				web.stopLoading();
				web.destroy();
				if (mListener != null) {
					mListener.adsViewDidEndInteraction();
				}
			}
		});
		if (mListener != null) {
			mListener.adsViewWillBeginInteraction();
		}
		dialog.show();
		web.loadUrl(url);
	}
}
