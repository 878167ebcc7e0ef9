/*
 * Runs the app end to end under Robolectric in a French phone configuration with native graphics.
 * It launches the splash screen, waits for it to open the list, runs the sync, and waits for
 * thumbnails and a list banner. It then prints the rows and the ad requests and draws the window
 * into a PNG. Each wait is bounded and ends with an AssertionError naming what never appeared.
 */
package com.cyvivik.pressecitronrssplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivik.feedget.adsmanager.AdServersStandIn;
import com.cyvivik.pressecitronrssplayer.ui.FeedListActivity;
import com.cyvivik.pressecitronrssplayer.ui.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, doing only the host's part, against the feed given by -Dfeed
 * (README.md), with the ad servers' stand-in: prints the list's rows and the stand-in's requests, and
 * saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.start();
		AdServersStandIn ads = new AdServersStandIn(1);
		ads.refreshTime = 60; // one banner a screen while the start runs
		ads.install();
		// Without -Dfeed the default feed address on port 8000 is used.
		AppHost.storeFeed(System.getProperty("feed", "http://127.0.0.1:8000/feed.xml"));
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// The splash stays while its ad shows: wait until it opens the list
		AppHost.idleUntil(() -> {
			// Each poll moves the looper clock on by 100 ms, so delayed posts such as the splash's
			// timing can fire. peek leaves the intent in place for the getNextStartedActivity call
			// below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(splash).peekNextStartedActivity() != null;
		}, 20000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) throw new AssertionError("the splash opened no screen");
		// Building from the splash's intent gives the list screen whatever extras the splash put
		// in it.
		FeedListActivity act = Robolectric.buildActivity(FeedListActivity.class, next).setup().get();
		// Throws if no service intent was started by this point.
		AppHost.runNextSync();
		ListView list = act.findViewById(android.R.id.list);
		// Drawables loaded from the same resource share a ConstantState, so identity comparison
		// tells that a row still shows the stub.
		Drawable.ConstantState stub = act.getDrawable(R.drawable.ic_launcher).getConstantState();
		boolean shown = AppHost.idleUntil(() -> {
			int rows = 0;
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView img = list.getChildAt(i).findViewById(R.id.item_image);
				if (img == null) continue;
				// A tagged image still showing the stub is still loading, so the wait continues.
				// Rows without an image view are not counted.
				if (img.getTag() != null && img.getDrawable().getConstantState() == stub) return false;
				rows++;
			}
			return rows > 0;
		}, 10000);
		if (!shown) throw new AssertionError("no rows with their thumbnails within 10 s");
		// Waits until some request received by ads carries both parameters.
		if (!AppHost.idleUntil(() -> ads.hits().stream().anyMatch(h -> h.contains("type=1") && h.contains("cat=2")), 10000))
			throw new AssertionError("no banner shown in the list within 10 s");
		// 100 steps of 50 ms advance 5 s.
		for (int i = 0; i < 100; i++) { // 5 s in frames, so the list's fades run to their end
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without a title view are skipped.
			if (row.findViewById(R.id.item_title) == null) continue;
			System.out.println(text(row, R.id.item_title) + "\n  " + text(row, R.id.item_date) + "\n  "
					+ text(row, R.id.item_article_preview));
		}
		System.out.println("Ad servers' stand-in received:");
		for (String request : ads.requests) {
			System.out.println("  " + request);
		}
		ads.stop();
		View decor = act.getWindow().getDecorView();
		// Draws at the current time, as the window would (legacy view fades read this time)
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
				SystemClock.uptimeMillis());
		// The bitmap is sized to the whole decor view, so the screenshot covers the full window.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
