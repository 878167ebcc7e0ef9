/*
 * Checks the sync path end to end under Robolectric with a French locale. Each test stores feed 0
 * pointing at a local FeedServer and starts a sync, either by creating FeedListActivity or through
 * PCSyncServiceUtil.launchSyncService. It then runs that sync with AppHost.runNextSync and
 * inspects the status codes received and the rows in the content provider. Codes go into the
 * shared codes list, either from a receiver that only records (recorder) or from one that also
 * forwards to the activity's SyncFragment (runAppSync). Row counts are read through the PCContract
 * URIs by count and query.
 */
package com.cyvivik.pressecitronrssplayer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.cyvivik.feedget.rssplayer.service.KTDetachableResultReceiver;
import com.cyvivik.feedget.rssplayer.service.KTSyncService;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;
import com.cyvivik.pressecitronrssplayer.ui.FeedListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class PCSyncServiceTest {

	/**
	 * Guid of the sample item whose thumbnail and title the first test checks; it serves both as
	 * an item id and as a key for its image URIs.
	 */
	private static final String ITEM_1003 = "http://www.newsblog.example/?p=1003";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Status codes in arrival order. JUnit builds a new instance per test, so the list starts
	 * empty; runAppSync clears it before each sync, but recorder only appends.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private AppHost.FeedServer server;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// A new server per test means server.hits starts at zero in every test.
		server = new AppHost.FeedServer();
	}

	@After
	public void tearDown() {
		// Runs after every test, failing ones included, so each server is stopped.
		server.stop();
	}

	/** The list's first create syncs feed 0; a later sync of the same feed updates it. */
	@Test
	public void firstCreateSyncsFeedThenUpdates() throws Exception {
		// Feed 0 points at the served sample feed; assertStored always counts feed "0".
		AppHost.storeFeed(server.url("/feed.xml"));
		// setup() drives create through resume, and the list's first create starts the sync
		// service that runAppSync then picks up.
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		runAppSync(activity);
		// A normal sync started from the list sends these four codes to the SyncFragment, in this
		// order.
		assertEquals(Arrays.asList(1, 4, 5, 3), codes);
		// Exactly one request: the sync fetched the feed once.
		assertEquals(1, server.hits("/feed.xml"));
		// Four items but three images, because item 1002 keeps none, as checked just below.
		assertStored(4, 3);
		// the thumbnail after media:content is kept, the one only inside media:content is not
		try (Cursor c = query(PCContract.PCItems.buildImagesDirUri(ITEM_1003), null)) {
			assertTrue(c.moveToFirst());
			assertEquals(server.url("/thumb-3.png"), c.getString(c.getColumnIndex("image_url")));
		}
		assertEquals(0, count(PCContract.PCItems.buildImagesDirUri("http://www.newsblog.example/?p=1002")));
		// The list's loader runs asynchronously, so the test idles for up to 5000 ms until the
		// adapter holds all 4 rows.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));

		// The same feed with one title changed, so the second sync has to update an existing row.
		server.put("/feed.xml", feed().replace("Une start-up lyonnaise", "Une jeune pousse lyonnaise"));
		// Starts a second sync from the activity; runAppSync then attaches to that sync's
		// receiver.
		activity.downloadArticles(0, 0, 30);
		runAppSync(activity);
		assertEquals(Arrays.asList(1, 4, 5, 3), codes);
		// Unchanged counts show that the update replaced the item and its image rather than adding
		// duplicates.
		assertStored(4, 3);
		try (Cursor c = query(PCContract.Items.buildItemUri(ITEM_1003), null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Une jeune pousse lyonnaise lève 12 millions d'euros", c.getString(c.getColumnIndex("title")));
		}
	}

	/** A mode-1 sync of feed 0 refreshes that feed's items. */
	@Test
	public void modeOneSyncsOneFeed() throws Exception {
		AppHost.storeFeed(server.url("/feed.xml"));
		// Started without any activity, so codes holds only what reaches the recorder; this gives
		// one code fewer than the list-started sync above.
		PCSyncServiceUtil.launchSyncService(app, recorder(), 1, 0, 30, 0);
		AppHost.runNextSync();
		assertEquals(Arrays.asList(1, 5, 3), codes);
		assertStored(4, 3);
		try (Cursor c = query(PCContract.Feeds.buildFeedUri("0"), null)) {
			assertTrue(c.moveToFirst());
			// The sync stamps feed 0's last_update column.
			assertNotNull(c.getString(c.getColumnIndex("last_update")));
		}
	}

	/** A feed of more than 300 items keeps the 300 newest with their links and images. */
	@Test
	public void trimsToThe300Newest() throws Exception {
		StringBuilder sb = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
		// Item i gets hour 23 - i/60 and minute 59 - i%60, so dates fall by one minute per item:
		// g0 is 23:59, g299 is 19:00, g300 is 18:59 and g304 is 18:55. That makes g299 the 300th
		// newest. Each item has its own thumbnail, so images track items one to one.
		for (int i = 0; i < 305; i++) {
			// item g0 is the newest, one minute per item
			sb.append(String.format("<item><title>t%d</title><guid>g%d</guid><pubDate>Tue, 10 Dec 2024 %02d:%02d:00 +0000</pubDate>"
					+ "<media:thumbnail url=\"http://127.0.0.1:9/%d.png\"/></item>", i, i, 23 - i / 60, 59 - i % 60, i));
		}
		server.put("/big.xml", sb.append("</channel></rss>").toString());
		AppHost.storeFeed(server.url("/big.xml"));
		PCSyncServiceUtil.launchSyncService(app, recorder(), 1, 0, 30, 0);
		AppHost.runNextSync();
		// After trimming, 300 items and their 300 images remain.
		assertStored(300, 300);
		// g299 is the oldest item kept, and g300 and g304 are the first and last dropped. Checking
		// the item, its images and its feed link shows that trimming removes all three kinds of
		// rows.
		for (String id : new String[] { "g299", "g300", "g304" }) {
			int kept = id.equals("g299") ? 1 : 0;
			assertEquals(id, kept, count(PCContract.Items.buildItemUri(id)));
			assertEquals(id, kept, count(PCContract.PCItems.buildImagesDirUri(id)));
			assertEquals(id, kept, count(PCContract.Feeds.buildFeedItemUri("0", id)));
		}
	}

	/** SyncFragment's error paths: no connection gives 7 and its toast, a malformed feed 2 and its toast. */
	@Test
	public void errorsShowTheirToasts() throws Exception {
		AppHost.storeFeed(server.url("/bad.xml"));
		// Truncated XML, which the sync must reject as malformed.
		server.put("/bad.xml", "<rss><channel><item><title>cut");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the real network can be restored for the second half of the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		runAppSync(activity);
		assertEquals(Arrays.asList(1, 7), codes);
		// The server was never asked, so the connection check comes before any fetch.
		assertEquals(0, server.hits("/bad.xml"));
		assertEquals(activity.getString(R.string.toast_no_connection, (Object) null), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		activity.downloadArticles(0, 0, 30);
		runAppSync(activity);
		// Only requires that 2 arrived and 5 did not, leaving the rest of the sequence open; the
		// codes are printed on failure.
		assertTrue(codes.toString(), codes.contains(2) && !codes.contains(5));
		assertEquals(activity.getString(R.string.toast_sync_error, (Object) null), ShadowToast.getTextOfLatestToast());
		// Nothing from the malformed feed was stored.
		assertStored(0, 0);
	}

	/** Runs the sync the app started, recording the codes its SyncFragment receives. */
	private void runAppSync(FeedListActivity activity) throws Exception {
		// Clearing first lets a second call in the same test see only its own sync's codes.
		codes.clear();
		// peekNextStartedService reads the started intent without removing it, and the receiver
		// the app put in it is the one the service reports to.
		KTDetachableResultReceiver receiver = shadowOf(app).peekNextStartedService()
				.getParcelableExtra(KTSyncService.EXTRA_STATUS_RECEIVER);
		FeedListActivity.SyncFragment fragment = (FeedListActivity.SyncFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(FeedListActivity.SyncFragment.TAG);
		// Wraps the receiver so the fragment still gets every code and shows its toasts as in the
		// app, while the test records the sequence.
		receiver.setReceiver((code, data) -> {
			codes.add(code);
			fragment.onReceiveResult(code, data);
		});
		AppHost.runNextSync();
	}

	private KTDetachableResultReceiver recorder() {
		// Uses a handler on the main looper, so results are delivered there.
		KTDetachableResultReceiver receiver = new KTDetachableResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver((int code, Bundle data) -> codes.add(code));
		return receiver;
	}

	/**
	 * Item counts for the global table and for feed 0 must match, which means every item is linked
	 * to feed 0.
	 */
	private void assertStored(int items, int images) {
		assertEquals(items, count(PCContract.Items.CONTENT_URI));
		assertEquals(items, count(PCContract.Feeds.buildItemDirUri("0")));
		assertEquals(images, count(PCContract.Images.CONTENT_URI));
	}

	/**
	 * Reads the sample feed from stubs/feed/feed.xml, relative to the working directory, and
	 * points its fixed host and port at the running server so its links resolve there.
	 */
	private String feed() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/feed/feed.xml")), StandardCharsets.UTF_8)
				.replace("http://127.0.0.1:8000", server.url(""));
	}

	/**
	 * The caller owns the cursor and must close it, as count does with try-with-resources.
	 */
	private Cursor query(Uri uri, String[] projection) {
		return app.getContentResolver().query(uri, projection, null, null, null);
	}

	private int count(Uri uri) {
		try (Cursor c = query(uri, null)) {
			return c.getCount();
		}
	}
}
