package com.cyvivik.feedget.imageloader;

/**
 * Listener for the loading of one image by {@link KTImageLoader}. Both calls run on the main
 * thread.
 */
public interface KTImageLoaderListener {

	/**
	 * The image was not in memory and its loading has been queued.
	 */
	void onLoadingStarted();

	/**
	 * The loading ended and the view still shows this image's uri (the bitmap is set if it could
	 * be loaded).
	 */
	void onLoadingComplete();
}
