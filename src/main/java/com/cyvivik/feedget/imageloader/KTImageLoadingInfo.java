/*
 * Bundles what one queued image load needs: the url, target view, options, listener, memory-cache
 * size limits, both caches and HTTP timeouts. KTImageLoader.displayImage builds it after tagging
 * the view with the url and hands it to a KTImageOperation. isConsistent compares that tag with
 * the url.
 */
package com.cyvivik.feedget.imageloader;

import android.widget.ImageView;

import com.cyvivik.feedget.imageloader.cache.KTImageDiskCache;
import com.cyvivik.feedget.imageloader.cache.KTImageMemoryCache;

import java.lang.ref.SoftReference;

class KTImageLoadingInfo {

	final String url;
	final SoftReference<ImageView> softRefImageView;
	final KTDisplayImageOption options;
	final KTImageLoaderListener listener;
	final int maxImageHeightForMemoryCache;
	final int maxImageWidthForMemoryCache;
    final KTImageMemoryCache memoryCache;
    final KTImageDiskCache diskCache;
	final int httpConnectionTimeout;
	final int httpReadTimeout;
	
	public KTImageLoadingInfo(String url, ImageView imageView, KTDisplayImageOption options, KTImageLoaderListener listener, int maxImageWidthForMemoryCache, int maxImageHeightForMemoryCache, KTImageMemoryCache memoryCache, KTImageDiskCache diskCache, int httpConnectionTimeout, int httpReadTimeout) {
		this.url = url;
		// A soft reference keeps a waiting operation from holding the view in memory; once it is
		// reclaimed, isConsistent returns false.
		this.softRefImageView = new SoftReference<ImageView>(imageView);
		this.options = options;
		this.listener = listener;
		this.maxImageHeightForMemoryCache = maxImageHeightForMemoryCache;
		this.maxImageWidthForMemoryCache = maxImageWidthForMemoryCache;
		this.memoryCache = memoryCache;
		this.diskCache = diskCache;
		this.httpConnectionTimeout = httpConnectionTimeout;
		this.httpReadTimeout = httpReadTimeout;
	}
	
	// Checks that the ImageView is still alive and still tagged with this url, since views may be reused.
	boolean isConsistent() {
		ImageView imageView = softRefImageView.get();
		// A later displayImage call on the same view retags it, so an older load for "a.png" sees
		// tag "b.png" and returns false.
		return imageView != null ? url.equals(imageView.getTag()) : false;
	}
}
