/*
 * Keeps image bytes as files in one directory, one file per key, named by the key's MD5 in hex, so
 * any uri maps to a fixed file name. A write goes to a temporary file that is then renamed over
 * the target. get only checks that the file exists, and clear deletes the regular files of the
 * directory.
 */
package com.cyvivik.feedget.imageloader.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded images kept as files in one directory, one file per uri (named by the uri's MD5).
 */
public class KTImageDiskCache {

	private final File mCacheDir;

	public KTImageDiskCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * @return the file kept for this uri, or null when there is none
	 */
	public File get(String key) {
		File file = getFile(key);
		return file.exists() ? file : null;
	}

	/**
	 * Keeps the image's bytes for this uri, replacing any older file.
	 * @return the file written
	 */
	public File put(String key, byte[] data) throws IOException {
		// The directory is created on the first write; the isDirectory check covers another thread
		// creating it between exists and mkdirs.
		if (!mCacheDir.exists() && !mCacheDir.mkdirs() && !mCacheDir.isDirectory()) {
			throw new IOException("Cannot create " + mCacheDir);
		}
		File file = getFile(key);
		// Written beside then renamed, so a reader never sees a half-written file.
		File tmp = new File(mCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tmp);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		// If the rename fails, for example because the target exists on some file systems, the old
		// file is deleted and the rename is tried once more.
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				tmp.delete();
				throw new IOException("Cannot write " + file);
			}
		}
		return file;
	}

	/**
	 * Deletes every file of the cache.
	 */
	public void clear() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}

	private File getFile(String key) {
		return new File(mCacheDir, md5(key));
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is written as two lowercase hex digits, so the 16-byte digest gives a
				// 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// When MD5 or UTF-8 is unavailable, the key's hashCode names the file instead.
			return String.valueOf(s.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(s.hashCode());
		}
	}
}
