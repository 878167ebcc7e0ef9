/*
 * Runs the ad slots of the list and article screens under Robolectric against AdServersStandIn.
 * Through the request paths it records, the tests check which ad views appear, what the hub and
 * hit requests carry, and how rotation, failures, network type and visibility change the calls.
 * Each test starts the app host, installs the ad servers and drives the screens, waiting through
 * AppHost.idleUntil with a 10 s cap. tearDown stops the servers and clears the static city and
 * application ID, so one test's settings do not reach the next.
 */
package com.cyvivik.feedget.adsmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvivik.feedget.utility.KTNetworkUtils;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.ui.FeedItemActivity;
import com.cyvivik.pressecitronrssplayer.ui.FeedListActivity;
import com.cyvivik.pressecitronrssplayer.ui.SplashscreenActivity;
import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Base64;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The ad slots of the list and article screens, against AdServersStandIn. */
@RunWith(RobolectricTestRunner.class)
public class AdsLayoutTest {
	/**
	 * Servers of the current test, stopped in tearDown.
	 */
	private AdServersStandIn ads;

	@After
	public void tearDown() {
		if (ads != null) {
			ads.stop();
		}
		// The profile and the application ID are static, so they are reset after every test.
		KTUserProfile.standardProfile().city = null;
		KTAdsLayout.setFeedValueApplicationID(null);
	}

	/** Requests received whose "path?query" contains all of parts */
	static long count(AdServersStandIn ads, String... parts) {
		// A request matches when it contains every part as a substring, so both "type=1&adID=42"
		// and "cat=2" must appear in it.
		return ads.requests.stream().filter(r -> {
			for (String p : parts) {
				if (!r.contains(p)) {
					return false;
				}
			}
			return true;
		}).count();
	}

	/** Undoes KTRot13 then KTBase64 on the value of name in request */
	static String decode(String request, String name) {
		// The regex keeps the value after "name=" up to the next '&'; a request without that
		// parameter comes back whole.
		String v = request.replaceAll(".*[?&]" + name + "=([^&]*).*", "$1");
		StringBuilder b = new StringBuilder();
		for (char c : v.toCharArray()) {
			// ROT13 is its own inverse, so the same shift undoes KTRot13 before the Base64 decode.
			char base = Character.isUpperCase(c) ? 'A' : 'a';
			b.append(Character.isLetter(c) ? (char) (base + (c - base + 13) % 26) : c);
		}
		return new String(Base64.getDecoder().decode(b.toString()));
	}

	@Test
	public void listShowsFeedValueAdRotatesAndOpensIt() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(1);
		ads.install();
		// carrier network (Robolectric's default), a carrier and a city with accents
		KTUserProfile.standardProfile().city = "Besançon";
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// These are the carrier values that the requests checked below must carry.
		shadowOf(tm).setNetworkOperator("20801");
		shadowOf(tm).setNetworkOperatorName("Orange Réunion");
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		KTAdsLayout layout = list.findViewById(R.id.feed_list_ad);

		// Waits until the first ad view is in place and a display hit (type=1) for adID 42 in
		// category 2 has been sent.
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof KTAdsViewFeedValue
				&& count(ads, "type=1&adID=42", "cat=2") > 0, 10000));
		KTAdsViewFeedValue shown = (KTAdsViewFeedValue) layout.getChildAt(0);
		ImageView image = (ImageView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
		assertEquals(320, image.getDrawable().getIntrinsicWidth());
		// con=2 is the carrier code of KTNetworkUtils, since Robolectric's default network is
		// mobile; the carrier name arrives without its accent and with an underscore for the
		// space.
		assertTrue(count(ads, "/getadserver.php?con=2", "mnc=20801&opName=Orange_Reunion") > 0);
		// screens left by earlier tests may send hits too: this screen's carry the carrier read here
		String hit = ads.hits().stream().filter(h -> h.contains("cat=2") && h.contains("mnc=")).findFirst().get();
		assertTrue(hit, hit.contains("mnc=20801&opName=Orange_Reunion"));
		// ct holds the city lowercased and without its accent, encoded with Base64 then ROT13, in
		// both the hit and the ads call.
		assertEquals("besancon", decode(hit, "ct"));
		String adsCall = ads.requests.stream().filter(r -> r.startsWith("/getads.php")).findFirst().get();
		assertEquals("besancon", decode(adsCall, "ct"));

		// rotation after refreshTime: a new ad view, a new display hit
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) != shown
				&& count(ads, "type=1&adID=42", "cat=2") > 1, 10000));

		// After the rotation, the click goes to the current view, not the first one.
		KTAdsViewFeedValue current = (KTAdsViewFeedValue) layout.getChildAt(0);
		current.performClick();
		// The click opens the landing URL served by the ads in an ACTION_VIEW intent.
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(ads.url("/landing.html"), view.getDataString());
		// A click hit (type=2) follows for the same ad and category.
		assertTrue(AppHost.idleUntil(() -> count(ads, "type=2&adID=42", "cat=2") > 0, 10000));
	}

	@Test
	public void articleShowsAdMobOnWifi() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(4);
		ads.install();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// With no active network, getConnection gives 4; this is checked directly before wifi is
		// set.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(4, KTNetworkUtils.getConnection(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		FeedItemActivity article = Robolectric.buildActivity(FeedItemActivity.class).setup().get();
		KTAdsLayout layout = article.findViewById(R.id.feed_item_ad);

		// On wifi the article slot shows an AdView that has loaded a child, and its hit is counted
		// by srv rather than adID.
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof AdView
				&& ((AdView) layout.getChildAt(0)).getChildCount() > 0
				&& count(ads, "type=1&srv=4", "cat=3") > 0, 10000));
		// con=1 is the wifi code.
		assertTrue(count(ads, "/getadserver.php?con=1") > 0);
		((AdView) layout.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(AppHost.idleUntil(() -> count(ads, "type=2&srv=4", "cat=3") > 0, 10000));
	}

	/**
	 * A type 3 ad with an empty alt fails and the next rotation shows the next ad, whose expanded height is
	 * read; hub parameter values go percent-encoded into the ads request, with the application ID the app set.
	 */
	@Test
	public void failedAdRotatesToNextAndRequestsCarryEncodedValues() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(1);
		// The space, '&' and '=' test the percent-encoding asserted at the end: "pub 1&x=2" must
		// become "pub%201%26x%3D2".
		ads.publisherID = "pub 1&x=2";
		ads.bannerType = 3;
		ads.adExtra = "<alt></alt>";
		ads.install();
		KTAdsLayout.setFeedValueApplicationID("77");
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		KTAdsLayout layout = list.findViewById(R.id.feed_list_ad);
		assertTrue(AppHost.idleUntil(() -> count(ads, "/getads.php", "cat=2") > 0, 10000));
		// Changed only after the first ads call, so the next rotation serves a type 1 ad with an
		// expanded height of 250.
		ads.bannerType = 1;
		ads.adExtra = "<isExpandable expH=\"250\">1</isExpandable>";

		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof KTAdsViewFeedValue, 10000));
		assertEquals(250f, ((KTAdsViewFeedValue) layout.getChildAt(0)).getCurrentAd().expandedHeight, 0f);
		String adsCall = ads.requests.stream().filter(r -> r.startsWith("/getads.php")).findFirst().get();
		// appID must sit between other parameters, and publisherID must be the last one.
		assertTrue(adsCall, adsCall.contains("&appID=77&") && adsCall.endsWith("&publisherID=pub%201%26x%3D2"));
	}

	/** An AdMob slot whose hub answer has no parameters goes on rotating, so a new section calls the hub again. */
	@Test
	public void adMobSlotWithoutHubParametersKeepsRotating() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(4);
		// A null publisherID gives a hub answer without parameters.
		ads.publisherID = null;
		ads.install();
		FeedItemActivity article = Robolectric.buildActivity(FeedItemActivity.class).setup().get();
		KTAdsLayout layout = article.findViewById(R.id.feed_item_ad);
		assertTrue(AppHost.idleUntil(() -> count(ads, "/getadserver.php") > 0, 10000));
		// Set after the first hub call, so only the hub call that follows setSection can bring the
		// AdView.
		ads.publisherID = "a1stand-in";
		layout.setSection(3);
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof AdView, 10000));
	}

	/**
	 * On a network of unknown type (0) a hub call that falls due is not made, but the rotation goes on: once
	 * on wifi, the hub is called again. The slot's thread ends once its screen is hidden.
	 */
	@Test
	public void unknownNetworkKeepsRotationAndHiddenSlotEndsItsThread() throws Exception {
		AppHost.start();
		ads = new AdServersStandIn(1);
		ads.install();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Ethernet maps to 0 in getConnection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		KTAdsLayout layout = list.findViewById(R.id.feed_list_ad);
		assertTrue(AppHost.idleUntil(() -> layout.getChildAt(0) instanceof KTAdsViewFeedValue, 10000));
		layout.setSection(2);
		long adsCalls = count(ads, "/getads.php");
		// More than one new ads call shows that the rotation goes on while the hub call is
		// skipped.
		assertTrue(AppHost.idleUntil(() -> count(ads, "/getads.php") > adsCalls + 1, 10000));
		// The hub has not been called with the wifi code while the network type is unknown.
		assertEquals(0, count(ads, "/getadserver.php?con=1"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(AppHost.idleUntil(() -> count(ads, "/getadserver.php?con=1") > 0, 10000));

		// layout.scheduler is cast to ThreadPoolExecutor to read its pool size.
		ThreadPoolExecutor scheduler = (ThreadPoolExecutor) layout.scheduler;
		// Hiding the window must let the slot's threads end, so the pool size reaches 0.
		list.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		assertTrue(AppHost.idleUntil(() -> scheduler.getPoolSize() == 0, 10000));
		// Showing the window again restarts the rotation, which shows up as new ads calls.
		list.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		long adsCallsShown = count(ads, "/getads.php");
		assertTrue(AppHost.idleUntil(() -> count(ads, "/getads.php") > adsCallsShown, 10000));
	}

	@Test
	public void unreachableHubLeavesScreensWorking() throws Exception {
		AppHost.start();
		// Only the feed server runs and no ad servers are installed, so the hub cannot be reached.
		AppHost.FeedServer feed = new AppHost.FeedServer();
		try {
			AppHost.storeFeed(feed.url("/feed.xml"));
			SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
			// Lets 3 s of main-looper time pass before checking which screen the splash screen
			// opened.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());

			FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, next).setup().get();
			AppHost.runNextSync();
			ListView rows = list.findViewById(android.R.id.list);
			assertTrue(AppHost.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 3, 10000));
			// The ad slot stays empty while the list still fills.
			assertEquals(0, ((ViewGroup) list.findViewById(R.id.feed_list_ad)).getChildCount());
			// Clicking the row at position 2 opens the article screen.
			rows.performItemClick(null, 2, 0);
			Intent open = shadowOf(list).getNextStartedActivity();

			FeedItemActivity article = Robolectric.buildActivity(FeedItemActivity.class, open).setup().get();
			ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
			assertTrue(AppHost.idleUntil(() -> pager.getAdapter().getCount() > 3, 10000));
			assertEquals(0, ((ViewGroup) article.findViewById(R.id.feed_item_ad)).getChildCount());
		} finally {
			// The feed server is stopped even when an assertion fails.
			feed.stop();
		}
	}
}
