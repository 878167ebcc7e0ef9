/*
 * Does the host's part for Robolectric tests. start installs PCProvider, hides the windows of
 * activities opened earlier, and sends ad and trace traffic to a closed local port. storeFeed
 * seeds feed 0, runNextSync runs the sync service the app asked for, and idleUntil drives the main
 * looper while polling a condition. FeedServer is a small loopback HTTP server that serves
 * stubs/feed and counts requests per path. start comes first in each test, because it registers
 * the callback that records screens and installs the provider the others go through.
 */
package com.cyvivik.pressecitronrssplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvivik.feedget.adsmanager.AdServersStandIn;
import com.cyvivik.feedget.rssplayer.provider.KTRssPlayerContract;
import com.cyvivik.pressecitronrssplayer.provider.PCContract;
import com.cyvivik.pressecitronrssplayer.provider.PCProvider;
import com.cyvivik.pressecitronrssplayer.service.PCSyncService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test helper doing the host's part, as Android does for the app: installs PCProvider before
 * anything else, points the ad servers at this machine, runs the sync service that the app
 * starts, and serves feeds and images from 127.0.0.1 (the blog's feed server stand-in, stubs/feed).
 */
public final class AppHost {

	/** An address on this machine where nothing listens: the ad slots find no hub. */
	public static final String NO_SERVER = "http://127.0.0.1:9";

	private AppHost() {
	}

	/** Screens opened since the last start */
	private static final List<Activity> sScreens = new ArrayList<Activity>();

	/**
	 * Installs PCProvider and points the ad URLs at this machine (no hub unless a test starts one).
	 * The screens that an earlier test left open get their windows hidden, as Android hides those
	 * of stopped activities, so that their ad slots stop.
	 */
	public static PCProvider start() {
		for (Activity screen : sScreens) {
			screen.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		}
		sScreens.clear();
		// From now on every created activity is recorded, so the next start() can hide it.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter());
		// Registers the provider under its authority, so ContentResolver calls with PCContract
		// URIs reach it.
		PCProvider provider = Robolectric.setupContentProvider(PCProvider.class, PCContract.PC_CONTENT_AUTHORITY);
		AdServersStandIn.pointAt(NO_SERVER);
		// The trace URL system property gets the same unreachable address.
		System.setProperty("nullwire.trace.url", NO_SERVER + "/server.php");
		return provider;
	}

	/** Stores url as feed 0, the setting the app reads before res/xml/feedlist.xml. */
	public static void storeFeed(String url) {
		ContentValues values = new ContentValues();
		values.put(KTRssPlayerContract.Feeds.FEED_ID, 0);
		values.put(KTRssPlayerContract.Feeds.FEED_NAME, "Presse Citron");
		values.put(KTRssPlayerContract.Feeds.FEED_URL, url);
		RuntimeEnvironment.getApplication().getContentResolver().insert(KTRssPlayerContract.Feeds.CONTENT_URI, values);
	}

	/** Runs the next sync intent that the app started, on the main thread, and delivers its results. */
	public static Intent runNextSync() throws Exception {
		// Takes the oldest service intent recorded by the shadow application, or null when the app
		// started none.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			throw new AssertionError("no sync service started");
		}
		// create() runs the service's onCreate before the intent is handled.
		PCSyncService service = Robolectric.buildService(PCSyncService.class, intent).create().get();
		// onHandleIntent is declared on the superclass, which is why the lookup goes there.
		// Invoking it here runs the sync on this thread, and idling the main looper afterwards
		// delivers anything it posted.
		Method handle = service.getClass().getSuperclass().getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return intent;
	}

	/** Idles the main looper until done holds, for at most timeoutMs. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		// The condition is checked before the deadline test, so even a timeout of 0 gives it one
		// try.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The sleep lets background threads such as loaders and servers make progress between
			// looper passes.
			Thread.sleep(20);
		}
	}

	/**
	 * Only onActivityCreated records anything; the other callbacks are empty.
	 */
	private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, Bundle state) {
			sScreens.add(activity);
		}
		public void onActivityStarted(Activity activity) {
		}
		public void onActivityResumed(Activity activity) {
		}
		public void onActivityPaused(Activity activity) {
		}
		public void onActivityStopped(Activity activity) {
		}
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/** Serves stubs/feed (its 127.0.0.1:8000 links rewritten to this server) and any page put here. */
	public static class FeedServer {
		private final HttpServer http;
		private final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
		/** Requests received, per path */
		public final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

		public FeedServer() throws IOException {
			// Port 0 lets the system pick a free port, and backlog 0 takes the default.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", ex -> {
				String path = ex.getRequestURI().getPath();
				// Every request is counted, including those answered with 404.
				hits.merge(path, 1, Integer::sum);
				byte[] body = pages.get(path);
				// Pages added with put win over files of the same path.
				if (body == null && Files.isRegularFile(Paths.get("stubs/feed" + path))) {
					body = Files.readAllBytes(Paths.get("stubs/feed" + path));
					if (path.endsWith(".xml")) {
						// Only .xml files are rewritten. url("") gives this server's base, so
						// links in the feed point back here.
						body = new String(body, StandardCharsets.UTF_8).replace("http://127.0.0.1:8000", url(""))
								.getBytes(StandardCharsets.UTF_8);
					}
				}
				// A length of -1 sends no body, which suits the 404 case.
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			});
			http.start();
		}

		public String url(String path) {
			// The port is the one the server actually bound.
			return "http://127.0.0.1:" + http.getAddress().getPort() + path;
		}

		public void put(String path, String body) {
			pages.put(path, body.getBytes(StandardCharsets.UTF_8));
		}

		public int hits(String path) {
			return hits.getOrDefault(path, 0);
		}

		public void stop() {
			http.stop(0);
		}
	}
}
