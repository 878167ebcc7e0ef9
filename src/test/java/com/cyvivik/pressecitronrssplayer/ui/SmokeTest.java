package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.cyvivik.pressecitronrssplayer.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class SmokeTest {
	@Test
	public void listShowsRows() throws Exception {
		AppHost.start();
		AppHost.FeedServer server = new AppHost.FeedServer();
		AppHost.storeFeed(server.url("/feed.xml"));
		ActivityController<FeedListActivity> c = Robolectric.buildActivity(FeedListActivity.class).setup();
		AppHost.runNextSync();
		ListView list = c.get().findViewById(android.R.id.list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3, 5000));
		System.out.println("ROWS " + list.getAdapter().getCount() + " hits " + server.hits);
		server.stop();
	}
}
