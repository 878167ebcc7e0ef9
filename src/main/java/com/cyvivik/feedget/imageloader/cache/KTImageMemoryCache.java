/*
 * Holds decoded bitmaps by uri in an LruCache whose size counts bytes rather than entries, so
 * maxBytes bounds the pixel memory kept.
 */
package com.cyvivik.feedget.imageloader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory by uri. Past maxBytes the least recently used bitmaps are dropped.
 */
public class KTImageMemoryCache {

	private final LruCache<String, Bitmap> mCache;

	/**
	 * @param maxBytes the total size in bytes of the bitmaps kept
	 */
	public KTImageMemoryCache(int maxBytes) {
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes of pixel data are the row size times the rows; for example, a 100x50
				// ARGB_8888 bitmap counts 400 × 50 = 20000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * @return the bitmap kept for this uri, or null
	 */
	public Bitmap get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		// LruCache throws on a null key or value, so such puts are ignored instead.
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	public void clear() {
		mCache.evictAll();
	}
}
