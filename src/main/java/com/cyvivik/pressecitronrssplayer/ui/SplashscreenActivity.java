/*
 * Opens the app with a splash screen that shows the installed version name and may show an ad,
 * then replaces itself with FeedListActivity. onCreate starts a 3000 ms timer that opens the list
 * unless an ad has been displayed. When the ad layout reports a loaded ad, a second timer, set to
 * the ad's own display time, takes over and opens the list unless the user is interacting with the
 * ad. The interaction callbacks share a flag: an interaction that ends, or a return to the screen
 * in onStart while the flag is set, opens the list at once. Every path ends in launchHomeScreen.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.adsmanager.KTAdsLayout;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;
import com.cyvivik.pressecitronrssplayer.R;
import com.nullwire.trace.ExceptionHandler;

public class SplashscreenActivity extends Activity implements KTAdsLayout.KTAdsLayoutListener {

	private static final String TAG = "PC:SplashscreenActivity";

	public static final boolean mDebugMode = false;

	private KTAdsLayout mAdsLayout;

	/**
	 * Delay in milliseconds before the list opens when no ad has been displayed.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3000;
	/**
	 * Ad display time used when the ad layout reports zero seconds.
	 */
	private final int INTERSTITIAL_DISPLAY_LENGTH = 3000;

	private Boolean mAdLoaded = Boolean.FALSE;

	/**
	 * Set while the user is interacting with the ad; it holds back the ad timer and lets onStart
	 * and adsLayoutDidEndInteraction open the list.
	 */
	private Boolean mAdInteractionBegan = Boolean.FALSE;

	/**
	 * Set once an ad has loaded, so the splash timer leaves opening the list to the ad timer; a
	 * failed load clears it.
	 */
	private Boolean mAdDisplayed = Boolean.FALSE;

	// Runs the splash and ad display delays; whatever is still pending is dropped in onDestroy, so
	// a screen that was left does not open the list.
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);


		String versionName = null;
		TextView versionNameView = (TextView) findViewById(R.id.tv_version_name);

		try {
			// If the lookup fails, the name stays null and the label keeps the text from its
			// layout.
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error, version name not available");
		}

		if (!TextUtils.isEmpty(versionName)) {
			versionNameView.setText(versionName);
		}

		// Registered on the application context, which outlives this activity.
		ExceptionHandler.register(this.getApplicationContext(), "http://bugreport.example/server.php");

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mAdsLayout = (KTAdsLayout)findViewById(R.id.splash_ad);
		// The ad may use up to the full screen size in pixels.
		mAdsLayout.setMaxHeight(metrics.heightPixels);
        mAdsLayout.setMaxWidth(metrics.widthPixels);
		mAdsLayout.setSection(1);
		mAdsLayout.setSubSection(0);
		mAdsLayout.setListener(this);

		// If an ad has loaded by the time this runs, the ad timer opens the list instead.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				synchronized (mAdLoaded) {
					if (!mAdDisplayed) {
						launchHomeScreen();
					}
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If the flag is still set when the screen starts again, an ad interaction began and its
		// end was never reported, so the list opens right away.
		synchronized (mAdInteractionBegan) {
			if (mAdInteractionBegan) {
				launchHomeScreen();
			}
		}
		((PresseCitronApplication) getApplication()).addActivityTrack();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((PresseCitronApplication) getApplication()).deleteActivityTrack();
	}

	@Override
	protected void onDestroy() {
		// An ad loaded after this point would post a new delay, so the layout stops calling back.
		mAdsLayout.setListener(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void launchHomeScreen() {
		// The listener is cleared first so a later ad callback cannot open the list a second time;
		// finish removes the splash so Back does not return to it.
		mAdsLayout.setListener(null);
		Intent i = new Intent(getApplicationContext(), FeedListActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void adsLayoutDidBeginInteraction(KTAdsLayout adsLayout) {
		synchronized (mAdInteractionBegan) {
			mAdInteractionBegan = Boolean.TRUE;
		}
	}

	@Override
	public void adsLayoutDidEndInteraction(KTAdsLayout adsLayout) {
		synchronized (mAdInteractionBegan) {
			// Opens the list only while the begin flag is still set; if
			// adsLayoutWillEndInteraction already cleared it, this call only resets the flag.
			if (mAdInteractionBegan) {
				launchHomeScreen();
			}
			mAdInteractionBegan = Boolean.FALSE;
		}
	}

	@Override
	public void adsLayoutDidFailLoadAdWithError(KTAdsLayout adsLayout, String error) {
		synchronized (mAdDisplayed) {
			// Clearing the flag lets the 3000 ms splash timer open the list, as if no ad had
			// loaded.
			mAdDisplayed = Boolean.FALSE;
		}
	}

	@Override
	public void adsLayoutDidLoadAdWithDisplayTime(KTAdsLayout adsLayout, float displayTime) {
		synchronized (mAdDisplayed) {
			mAdDisplayed = Boolean.TRUE;
		}
		mAdsLayout.setVisibility(View.VISIBLE);

		// displayTime is in seconds: 2.5 gives 2500 ms, and 0 falls back to 3000 ms.
		float delayMillis = displayTime == 0 ? INTERSTITIAL_DISPLAY_LENGTH : displayTime * 1000;


		mHandler.postDelayed(new Runnable() {

			public void run() {
				synchronized (mAdInteractionBegan) {
					// The list is not opened while the user is interacting with the ad;
					// adsLayoutDidEndInteraction or onStart opens it later.
					if (!mAdInteractionBegan) {
						launchHomeScreen();
					}
				}
			}
		}, (int)delayMillis);
	}

	@Override
	public void adsLayoutWillBeginInteraction(KTAdsLayout adsLayout) {
		synchronized (mAdInteractionBegan) {
			mAdInteractionBegan = Boolean.TRUE;
		}

	}

	@Override
	public void adsLayoutWillEndInteraction(KTAdsLayout adsLayout) {
		synchronized (mAdInteractionBegan) {
			mAdInteractionBegan = Boolean.FALSE;
		}
	}

	@Override
	public void adsLayoutWillLeaveApplication(KTAdsLayout adsLayout) {

	}
}
