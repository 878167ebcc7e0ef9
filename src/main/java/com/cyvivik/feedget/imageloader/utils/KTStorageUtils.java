/*
 * Chooses the directory for the image loader's files. It uses the relative path on external
 * storage when that storage is mounted, the app holds the write permission, and the folder exists
 * or can be made and is writable. Otherwise it uses the same path under the app's internal cache
 * directory.
 */
package com.cyvivik.feedget.imageloader.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Where the image loader keeps its files.
 */
public final class KTStorageUtils {

	private KTStorageUtils() {
	}

	/**
	 * @param context
	 * @param cacheDir a relative path, e.g. "MyApp/Cache"
	 * @return that folder on the external storage when it can be written there, else the same
	 *         folder under the application's cache directory
	 */
	public static File getCacheDirectory(Context context, String cacheDir) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
			// By operator precedence this reads as (not a directory and cannot be created) or not
			// writable; either case falls back to internal storage.
			if (!dir.isDirectory() && !dir.mkdirs() || !dir.canWrite()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = new File(context.getCacheDir(), cacheDir);
			dir.mkdirs();
		}
		return dir;
	}
}
