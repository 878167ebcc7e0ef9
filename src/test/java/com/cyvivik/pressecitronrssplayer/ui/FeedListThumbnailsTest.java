/*
 * Checks that list rows show the launcher icon while their image loads are held, then each row's
 * own thumbnail, and that a rebound row view loses its old one. AppHost serves a local feed and
 * stores its URL, and a paused KTOperationQueue holds the loads until resume. The queue is paused
 * before the activity is built, so no load can finish before the stub checks. The finally block
 * resumes the queue and stops the server even when an assertion fails, so neither outlives the
 * test.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvivik.feedget.operationqueue.KTOperationQueue;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedListThumbnailsTest {

	/** Rows show the stub while the loads wait, then each its own thumbnail; no thumbnail keeps the stub. */
	@Test
	public void rowsShowStubThenTheirOwnThumbnail() throws Exception {
		AppHost.start();
		AppHost.FeedServer server = new AppHost.FeedServer();
		AppHost.storeFeed(server.url("/feed.xml"));
		// Builds the image loader's shared executor anew, held until resume
		KTOperationQueue queue = new KTOperationQueue(3);
		queue.pause();
		try {
			FeedListActivity activity = Robolectric.buildActivity(FeedListActivity.class).setup().get();
			AppHost.runNextSync();
			ListView list = activity.findViewById(android.R.id.list);
			// Rows are read by child index, so the wait needs at least four children (index 3)
			// within 5000 ms of idling.
			assertTrue(AppHost.idleUntil(() -> list.getChildCount() >= 4, 5000));
			// sameAs compares size, config and pixels, so each row must hold a bitmap equal to the
			// decoded ic_launcher drawable, not the same object.
			Bitmap stub = ((BitmapDrawable) activity.getDrawable(R.drawable.ic_launcher)).getBitmap();
			// Row 2 is skipped here; it is checked after resume, where it must still hold the
			// stub.
			for (int i : new int[] {0, 1, 3}) {
				assertTrue("row " + i, stub.sameAs(image(list, i)));
			}
			queue.resume();
			// newest first: thumb-4, thumb-3, none (media:thumbnail inside media:content), thumb-1
			Bitmap[] thumbs = {png("thumb-4"), png("thumb-3"), png("thumb-1")};
			// thumbs[2] pairs with row 3 because row 2 has no thumbnail; all three rows must match
			// within the one 5000 ms wait.
			assertTrue(AppHost.idleUntil(() -> thumbs[0].sameAs(image(list, 0)) && thumbs[1].sameAs(image(list, 1))
					&& thumbs[2].sameAs(image(list, 3)), 5000));
			assertTrue("row 2 has no thumbnail and should keep the stub", stub.sameAs(image(list, 2)));
			// row 0's view recycled for row 2 drops row 0's thumbnail
			list.getAdapter().getView(2, list.getChildAt(0), list);
			// Child 0 is the view just rebound to position 2, so a bitmap left over from its first
			// row makes this fail.
			assertTrue(stub.sameAs(image(list, 0)));
		} finally {
			queue.resume();
			server.stop();
		}
	}

	/**
	 * Paths are relative to the working directory; decodeFile returns null for a missing file.
	 */
	private static Bitmap png(String name) {
		return BitmapFactory.decodeFile("stubs/feed/" + name + ".png");
	}

	/**
	 * Gives null when item_image holds no BitmapDrawable, so a stub.sameAs(...) check is false
	 * there rather than a cast failing.
	 */
	private static Bitmap image(ListView list, int row) {
		Drawable d = ((ImageView) list.getChildAt(row).findViewById(R.id.item_image)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
