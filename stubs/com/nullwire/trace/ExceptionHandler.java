/*
 * Stand-in for the outside crash reporter com.nullwire.trace, written for this
 * project from its one call, ExceptionHandler.register(Context, url).
 */
package com.nullwire.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the stack trace of an uncaught exception in a ".stacktrace" file of the
 * app's files folder and hands the exception on to the previous handler. At the
 * next {@link #register(Context, String)} the saved traces are posted to the url
 * (form fields package_name, package_version, stacktrace); each one posted with
 * a 2xx answer is deleted.
 */
public class ExceptionHandler {

	private static final String TAG = "nullwire.trace";

	/** System property which, when set, replaces the url given to register. */
	public static final String URL_PROPERTY = "nullwire.trace.url";

	static final String SUFFIX = ".stacktrace";

	private static volatile File sFilesDir;
	private static volatile String sPackageName;
	private static volatile String sVersion = "unknown";

	/**
	 * Install the handler (once) and post the traces kept by earlier runs.
	 * @param context A context of the application
	 * @param url The url receiving the traces
	 */
	public static void register(Context context, String url) {
		sFilesDir = context.getFilesDir();
		sPackageName = context.getPackageName();
		try {
			sVersion = context.getPackageManager().getPackageInfo(sPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error, version name not available");
		}

		final File[] traces = sFilesDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(SUFFIX);
			}
		});
		if (traces != null && traces.length > 0) {
			// The URL_PROPERTY override belongs to this stub only; the nullwire library posts to
			// the url given to register.
			final String target = System.getProperty(URL_PROPERTY, url);
			new Thread(new Runnable() {
				public void run() {
					submit(target, traces);
				}
			}, "nullwire-trace").start();
		}

		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof TraceHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceHandler(current));
		}
	}

	private static void submit(String url, File[] traces) {
		for (File trace : traces) {
			try {
				String body = "package_name=" + URLEncoder.encode(sPackageName, "UTF-8")
						+ "&package_version=" + URLEncoder.encode(String.valueOf(sVersion), "UTF-8")
						+ "&stacktrace=" + URLEncoder.encode(
								new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8), "UTF-8");
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
				int code = connection.getResponseCode();
				connection.disconnect();
				if (code >= 200 && code < 300) {
					trace.delete();
				}
			} catch (IOException e) {
				Log.e(TAG, "Error, cannot post the trace " + trace.getName(), e);
			}
		}
	}

	private static class TraceHandler implements Thread.UncaughtExceptionHandler {

		private final Thread.UncaughtExceptionHandler mPrevious;

		TraceHandler(Thread.UncaughtExceptionHandler previous) {
			mPrevious = previous;
		}

		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			File file = new File(sFilesDir, sVersion + "-" + System.currentTimeMillis() + SUFFIX);
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(trace.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "Error, cannot keep the trace", e);
			}
			if (mPrevious != null) {
				mPrevious.uncaughtException(thread, ex);
			}
		}
	}
}
