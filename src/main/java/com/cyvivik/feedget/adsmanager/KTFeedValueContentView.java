/*
 * Turns an ad's loaded content into one child view, chosen by the content's class and the ad's
 * bannerType, and replaces whatever was shown before. KTAdsViewFeedValue calls showContent and
 * treats false as a load failure.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the content KTFeedValueAdRequest loaded for an ad: the image of an image banner, the text
 * of a text banner, the HTML or the web page of an HTML banner.
 */
class KTFeedValueContentView extends FrameLayout {

	private static final String TAG = "KTFeedValueContentView";

	static boolean mDebugMode = false;

	KTFeedValueContentView(Context context) {
		super(context);
	}

	/**
	 * Replaces the shown content.
	 * @param content A KTImage for type 1, a String for types 3 and 4
	 * @param ad The ad the content belongs to
	 * @return false when this content cannot be shown (a sound banner...)
	 */
	boolean showContent(Object content, KTFeedValueAd ad) {
		// The children are removed first, so a false return leaves the view empty instead of still
		// showing the previous ad.
		removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// A KTImage whose bytes could not be decoded holds a null bitmap and falls through to the
		// unsupported case.
		if (content instanceof KTImage && ((KTImage) content).getBitmap() != null) {
			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageBitmap(((KTImage) content).getBitmap());
			addView(image, params);
		} else if (content instanceof String && ad.bannerType == 3) {
			TextView text = new TextView(getContext());
			text.setGravity(Gravity.CENTER);
			text.setText((String) content);
			addView(text, params);
		} else if (content instanceof String && ad.bannerType == 4) {
			WebView web = new WebView(getContext());
			// Trimmed so that a URL with surrounding spaces or line breaks is still recognised by
			// its prefix.
			String banner = ((String) content).trim();
			// A URL is a web page to load, anything else is the banner's own HTML.
			if (banner.startsWith("http://") || banner.startsWith("https://")) {
				web.loadUrl(banner);
			} else {
				// With a null base URL, WebView gives the page about:blank as its address.
				web.loadDataWithBaseURL(null, banner, "text/html", "utf-8", null);
			}
			addView(web, params);
		} else {
			// Sound banners (type 2), and any content whose class does not match its banner type,
			// end here.
			if (mDebugMode) {
				Log.d(TAG, "Unsupported content " + content + " for ad " + ad);
			}
			return false;
		}
		if (mDebugMode) {
			Log.d(TAG, "Showing content of ad " + ad.adID);
		}
		return true;
	}
}
