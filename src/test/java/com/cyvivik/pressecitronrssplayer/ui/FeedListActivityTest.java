/*
 * Drives FeedListActivity under a French locale and the UTC time zone, so formatted dates are
 * fixed, against a local server that serves feed 0. openSyncedList builds the activity, runs the
 * sync it started and waits for more than 3 row views. The tests cover the spinner and empty text,
 * rotation, pull to refresh through synthetic touches, paging the loader by 30 rows as the end
 * comes into view, and the first-run help overlay.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.CursorLoader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The list: rows, pull to refresh, load more, first-run help. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class FeedListActivityTest {
	/**
	 * The default time zone is JVM-wide, so it is saved here and restored in tearDown.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private AppHost.FeedServer server;
	private FeedListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Fixes row dates to UTC, for example "10 décembre 2024 à 17h45".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		AppHost.start();
		server = new AppHost.FeedServer();
		AppHost.storeFeed(server.url("/feed.xml"));
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	private void openSyncedList() throws Exception {
		activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		AppHost.runNextSync();
		list = activity.findViewById(android.R.id.list);
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 3, 10000));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void spinnerThenEmptyTextThenRowsNewestFirst() throws Exception {
		// Only create and start run, so the spinner is still showing before postCreate and resume.
		ActivityController<FeedListActivity> c = Robolectric.buildActivity(FeedListActivity.class).create().start();
		activity = c.get();
		View spinner = activity.findViewById(R.id.loader), empty = activity.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		c.postCreate(null).resume().visible();
		// The first load finds nothing and no sync has reported yet: the empty text replaces the spinner
		assertTrue(AppHost.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, spinner.getVisibility());

		AppHost.runNextSync();
		list = activity.findViewById(android.R.id.list);
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 4, 10000));
		assertEquals(View.GONE, empty.getVisibility());
		View first = list.getChildAt(0);
		assertEquals("Les navigateurs mobiles passent au mode économie d'énergie", text(first, R.id.item_title));
		assertEquals("10 décembre 2024 à 17h45", text(first, R.id.item_date));
		assertTrue(text(first, R.id.item_article_preview).startsWith("Les principaux navigateurs mobiles"));
		assertEquals("9 décembre 2024 à 14h00", text(list.getChildAt(2), R.id.item_date));
		assertEquals("Test : une liseuse couleur qui tient trois semaines", text(list.getChildAt(3), R.id.item_title));
	}

	@Test
	public void rotationStartsNoSecondSyncAndResultsReachTheNewScreen() throws Exception {
		// An unparseable feed makes the sync fail and show the error toast.
		server.put("/feed.xml", "not a feed");
		ActivityController<FeedListActivity> c = Robolectric.buildActivity(FeedListActivity.class).setup();
		// recreate destroys the screen and builds a new one while the first sync is still pending.
		c.recreate();
		AppHost.runNextSync();
		// No second service was started after the first one ran.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// The error toast proves the result reached the recreated screen.
		assertEquals(c.get().getString(R.string.toast_sync_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends a down at y=20, moves to 40 and to toY, then an up at toY, each 10 ms apart at x=100.
	 */
	private static void pull(ViewGroup ptr, float toY) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 20, 40, toY, toY };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
		}
	}

	@Test
	public void pullAndReleaseSyncsAgainThenCompletes() throws Exception {
		openSyncedList();
		ViewGroup ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		View header = ptr.getChildAt(0);
		// A pull shorter than the header does nothing
		pull(ptr, 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(View.GONE, header.getVisibility());
		// A pull to 300 goes past the header and starts a sync.
		pull(ptr, 300);
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertNotNull(sync);
		// Pull to refresh asks for mode 0.
		assertEquals(0, sync.getIntExtra("com.cyvivik.rssplayer.service.extra.EXTRA_MODE", -1));
		// Idling lets the header switch to its loading state.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(activity.getString(R.string.loading_in_progress),
				((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString());

		AppHost.runNextSync();
		// Two hits: one from openSyncedList and one from the pull.
		assertEquals(2, server.hits("/feed.xml"));
		assertTrue(AppHost.idleUntil(() -> header.getVisibility() == View.GONE, 10000));
	}

	/**
	 * The list fragment's loader with id 1; the cast goes through Object.
	 */
	private CursorLoader loader() {
		return (CursorLoader) (Object) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_feed_list)
				.getLoaderManager().getLoader(1);
	}

	/**
	 * Samples the animation at 100000 ms after a start of 0, which gives the alpha it ends on as
	 * long as it is shorter than that.
	 */
	private static float endAlpha(Animation a) {
		Transformation t = new Transformation();
		a.setStartTime(0);
		a.getTransformation(100000, t);
		return t.getAlpha();
	}

	@Test
	public void lastRowVisibleLoadsTheNextThirtyRows() throws Exception {
		// Forty items, i from 10 to 49, each with minute i, so Article 49 is the newest.
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>T</title>");
		for (int i = 10; i < 50; i++) {
			rss.append("<item><title>Article ").append(i).append("</title><link>http://127.0.0.1/").append(i)
					.append("</link><guid>g").append(i).append("</guid><description>d</description><pubDate>Sun, 10 Nov 2024 08:")
					.append(i).append(":00 +0000</pubDate></item>");
		}
		server.put("/feed.xml", rss.append("</channel></rss>").toString());
		openSyncedList();
		// Only the first 30 rows load at first.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 30, 10000));
		CursorLoader before = loader();
		assertTrue(before.getSortOrder().endsWith("LIMIT 0,30"));
		View label = activity.findViewById(R.id.loading_more_feed_item);
		// The "loading more" label starts faded out.
		assertEquals(0f, endAlpha(label.getAnimation()), 0f);

		// Scrolls half a screen at a time, for at most 50 steps, until position 29, the last
		// loaded row, is visible.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < 29; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		CursorLoader after = loader();
		// Reaching the end replaced the loader with one limited to 60 rows and faded the label in,
		// and it fades out again once loading ends.
		assertNotSame(before, after);
		assertTrue(after.getSortOrder().endsWith("LIMIT 0,60"));
		assertEquals(1f, endAlpha(label.getAnimation()), 0f);
		assertTrue(AppHost.idleUntil(() -> {
			shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return endAlpha(label.getAnimation()) == 0f;
		}, 10000));
		// All 40 rows are loaded, fewer than the new limit of 60.
		assertEquals(40, list.getAdapter().getCount());
	}

	@Test
	public void helpShownOnceOverDisabledListAndTapRemovesIt() throws Exception {
		openSyncedList();
		View help = activity.findViewById(R.id.view_stub_help_tree);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertFalse(list.isEnabled());
		help.performClick();
		assertTrue(AppHost.idleUntil(() -> {
			shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return help.getVisibility() == View.GONE;
		}, 10000));
		assertTrue(list.isEnabled());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(FeedListFragment.KEY_SHOULD_SHOW_FEED_LIST_HELP, true));

		// A second list screen with the stored preference gets no help stub, and its list stays
		// enabled.
		FeedListActivity again = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		AppHost.runNextSync();
		ListView list2 = again.findViewById(android.R.id.list);
		assertTrue(AppHost.idleUntil(() -> list2.getChildCount() == 4, 10000));
		assertNull(again.findViewById(R.id.view_stub_help_tree));
		assertTrue(list2.isEnabled());
	}
}
