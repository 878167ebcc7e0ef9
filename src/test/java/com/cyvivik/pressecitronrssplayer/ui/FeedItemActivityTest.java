/*
 * Opens articles through the list as a user would. openArticle starts AppHost and a server, syncs
 * the sample feed, waits for its rows, taps one and builds FeedItemActivity from the intent that
 * tap started. newArticle waits until the pager's adapter holds all 4 articles. openArticle sets
 * server and list for later use, and tearDown stops that server, so every test must call
 * openArticle first. page searches the pager's web views for the HTML holding some text, and
 * clickItem taps action bar items past the logo and spacer.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;
import com.cyvivik.pressecitronrssplayer.ui.adapter.CursorPagerAdapter;
import com.cyvivik.pressecitronrssplayer.ui.widgets.FeedItemWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** The article screen: first-run help, reading, text size and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemActivityTest {
	private AppHost.FeedServer server;
	/**
	 * Kept so a test can build a second article screen using the list as context.
	 */
	private FeedListActivity list;

	@After
	public void tearDown() {
		server.stop();
	}

	/** Syncs the sample feed through the list, taps row position and opens the article it asks for. */
	private FeedItemActivity openArticle(int position) throws Exception {
		AppHost.start();
		server = new AppHost.FeedServer();
		AppHost.storeFeed(server.url("/feed.xml"));
		list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		AppHost.runNextSync();
		ListView rows = list.findViewById(android.R.id.list);
		// Waits for all 4 rows and for the tapped position to exist as a laid-out child.
		assertTrue(AppHost.idleUntil(() -> rows.getCount() == 4 && rows.getChildCount() > position, 10000));
		shadowOf(rows).performItemClick(position);
		return newArticle(shadowOf(list).getNextStartedActivity());
	}

	private FeedItemActivity newArticle(Intent intent) throws Exception {
		assertEquals(FeedItemActivity.class.getName(), intent.getComponent().getClassName());
		FeedItemActivity article = Robolectric.buildActivity(FeedItemActivity.class, intent).setup().get();
		ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
		assertTrue(AppHost.idleUntil(() -> pager.getAdapter().getCount() == 4, 10000));
		return article;
	}

	/**
	 * Only pages the pager has created, meaning the current page and its neighbours, are searched;
	 * returns null when none holds the text.
	 */
	private static String page(ViewPager pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The HTML last passed to loadDataWithBaseURL for that page.
			String data = shadowOf((FeedItemWebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL().data;
			if (data.contains(text)) {
				return data;
			}
		}
		return null;
	}

	private static void clickItem(FeedItemActivity article, int item) {
		// The bar holds the home logo and a spacer before its items
		((ViewGroup) article.findViewById(R.id.pc_action_bar)).getChildAt(2 + item).performClick();
	}

	@Test
	public void rowOpensPagerAtItsArticleAndSwipesToNeighbourThenShares() throws Exception {
		FeedItemActivity article = openArticle(2);
		// The tapped row's position travels as EXTRA_POSITION and selects the pager page.
		assertEquals(2, article.getIntent().getIntExtra(FeedItemActivity.EXTRA_POSITION, -1));
		assertEquals(View.VISIBLE, article.findViewById(R.id.pc_action_bar).getVisibility());
		ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
		assertEquals(2, pager.getCurrentItem());
		String html = page(pager, "Mastonaute");
		// Default sizes: the title at 16pt and the body at 12pt.
		assertTrue(html, html.contains("<h1 id=\"title\" style=\"font-size:16pt\">Le réseau social Mastonaute dépasse les 5 millions d&#39;inscrits</h1>"
				+ "<div id=\"container\" style=\"font-size:12pt\"><p>Le service décentralisé"));
		// Every article page carries a policy that forbids scripts.
		assertTrue(html.contains("<meta http-equiv=\"Content-Security-Policy\" content=\"script-src 'none'\">"));

		// Dragging left by 70% of the width, past the halfway point, makes the pager settle on the
		// next page once the looper idles.
		assertTrue(pager.beginFakeDrag());
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		shadowOf(article.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, pager.getCurrentItem());
		assertNotNull(page(pager, "Test : une liseuse couleur"));

		// The share item sends the article now shown
		clickItem(article, 1);
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Title of the French chooser.
		assertEquals("Partager via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Test : une liseuse couleur qui tient trois semaines", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the title, then " : ", then the article link.
		assertEquals("Test : une liseuse couleur qui tient trois semaines : "
				+ "http://www.newsblog.example/2024/12/08/test-liseuse-couleur/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(StatTrackingTest.hits().contains("action PCclickShareArticle"));
	}

	/** The articles loaded again (a later cursor) leave the pager shown, not the progress bar. */
	@Test
	public void reloadedArticlesKeepThePagerShown() throws Exception {
		FeedItemActivity article = openArticle(0);
		ViewAnimator animator = article.findViewById(R.id.feed_items_view_animator);
		ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
		assertSame(pager, animator.getCurrentView());
		// Reads the adapter's private mCursor by reflection to keep hold of the first cursor.
		Field cursor = CursorPagerAdapter.class.getDeclaredField("mCursor");
		cursor.setAccessible(true);
		Cursor first = (Cursor) cursor.get(pager.getAdapter());
		((FeedItemFragment) article.getSupportFragmentManager().findFragmentById(R.id.fragment_feed_item))
				.loadFeedItemsFromDatabase();
		// the adapter closes the first cursor when it takes the next one
		assertTrue(AppHost.idleUntil(first::isClosed, 10000));
		// After the cursor swap, the pager and not the progress view is still shown.
		assertSame(pager, animator.getCurrentView());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHidesTheActionBar() throws Exception {
		FeedItemActivity article = openArticle(0);
		// In landscape the action bar is hidden, and the page at position 0 still opens.
		assertEquals(View.GONE, article.findViewById(R.id.pc_action_bar).getVisibility());
		assertEquals(0, ((ViewPager) article.findViewById(R.id.feed_item_pager_view)).getCurrentItem());
	}

	@Test
	public void firstArticleShowsHelpOnceOverDisabledPager() throws Exception {
		FeedItemActivity article = openArticle(0);
		ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
		// On first run the help overlay covers the pager, which stays disabled until the overlay
		// is dismissed.
		View help = article.findViewById(R.id.view_stub_help_tree);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertFalse(pager.isEnabled());
		help.performClick();
		// Idles the main looper in 100 ms steps so the overlay's hide can finish.
		assertTrue(AppHost.idleUntil(() -> {
			shadowOf(article.getMainLooper()).idleFor(Duration.ofMillis(100));
			return help.getVisibility() == View.GONE;
		}, 10000));
		assertTrue(pager.isEnabled());
		// Default true, so a missing key would fail this check; the dismissal must write false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(article)
				.getBoolean(FeedItemFragment.KEY_SHOULD_SHOW_FEED_ITEM_HELP, true));

		// A plain intent with no position. The help stub is never inflated this time, so its id is
		// not found.
		FeedItemActivity again = newArticle(new Intent(list, FeedItemActivity.class));
		assertNull(again.findViewById(R.id.view_stub_help_tree));
		assertTrue(((ViewPager) again.findViewById(R.id.feed_item_pager_view)).isEnabled());
	}

	@Test
	public void textSizeItemSetsEveryPageSizeAndKeepsIt() throws Exception {
		FeedItemActivity article = openArticle(1);
		// Item 0 is the text size item.
		clickItem(article, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		SeekBar seek = popup.getContentView().findViewById(R.id.popup_change_size_seekbar);
		// Progress is the size minus 6, so the default 12pt gives 6.
		assertEquals(12 - 6, seek.getProgress());
		// Three right presses raise the size from 12 to 15.
		for (int i = 0; i < 3; i++) {
			seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		assertEquals("15 pt", ((TextView) popup.getContentView().findViewById(R.id.popup_change_size_value)).getText().toString());
		ViewPager pager = article.findViewById(R.id.feed_item_pager_view);
		// Three pages exist: the current one at position 1 and its two neighbours.
		assertEquals(3, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			String js = shadowOf((FeedItemWebView) pager.getChildAt(i)).getLastLoadedUrl();
			// Each page gets a javascript: URL that sets the title to 19pt and the body to 15pt,
			// keeping the title 4pt larger, as in the 16/12 defaults.
			assertTrue(js, js.startsWith("javascript:void(") && js.contains("fontSize = \"19pt\"") && js.contains("fontSize = \"15pt\""));
		}
		// The chosen size is stored under "textsize".
		assertEquals(15, PreferenceManager.getDefaultSharedPreferences(article).getInt("textsize", 0));

		// A new screen reads the stored size into its HTML and into the seek bar, at 15 - 6 = 9.
		FeedItemActivity again = newArticle(new Intent(list, FeedItemActivity.class));
		ViewPager pager2 = again.findViewById(R.id.feed_item_pager_view);
		assertTrue(page(pager2, "Les navigateurs").contains("style=\"font-size:19pt\">Les navigateurs"));
		assertTrue(page(pager2, "Les navigateurs").contains("<div id=\"container\" style=\"font-size:15pt\">"));
		clickItem(again, 0);
		PopupWindow popup2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(15 - 6, ((SeekBar) popup2.getContentView().findViewById(R.id.popup_change_size_seekbar)).getProgress());
	}
}
