/*
 * Sets up app-wide services once at process start: a stat tracker, a shared image loader with disk
 * and memory caches sized to the screen, and the ad layout's drawables and server mode. Activities
 * then call addActivityTrack and deleteActivityTrack in pairs. The shared counter they update
 * starts the tracker with the first tracked activity and stops it when the last one leaves.
 */
package com.cyvivik.pressecitronrssplayer;

import android.app.Application;
import android.util.DisplayMetrics;

import com.cyvivik.feedget.adsmanager.KTAdsLayout;
import com.cyvivik.feedget.adsmanager.KTAdsManager_Constants;
import com.cyvivik.feedget.imageloader.KTImageLoader;
import com.cyvivik.feedget.imageloader.KTImageLoaderConfiguration;
import com.cyvivik.feedget.imageloader.cache.KTImageDiskCache;
import com.cyvivik.feedget.imageloader.cache.KTImageMemoryCache;
import com.cyvivik.feedget.imageloader.utils.KTStorageUtils;
import com.cyvivik.feedget.stats.KTStatTracker;

import java.io.File;

public class PresseCitronApplication extends Application {
	
	/*****************************
	 * STAT TRACKER PARAMETERS 
	 *****************************/
	private static final int APP_ID = 622;
	/**
	 * Passed with APP_ID to the tracker's start call.
	 */
	private static final String APP_NAME_MM = "pressecitron";
	
	/**
	 * Public event name constants; this class does not use them itself.
	 */
	public static final String PCviewAbout = "PCviewAbout";
	public static final String PCviewNews = "PCviewNews";
	public static final String PCviewNewsDetails = "PCviewNewsDetails";
	
	public static final String PCclickShareArticle = "PCclickShareArticle";
	public static final String PCclickShareApp = "PCclickShareApp";
	public static final String PCclickPClink = "PCclickPClink";
	public static final String PCclickCyvivikLink = "PCclickCyvivikLink";

	KTStatTracker mTracker;
	/**
	 * Number of currently registered activities; the tracker runs while this is above zero.
	 */
	int mActivityTrackCount = 0;
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Init stat tracker
        mTracker = KTStatTracker.getInstance();
        mTracker.setDebugMode(false);
        // Image loader settings
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        File cacheDir = KTStorageUtils.getCacheDirectory(this, "PresseCitron/Cache");
    	// Memory-cached images are capped at the screen's pixel size. The memory cache holds
    	// 10*1024*1024 = 10,485,760 bytes, HTTP timeouts are 3000 ms, and at most 3 loader threads
    	// run.
    	KTImageLoaderConfiguration config = new KTImageLoaderConfiguration.Builder(this)
	    	.setMaxImageWidthForMemoryCache(dm.widthPixels)
	    	.setMaxImageHeightForMemoryCache(dm.heightPixels)
	    	.setDiskCache(new KTImageDiskCache(cacheDir))
	    	.setHttpConnectionTimeout(3000)
	    	.setHttpReadTimeout(3000)
	    	.setMemoryCache(new KTImageMemoryCache(10*1024*1024))
	    	.setNbMaxThread(3)
	    	.build();
    	KTImageLoader.getInstance().init(config);
    	KTImageLoader.getInstance().setDebugMode(false);
    	// AdsLayout settings
    	KTAdsLayout.setDrawableNextId(R.drawable.ktwebactivity_arrowright);
    	KTAdsLayout.setDrawablePreviousId(R.drawable.ktwebactivity_arrowleft);
    	KTAdsLayout.setDrawableStopId(R.drawable.ktwebactivity_stop);
    	KTAdsLayout.setDrawableRefreshId(R.drawable.ktwebactivity_reload);
    	KTAdsLayout.setServerMode(KTAdsManager_Constants.PROD_MODE);
    	KTAdsLayout.setDebugMode(false);
    }
	
	
	/**
	 * Increments the number of tracked activities,
	 * starting the tracker on the first one.
	 */
	public void addActivityTrack() {
		// Only the step from zero to one starts the tracker, so later activities reuse the running
		// session.
		if(mActivityTrackCount == 0) {
			mTracker.start(APP_ID, APP_NAME_MM, this);
		}
		mActivityTrackCount++;
	}

	/**
	 * Decrements the number of tracked activities,
	 * stopping the tracker when none is left.
	 */
	public void deleteActivityTrack() {
		mActivityTrackCount--;
		if(mActivityTrackCount == 0) {
			// The session is paused before the tracker is stopped.
			mTracker.trackPause();
			mTracker.stop();
		}
		else if(mActivityTrackCount == 1) {
			// Runs only when the count drops to exactly one, for example from 2 to 1, never while
			// it is rising.
			mTracker.clearOldDatabaseHits(1296000L);
		}
	}
	
}
