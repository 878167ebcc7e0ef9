/*
 * Opens the About screen the way a user does, by clicking the list's action bar, then checks its
 * version text, its share and link buttons, the toast shown when nothing can handle a link, the
 * tracked statistics hits and the home logo. openAbout is shared by both tests: it starts AppHost,
 * builds FeedListActivity without running its sync, and builds AboutActivity from the intent that
 * the click started.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The About screen and the home logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** Opens About from the list's info item; the list's sync is never run. */
	private AboutActivity openAbout() {
		AppHost.start();
		FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class).setup().get();
		((ViewGroup) list.findViewById(R.id.pc_action_bar)).getChildAt(2).performClick();
		// The activity is built from the very intent the click started, so it gets the same extras
		// the app would pass.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
	}

	@Test
	public void aboutShowsVersionSharesAppAndOpensLinksOrToasts() {
		AboutActivity about = openAbout();
		// The text begins with the app name and version, followed by a newline.
		assertTrue(((TextView) about.findViewById(R.id.about_text)).getText().toString()
				.startsWith("Presse Citron, version 1.0.\n"));

		about.findViewById(R.id.share_app_bt).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(about.getString(R.string.share_app_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));

		about.findViewById(R.id.presse_citron_bt).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.newsblog.example", view.getDataString());
		about.findViewById(R.id.cyvivik_bt).performClick();
		assertEquals("http://www.appstudio.example", shadowOf(about).getNextStartedActivity().getDataString());

		// Nothing can open the links: a toast, and no click tracked
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.cyvivik_bt).performClick();
		// Null: the failed click started nothing.
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(about.getString(R.string.no_activity_found_handle), ShadowToast.getTextOfLatestToast());

		// Each event must appear exactly once, even though the studio link was clicked twice; this
		// shows the failed click was not counted.
		List<String> hits = StatTrackingTest.hits();
		assertEquals(1, hits.stream().filter("view PCviewAbout"::equals).count());
		assertEquals(1, hits.stream().filter("action PCclickShareApp"::equals).count());
		assertEquals(1, hits.stream().filter("action PCclickPClink"::equals).count());
		assertEquals(1, hits.stream().filter("action PCclickCyvivikLink"::equals).count());
	}

	@Test
	public void homeLogoGoesBackToTheListClearingTop() {
		AboutActivity about = openAbout();
		// Child 0 of the action bar is the home logo.
		ImageButton logo = (ImageButton) ((ViewGroup) about.findViewById(R.id.pc_action_bar)).getChildAt(0);
		assertEquals(R.drawable.nav_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		logo.performClick();
		Intent home = shadowOf(about).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), home.getComponent().getClassName());
		// Exactly CLEAR_TOP and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}
}
