/*
 * Checks the stat tracker through its own SQLite table. With two tracked screens open, each adds a
 * view hit after the session start; stopping one screen clears hits older than 15 days, and
 * stopping the last pauses and stops the session. A later addActivityTrack call must log a new
 * start. Two hits aged 16 and 14 days are written straight into the table between setup and the
 * stops.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvivik.feedget.stats.KTStatTracker;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.PresseCitronApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tracker's session follows the tracked screens. */
@RunWith(RobolectricTestRunner.class)
public class StatTrackingTest {

	/**
	 * Opens the tracker's database file by its path, beside the tracker's own connection; callers
	 * close it.
	 */
	private static SQLiteDatabase open(int flags) {
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath(KTStatTracker.DATABASE_NAME).getPath(), null, flags);
	}

	/** The tracker's hits, oldest first, as "type name". */
	static List<String> hits() {
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READONLY);
		List<String> hits = new ArrayList<String>();
		// Ordering by _id gives insertion order, so the expected list reads oldest first.
		try (Cursor c = db.rawQuery("SELECT type, name FROM " + KTStatTracker.TABLE_HITS + " ORDER BY _id", null)) {
			while (c.moveToNext()) {
				hits.add(c.getString(0) + " " + c.getString(1));
			}
		}
		db.close();
		return hits;
	}

	@Test
	public void sessionSpansTrackedScreensAndOldHitsAreCleared() {
		AppHost.start();
		ActivityController<FeedListActivity> list = Robolectric.buildActivity(FeedListActivity.class).setup();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		SQLiteDatabase db = open(SQLiteDatabase.OPEN_READWRITE);
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
		long day = 86400000L;
		// 16 days lies past the 15-day cut and 14 days within it, so only "view 14d" must remain;
		// since day is a long, days * day is computed in long arithmetic.
		for (int days : new int[] { 16, 14 }) {
			ContentValues old = new ContentValues();
			old.put("type", "view");
			old.put("name", days + "d");
			old.put("time", System.currentTimeMillis() - days * day);
			db.insert(KTStatTracker.TABLE_HITS, null, old);
		}
		db.close();

		// Two screens to one: hits older than 15 days go; none to zero: the session pauses and stops
		list.pause().stop();
		about.pause().stop();
		// "view 14d" follows both screen views because it was inserted after setup had logged
		// them.
		assertEquals(Arrays.asList("start pressecitron", "view PCviewNews", "view PCviewAbout", "view 14d",
				"pause pressecitron", "stop pressecitron"), hits());

		((PresseCitronApplication) RuntimeEnvironment.getApplication()).addActivityTrack();
		// Only the last hit is checked, so the earlier rows left in the table do not matter.
		List<String> hits = hits();
		assertEquals("start pressecitron", hits.get(hits.size() - 1));
	}
}
