/*
 * Drives the splash screen against AdServersStandIn, a local server whose hub answer and ad list
 * are set through its fields before install points the ad URLs at it. The first test clicks the
 * splash's ad and checks the in-app page shown in a dialog and its tracking hit. It then checks
 * that the list starts only once that page is dismissed. The second test checks that leaving with
 * back, before or after the ad shows, starts no list once the splash's delays pass. Each test
 * assigns ads, which tearDown stops.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.cyvivik.feedget.adsmanager.AdServersStandIn;
import com.cyvivik.feedget.adsmanager.KTAdsViewFeedValue;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash's ad opened in the app; the list opens only once its page is closed. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
	private AdServersStandIn ads;

	@After
	public void tearDown() {
		ads.stop();
	}

	@Test
	public void splashWaitsForInAppAdPageToClose() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(1);
		// openInApp makes the ad's openUrlInApp 1, so the click below opens the landing page in a
		// dialog within the app.
		ads.openInApp = true;
		ads.refreshTime = 60;
		ads.install();
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		ViewGroup layout = splash.findViewById(R.id.splash_ad);
		// The ad counts as ready once the layout's first child is a KTAdsViewFeedValue and the
		// layout is visible, polled for up to 10000 ms.
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof KTAdsViewFeedValue
				&& layout.getVisibility() == View.VISIBLE, 10000));

		layout.getChildAt(0).performClick();
		// The page is the latest dialog; its content's first child holds the WebView at index 0
		// and, at index 1, a bar whose first child is the previous-arrow button.
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(ads.url("/landing.html"), shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
		ImageButton previous = (ImageButton) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertEquals(R.drawable.ktwebactivity_arrowleft, shadowOf(previous.getDrawable()).getCreatedFromResId());
		assertTrue(AppHost.idleUntil(() -> ads.hits().stream().anyMatch(h -> h.contains("type=2&adID=42")), 10000));

		// the splash's own delays pass: it stays while the page is open
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// With no activity started and the splash not finishing after 10 s, the open page is shown
		// to hold the splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		page.dismiss();
		// Idling the main looper runs what the dismissal queued; the list must then be the next
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FeedListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** Back on the splash, before its 3 s or during its ad's display time: the list does not open later. */
	@Test
	public void splashLeftWithBackOpensNoList() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(1);
		// install comes later, so the first splash (noAd) is built before the ad URLs point at
		// this server.
		ads.displayTime = 5;
		ActivityController<SplashscreenActivity> noAd = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		noAd.get().onBackPressed();
		// The controller then pauses, stops and destroys it, as happens after back.
		noAd.pause().stop().destroy();
		// 4 s passes the splash's 3 s delay, so a pending start of the list would have shown by
		// now.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNull(shadowOf(noAd.get()).getNextStartedActivity());

		ads.install();
		ActivityController<SplashscreenActivity> withAd = Robolectric.buildActivity(SplashscreenActivity.class).setup();
		ViewGroup layout = withAd.get().findViewById(R.id.splash_ad);
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof KTAdsViewFeedValue
				&& layout.getVisibility() == View.VISIBLE, 10000));
		withAd.get().onBackPressed();
		withAd.pause().stop().destroy();
		// 10 s covers the ad's 5 s displayTime as well as the 3 s delay.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull(shadowOf(withAd.get()).getNextStartedActivity());
	}
}
