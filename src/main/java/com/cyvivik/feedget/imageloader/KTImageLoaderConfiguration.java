/*
 * Collects the image loader's settings in a Builder and freezes them in package-private final
 * fields for the package's classes to read. build() replaces every number left at zero or below
 * and every cache left null with a default, then copies the builder into the configuration.
 */
package com.cyvivik.feedget.imageloader;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cyvivik.feedget.imageloader.cache.KTImageDiskCache;
import com.cyvivik.feedget.imageloader.cache.KTImageMemoryCache;
import com.cyvivik.feedget.imageloader.utils.KTStorageUtils;

/**
 * Configuration of {@link KTImageLoader}, built with {@link Builder}. What is not set gets a
 * default in {@link Builder#build()}.
 */
public final class KTImageLoaderConfiguration {

	/**
	 * Defaults used by build(): 3 images loading at the same time, 5 seconds to connect, 20
	 * seconds to read, and a cache subdirectory name for KTStorageUtils.
	 */
	static final int DEFAULT_NB_MAX_THREAD = 3;
	static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 5000;
	static final int DEFAULT_HTTP_READ_TIMEOUT = 20000;
	static final String DEFAULT_CACHE_DIRECTORY = "KTImageLoader/Cache";

	final int nbMaxThread;
	final int maxImageWidthForMemoryCache;
	final int maxImageHeightForMemoryCache;
	final int httpConnectionTimeout;
	final int httpReadTimeout;
	final KTImageMemoryCache memoryCache;
	final KTImageDiskCache diskCache;
	final KTDisplayImageOption defaultDisplayImageOptions;

	private KTImageLoaderConfiguration(Builder builder) {
		nbMaxThread = builder.nbMaxThread;
		maxImageWidthForMemoryCache = builder.maxImageWidthForMemoryCache;
		maxImageHeightForMemoryCache = builder.maxImageHeightForMemoryCache;
		httpConnectionTimeout = builder.httpConnectionTimeout;
		httpReadTimeout = builder.httpReadTimeout;
		memoryCache = builder.memoryCache;
		diskCache = builder.diskCache;
		defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
	}

	public static class Builder {
		private final Context context;
		private int nbMaxThread = 0;
		private int maxImageWidthForMemoryCache = 0;
		private int maxImageHeightForMemoryCache = 0;
		private int httpConnectionTimeout = 0;
		private int httpReadTimeout = 0;
		private KTImageMemoryCache memoryCache;
		private KTImageDiskCache diskCache;
		private KTDisplayImageOption defaultDisplayImageOptions;

		public Builder(Context context) {
			// The application context is kept when there is one, so the builder does not hold an
			// activity.
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/**
		 * Number of images loaded at the same time.
		 */
		public Builder setNbMaxThread(int nbMaxThread) {
			this.nbMaxThread = nbMaxThread;
			return this;
		}

		/**
		 * Bitmaps kept in memory are scaled down to fit this width.
		 */
		public Builder setMaxImageWidthForMemoryCache(int maxImageWidthForMemoryCache) {
			this.maxImageWidthForMemoryCache = maxImageWidthForMemoryCache;
			return this;
		}

		/**
		 * Bitmaps kept in memory are scaled down to fit this height.
		 */
		public Builder setMaxImageHeightForMemoryCache(int maxImageHeightForMemoryCache) {
			this.maxImageHeightForMemoryCache = maxImageHeightForMemoryCache;
			return this;
		}

		/**
		 * @param httpConnectionTimeout in milliseconds
		 */
		public Builder setHttpConnectionTimeout(int httpConnectionTimeout) {
			this.httpConnectionTimeout = httpConnectionTimeout;
			return this;
		}

		/**
		 * @param httpReadTimeout in milliseconds
		 */
		public Builder setHttpReadTimeout(int httpReadTimeout) {
			this.httpReadTimeout = httpReadTimeout;
			return this;
		}

		public Builder setMemoryCache(KTImageMemoryCache memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		public Builder setDiskCache(KTImageDiskCache diskCache) {
			this.diskCache = diskCache;
			return this;
		}

		public KTImageLoaderConfiguration build() {
			if (nbMaxThread <= 0) {
				nbMaxThread = DEFAULT_NB_MAX_THREAD;
			}
			// Display metrics are read only when a limit is missing, and each missing side takes
			// the screen's size. On a 480 by 800 screen, with the width set to 300 and the height
			// left at 0, the limits become 300 and 800.
			if (maxImageWidthForMemoryCache <= 0 || maxImageHeightForMemoryCache <= 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				if (maxImageWidthForMemoryCache <= 0) {
					maxImageWidthForMemoryCache = dm.widthPixels;
				}
				if (maxImageHeightForMemoryCache <= 0) {
					maxImageHeightForMemoryCache = dm.heightPixels;
				}
			}
			if (httpConnectionTimeout <= 0) {
				httpConnectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;
			}
			if (httpReadTimeout <= 0) {
				httpReadTimeout = DEFAULT_HTTP_READ_TIMEOUT;
			}
			// maxMemory returns a long that is Long.MAX_VALUE when the VM has no limit, so the
			// eighth is capped at Integer.MAX_VALUE before the cast; a 64 MB heap gives an 8 MB
			// cache.
			if (memoryCache == null) {
				// An eighth of the heap the VM may use
				memoryCache = new KTImageMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
			}
			if (diskCache == null) {
				// The default disk cache uses the directory that KTStorageUtils picks for this
				// subdirectory name.
				diskCache = new KTImageDiskCache(KTStorageUtils.getCacheDirectory(context, DEFAULT_CACHE_DIRECTORY));
			}
			if (defaultDisplayImageOptions == null) {
				// With no options set, the defaults show no stub and cache nowhere.
				defaultDisplayImageOptions = new KTDisplayImageOption.Builder().build();
			}
			// build() writes the defaults back into the builder, so a second build() on the same
			// builder reuses the same caches.
			return new KTImageLoaderConfiguration(this);
		}
	}
}
