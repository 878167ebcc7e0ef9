/*
 * Checks the launcher screen: it shows version name 1.0, and its crash reporter keeps a
 * .stacktrace file and passes the exception on. It also starts FeedListActivity and finishes
 * between 2.9 s and 3.1 s of main-looper time. The default uncaught-exception handler is swapped
 * for a recorder and restored in finally.
 */
package com.cyvivik.pressecitronrssplayer.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvivik.pressecitronrssplayer.AppHost;
import com.cyvivik.pressecitronrssplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

	private static File[] traces() {
		// Lists the .stacktrace files of the app's files folder; listFiles returns null if the
		// folder cannot be read.
		return RuntimeEnvironment.getApplication().getFilesDir().listFiles((d, n) -> n.endsWith(".stacktrace"));
	}

	@Test
	public void splashShowsVersionRegistersCrashReporterAndOpensListAfter3s() throws Exception {
		AppHost.start();
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = new Throwable[1];
		// Set before the splash registers its reporter, so the reporter keeps this recorder as its
		// previous handler; the assertSame below proves it is handed the exception.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
			assertEquals("1.0", ((TextView) splash.findViewById(R.id.tv_version_name)).getText().toString());

			RuntimeException crash = new IllegalStateException("crash for the reporter");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handed[0]);
			// Exactly one file is expected, so the files folder must hold no earlier trace when
			// the test starts.
			assertEquals(1, traces().length);
			assertTrue(new String(Files.readAllBytes(traces()[0].toPath()), "UTF-8").contains("crash for the reporter"));

			// 2900 ms is just short of 3 s and 200 ms more passes it, so the start must fall in
			// (2.9 s, 3.1 s].
			shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2900));
			assertNull(shadowOf(splash).getNextStartedActivity());
			shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(splash).getNextStartedActivity();
			assertEquals(FeedListActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
		} finally {
			// Restores the JVM-wide default so neither the reporter nor the recorder reaches later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
