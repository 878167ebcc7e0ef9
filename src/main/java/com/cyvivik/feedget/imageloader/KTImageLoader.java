package com.cyvivik.feedget.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.operationqueue.KTOperationQueue;

/**
 * Singleton for image loading. Two main public methods: {@link #init(KTImageLoaderConfiguration)} and {@link #displayImage(String, ImageView, KTDisplayImageOption, KTImageLoaderListener)}
 */
public class  KTImageLoader implements KTIComponentInfos{

	static final String DESCRIPTION = "KTImageLoader 2.0 @ 03/01/2012";
	static final String ERROR_NOT_INIT = "KTImageLoader must be init with configuration before using";
	static final String ERROR_INIT_NULL_CONFIG = "KTImageLoader must be init with configuration not null";

    static final String TAG = "KTImageLoader";

    final static String DATE_LAST_BUILD = "03/01/2012";
    final static String COMPONENT_VERSION = "KTImageLoader 2.0";

	static KTImageLoader sInstance;

	KTImageLoaderConfiguration configuration;
	KTOperationQueue operationQueue;
	
	
	public static KTImageLoader getInstance() {
		// Double-checked lazy creation, so the lock is taken only until the instance exists.
		if (sInstance == null) {
			synchronized (KTImageLoader.class) {
				if (sInstance == null) {
					sInstance = new KTImageLoader();
				}
			}
		}
		return sInstance;
	}

    static boolean mDebugMode = false;

	/**
	 * The debug flag is static and pushed to KTOperationQueue, so setDebugMode affects every
	 * instance.
	 */
	public KTImageLoader() {
        KTOperationQueue.setDebugMode(mDebugMode);
	}
	
	/**
	 * Init KTImageLoader for future work. Only the first non-null configuration is kept.
	 * @param configuration {@link KTImageLoaderConfiguration} for {@link KTImageLoader} singleton. <b>Must not be null!
	 */
	 synchronized public void init(KTImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException(ERROR_INIT_NULL_CONFIG);
		}
		// Later configurations are ignored once one is set, so the thread count of the operation
		// queue is fixed by the first call.
		if (this.configuration == null) {
			this.configuration = configuration;
			operationQueue = new KTOperationQueue(configuration.nbMaxThread);
		}
	}
	
	/**
	 * Will display bitmap in ImageView<br />
	 * Calls {@link #displayImage(String, android.widget.ImageView, KTDisplayImageOption, KTImageLoaderListener)} method of
	 * KTImageLoader.
	 */
	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null, null);
	}
	/**
	 * Will display bitmap in ImageView<br />
	 * Calls {@link #displayImage(String, android.widget.ImageView, KTDisplayImageOption, KTImageLoaderListener)} method of
	 * KTImageLoader.
	 */
	public void displayImage(String uri, ImageView imageView, KTDisplayImageOption options) {
		displayImage(uri, imageView, options, null);
	}

	/**
	 * Will display bitmap in ImageView<br />
	 * Calls {@link #displayImage(String, android.widget.ImageView, KTDisplayImageOption, KTImageLoaderListener)} method of
	 * KTImageLoader.
	 */
	public void displayImage(String uri, ImageView imageView, KTImageLoaderListener listener) {
		displayImage(uri, imageView, null, listener);
	}

	/**
	 * Add display image task to execution pool. Image will be set to ImageView when it's turn.<br/>
	 * Default {@link KTDisplayImageOption display image options} from {@link KTImageLoaderConfiguration configuration} will be
	 * used for image displaying.
	 *
	 * @param imageView {@link ImageView} which should display image
	 * @param options   {@link KTDisplayImageOption Display options} for image displaying. If <b>null</b> - default display image
	 *                  options from configuration will be used.
	 * @param listener  {@link KTImageLoaderListener Listener} for image loading process.
	 */
	public void displayImage(String uri, ImageView imageView, KTDisplayImageOption options, KTImageLoaderListener listener) {

		if (configuration == null) {
			throw new RuntimeException(ERROR_NOT_INIT);
		}

		// An empty or null uri, or a null view, returns without calling the listener.
		if (uri == null || uri.length() == 0 || imageView == null) {
			return;
		}

		if (options == null) {
			options = configuration.defaultDisplayImageOptions;
		}
		// The tag marks which uri this view now expects. KTImageLoadingInfo.isConsistent compares
		// against it, so a view reused for another uri does not get a stale image.
		imageView.setTag(uri);


		// Look for it in the cache
		
		Bitmap bmp = configuration.memoryCache.get(uri);

        // A recycled bitmap cannot be drawn, so it counts as a cache miss.
        if (bmp == null || bmp.isRecycled()) {
			// No? then lets do a post to download/cache the image

			// display stubImage
			if (options.isShowStubImage()) {
				// The view is cleared or shows the stub right away, so a reused view does not keep
				// its previous image while loading.
				imageView.setImageResource(options.getStubImage());
			} else {
                imageView.setImageBitmap(null);
            }
			if (listener != null) {
				listener.onLoadingStarted();
			}
			KTImageLoadingInfo imageLoadingInfo = new KTImageLoadingInfo(uri, imageView, options, listener,
					configuration.maxImageWidthForMemoryCache, configuration.maxImageHeightForMemoryCache, configuration.memoryCache,
					configuration.diskCache, this.configuration.httpConnectionTimeout, this.configuration.httpReadTimeout);
			KTImageOperation operation = new KTImageOperation(imageLoadingInfo);
			this.operationQueue.addToQueue(operation);

		} else {
			// Yes? just display the bitmap in the ImageView
			imageView.setImageBitmap(bmp);

			if (listener != null) {
				listener.onLoadingComplete();
			}
		}
	}

	
	/**
	 * Cancel current tasks
	 */
	public void stop() {
		// The queue exists only after init, so stop is a no-op before that.
		if (operationQueue != null) {
			operationQueue.cancelAllOperations();
		}
	}
	/**
	 * Clear memory cache
	 */
	public void clearMemoryCache() {
		if (configuration != null) {
			configuration.memoryCache.clear();
		}
	}
	/**
	 * Clear disk cache
	 */
	public void clearDiscCache() {
		if (configuration != null) {
			configuration.diskCache.clear();
		}
	}

    @Override
    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        KTOperationQueue.setDebugMode(mDebugMode);
    }

    @Override
    public String componentVersion() {
        return DESCRIPTION;
    }
}
