/*
 * Drives the app-wide KTImageLoader with options that show a stub first and then cache both in
 * memory and on disk. A listener counts started and completed loads in one array. Images come from
 * an AppHost.FeedServer on loopback, and display() idles the main looper until the completion
 * count reaches the number asked for. JUnit builds a new instance per test, so the counters start
 * at zero each time while the loader's state does not.
 */
package com.cyvivik.feedget.imageloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyvivik.feedget.imageloader.cache.KTImageMemoryCache;
import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loader as PresseCitronApplication.onCreate configured it; its caches and queue live across tests. */
@RunWith(RobolectricTestRunner.class)
public class KTImageLoaderTest {

	final KTImageLoader loader = KTImageLoader.getInstance();
	final KTDisplayImageOption options = new KTDisplayImageOption.Builder().showStubImage(R.drawable.ic_launcher)
			.cacheInMemory().cacheOnDisc().build();
	/** started, completed */
	final int[] calls = new int[2];
	final KTImageLoaderListener listener = new KTImageLoaderListener() {
		public void onLoadingStarted() {
			calls[0]++;
		}

		public void onLoadingComplete() {
			calls[1]++;
		}
	};

	/** The same URL again comes from memory, after clearMemoryCache from disk, after clearDiscCache by HTTP. */
	@Test
	public void displayUsesMemoryThenDiskThenNetwork() throws Exception {
		AppHost.start();
		AppHost.FeedServer server = new AppHost.FeedServer();
		String url = server.url("/thumb-3.png");
		Bitmap thumb = BitmapFactory.decodeFile("stubs/feed/thumb-3.png");
		try {
			// display waits for completion 1, so calls[1] is 1 once it returns.
			ImageView first = display(url, 1);
			assertTrue(thumb.sameAs(bitmap(first)));
			ImageView again = new ImageView(RuntimeEnvironment.getApplication());
			// No wait is needed here: the assert right after expects the bitmap already set. The
			// counts {1, 2} show that a memory hit calls onLoadingComplete but not
			// onLoadingStarted.
			loader.displayImage(url, again, options, listener);
			// assertSame checks that it is the same Bitmap object, not just equal pixels, which is
			// what proves the memory cache served it.
			assertSame(bitmap(first), bitmap(again));
			assertArrayEquals(new int[] {1, 2}, calls);

			loader.clearMemoryCache();
			// The third completion comes from disk: the server count for the path stays at 1.
			assertTrue(thumb.sameAs(bitmap(display(url, 3))));
			assertEquals(1, server.hits("/thumb-3.png"));

			loader.clearMemoryCache();
			loader.clearDiscCache();
			// With both caches cleared the fourth completion needs HTTP again, so the count goes
			// to 2.
			assertTrue(thumb.sameAs(bitmap(display(url, 4))));
			assertEquals(2, server.hits("/thumb-3.png"));
		} finally {
			server.stop();
		}
	}

	/** stop() drops the queued loads (never fetched, listeners not called, stub kept); later loads still run. */
	@Test
	public void stopDropsQueuedLoads() throws Exception {
		AppHost.start();
		AppHost.FeedServer server = new AppHost.FeedServer();
		Bitmap stub = ((BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_launcher)).getBitmap();
		ImageView[] views = new ImageView[5];
		// Pausing keeps every load from finishing before stop() runs.
		loader.operationQueue.pause();
		try {
			// 3 threads hold a load each, the others wait in the queue
			for (int i = 0; i < views.length; i++) {
				views[i] = new ImageView(RuntimeEnvironment.getApplication());
				loader.displayImage(server.url("/stop-" + i + ".png"), views[i], options, listener);
			}
			loader.stop();
		} finally {
			// Resumed in finally so that an exception cannot leave the shared queue paused for
			// later tests.
			loader.operationQueue.resume();
		}
		assertTrue(BitmapFactory.decodeFile("stubs/feed/thumb-4.png").sameAs(bitmap(display(server.url("/thumb-4.png"), 1))));
		// Starts: the five stopped displays count one each, plus one for thumb-4, giving 6. Only
		// thumb-4 completed, giving 1.
		assertArrayEquals(new int[] {6, 1}, calls);
		for (int i = 0; i < views.length; i++) {
			assertTrue(stub.sameAs(bitmap(views[i])));
			// Zero hits shows the stopped loads never reached the server.
			assertEquals(0, server.hits("/stop-" + i + ".png"));
		}
		server.stop();
	}

	/** The memory cache drops the least recently used bitmaps past its size. */
	@Test
	public void memoryCacheDropsLeastRecentlyUsed() {
		Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// Each 10x10 ARGB_8888 bitmap is 10*10*4 = 400 bytes. Reading "a" makes "b" the least
		// recently used, so adding "c" (1200 > 1000) evicts "b".
		KTImageMemoryCache cache = new KTImageMemoryCache(1000); // two of 400 bytes
		cache.put("a", a);
		cache.put("b", b);
		cache.get("a");
		cache.put("c", c);
		assertSame(a, cache.get("a"));
		assertNull(cache.get("b"));
		assertSame(c, cache.get("c"));
	}

	/** Displays url in a new view, checks the stub shows first, and waits for the completion numbered done. */
	private ImageView display(String url, int done) throws InterruptedException {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.displayImage(url, view, options, listener);
		// The stub must already be set synchronously, before any completion. It is identified by
		// the resource id recorded by the shadow drawable.
		assertEquals(R.drawable.ic_launcher, shadowOf(view.getDrawable()).getCreatedFromResId());
		// Each poll idles the main looper, so whatever the loader posts there can run. After 5 s
		// the wait gives up and the assert fails.
		assertTrue(AppHost.idleUntil(() -> calls[1] == done, 5000));
		return view;
	}

	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
