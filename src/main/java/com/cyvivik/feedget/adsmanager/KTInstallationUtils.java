/*
 * Makes a random UUID on the first run and writes it to the file INSTALLATION in the files
 * directory. Each run reads it back into the static sID, and later calls return sID without
 * touching the file.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Gives one id per installation, kept in a file of the application's private files directory.
 */
public class KTInstallationUtils {

	private static final String TAG = "KTInstallationUtils";
	private static final String INSTALLATION = "INSTALLATION";

	private static String sID;

	/**
	 * Reads the installation's id, creating it on the first run.
	 * @param contextReference The application context
	 * @return The id, or null when there is no context and no id read yet
	 */
	public static synchronized String getUUID(WeakReference<Context> contextReference) {
		Context context = contextReference.get();
		// Once the id has been read, it is returned even if the context is gone; before that, a
		// cleared reference gives null.
		if (sID == null && context != null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					try {
						out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					} finally {
						out.close();
					}
				}
				FileInputStream in = new FileInputStream(installation);
				try {
					byte[] bytes = new byte[(int) installation.length()];
					int read = 0;
					// read may return fewer bytes than asked, so the loop continues until the
					// file's length is read or the stream ends.
					while (read < bytes.length) {
						int n = in.read(bytes, read, bytes.length - read);
						if (n < 0) {
							break;
						}
						read += n;
					}
					sID = new String(bytes, 0, read, "UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// sID stays null, so the next call tries again.
				Log.e(TAG, "Unable to read or write the installation id", e);
			}
		}
		return sID;
	}
}
