package com.cyvivik.feedget.adsmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivik.feedget.utility.KTNetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class calls for an advertisement, then creates the appropriate
 * adapter for the returned ad server.
 *
 * @see KTAdsManager
 * @see KTAdsAdapter
 *
 */
public class KTAdsLayout extends LinearLayout implements KTAdsAdapter.KTAdsAdapterListener, KTAdsStatManager.KTAdsStatManagerListener {
	
	/**
	 * This interface must be implemented by classes
	 * wishing to know about KTAdsLayout events
	 */
	public interface KTAdsLayoutListener {
		
		/**
		 * This method is triggered when an ad is loaded
		 * @param adsLayout The triggering instance
		 * @param time The display time reported by the adapter
		 */
		void adsLayoutDidLoadAdWithDisplayTime(KTAdsLayout adsLayout, float time);
		/**
		 * This method is triggered when an ad fails to load
		 * @param adsLayout The triggering instance
		 * @param error The error that occured while loading the ad
		 */
		void adsLayoutDidFailLoadAdWithError(KTAdsLayout adsLayout, String error);
		/**
		 * This method is triggered when the adapter will begin an interaction
		 * @param adsLayout The triggering instance
		 */
		void adsLayoutWillBeginInteraction(KTAdsLayout adsLayout);
		/**
		 * This method is triggered when the adapter did begin an interaction
		 * @param adsLayout The triggering instance
		 */
		void adsLayoutDidBeginInteraction(KTAdsLayout adsLayout);
		/**
		 * This method is triggered when the adapter will leave the application
		 * @param adsLayout The triggering instance
		 */
		void adsLayoutWillLeaveApplication(KTAdsLayout adsLayout);
		/**
		 * This method is triggered when the adapter will end an interaction
		 * @param adsLayout The triggering instance
		 */
		void adsLayoutWillEndInteraction(KTAdsLayout adsLayout);
		/**
		 * This method is triggered when an interaction has ended
		 * @param adsLayout The triggering instance
		 */
		void adsLayoutDidEndInteraction(KTAdsLayout adsLayout);
	}
	
	private static final String TAG = "KTAdsLayout";
	
	/**
	 * Bound to the Looper of the thread that builds the view. handleAd and adapter creation are
	 * posted here so they run on that thread, not on the scheduler thread.
	 */
	final Handler handler = new Handler();

    /**
     * A single worker thread runs hub calls and rotations one at a time, in the order they were
     * scheduled. It ends once no task has been pending for a second, so a layout that is gone
     * leaves no thread behind, and the next task scheduled starts a new one.
     */
    final ScheduledThreadPoolExecutor scheduler =
        new ScheduledThreadPoolExecutor(1 /* number of threads */);
    {
        scheduler.setKeepAliveTime(1, TimeUnit.SECONDS);
        scheduler.allowCoreThreadTimeOut(true);
    }
    WeakReference<Activity> activityReference;
    private WeakReference<LinearLayout> superViewReference;
    private KTAdsManager adsManager;
    private KTAdsAdapter adsAdapter;
    private KTAdsParameters adsParams;
    private KTHubResponse hubResponse;
    
    protected static boolean mDebugMode = false;

    // Written on the UI thread and read on the scheduler thread, or the other way round.
    private volatile boolean hasWindow = false;
    private volatile boolean isStopped = false;

    private volatile boolean isScheduled = false;
    boolean interactionInProgress = false;
    boolean rotateAtInteractionEnd = false;
    boolean paramChanged = false;
    boolean forceHubCall = false;
    boolean networkChanged = false;
    static String feedValueApplicationID;
    
    static int mDrawableStopId = -1;
    static int mDrawableRefreshId = -1;
    static int mDrawablePreviousId = -1;
    static int mDrawableNextId = -1;
    
    private static int mCurrentNetworkType = 0;
    
    public static void setDrawableStopId(int drawableId) {
    	mDrawableStopId = drawableId;
    }
    
    public static void setDrawableRefreshId(int drawableId) {
    	mDrawableRefreshId = drawableId;
    }
    
    public static void setDrawablePreviousId(int drawableId) {
    	mDrawablePreviousId = drawableId;
    }
    
    public static void setDrawableNextId(int drawableId) {
    	mDrawableNextId = drawableId;
    }
    
    private int mMaxWidth;
    private int mMaxHeight;
    private int mSection;
    private int mSubSection;
    
    /**
     * These setters need adsParams, which exists only after construction. paramChanged makes the
     * next rotation call the hub again instead of reusing the current server.
     */
    public void setMaxWidth(int maxWidth) {
    	this.mMaxWidth = maxWidth;
    	this.adsParams.bannerWidth = maxWidth;
    	this.paramChanged = true;
    }
    
    public void setMaxHeight(int maxHeight) {
    	this.mMaxHeight = maxHeight;
    	this.adsParams.bannerHeight = maxHeight;
    	this.paramChanged = true;
    }
    
    public void setSection(int section) {
    	this.mSection = section;
    	this.adsParams.advertisingSection = section;
    	this.paramChanged = true;
    }
    
    public void setSubSection(int subSection) {
    	this.mSubSection = subSection;
    	this.adsParams.advertisingSubSection = subSection;
    	this.paramChanged = true;
    }
    
    private KTAdsStatManager mStatManager;
    private KTAdsLayoutListener mListener;
    
    public void setListener(KTAdsLayoutListener listener) {
    	this.mListener = listener;
    }
    
    /**
     * Modes 1 to 4 select the hub, ad and tracking endpoints. Any other value keeps the current
     * endpoints.
     */
    public static void setServerMode(int serverMode) {
    	switch (serverMode) {
		    case KTAdsManager_Constants.TEST_MODE:
		    	KTAdsManager_Constants.HUB_SERVER_URL = "http://dev-hub.adnetwork.example/getadserver.php";
		    	KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL = "http://dev-adserver.adnetwork.example/getads.php";
		    	KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL = "http://dev-adserver.adnetwork.example/tracking.html";
		    	break;
		    case KTAdsManager_Constants.PREPROD_MODE:
		    	KTAdsManager_Constants.HUB_SERVER_URL = "http://dep-hub.adnetwork.example/getadserver.php";
		    	KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL = "http://dep-adserver.adnetwork.example/getads.php";
		    	KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL = "http://dep-adserver.adnetwork.example/tracking.html";
		    	break;
		    case KTAdsManager_Constants.PROD_MODE:
		    	KTAdsManager_Constants.HUB_SERVER_URL = "http://hub.adnetwork.example/getadserver.php";
		    	KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL = "http://adserver.adnetwork.example/getads.php";
		    	KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL = "http://adserver.adnetwork.example/tracking.html";
		    	break;
		    case KTAdsManager_Constants.TEST_CUSTOMER_MODE:
		    	KTAdsManager_Constants.HUB_SERVER_URL = "http://preprod-hub.adnetwork.example/getadserver.php";
		    	KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL = "http://preprod-adserver.adnetwork.example/getads.php";
		    	KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL = "http://preprod-tracking.adnetwork.example/tracking.html";
		    	break;
		    default:
		    	if (mDebugMode) {
		    		Log.d(TAG, "No correct serverMode selected : " + serverMode + " old mode keept");
		    	}
		}
    }
    
    /**
     * Allow the user to manually set the application ID to use when requesting ads
     * @param applicationID The new applicationID
     */
    public static void setFeedValueApplicationID(String applicationID) {
    	if (feedValueApplicationID == null || !feedValueApplicationID.equals(applicationID)) {
    		feedValueApplicationID = applicationID;
    	}
    }
    
    public static String feedValueApplicationID() {
    	return feedValueApplicationID;
    }
        
    /**
     * Default public constructor if created from XML
     * @param context The calling Activity (must call KTAdsLayout::onPause() from Activity::onPause(), and KTAdsLayout::onResume() from Activity::onResume())
     * @param attrs The AttributeSet given in XML
     */
    public KTAdsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    // The context must be an Activity. Inflating with any other Context fails with a
	    // ClassCastException.
	    init((Activity) context);
	}
    
    
    /**
     * Public constructor if created from Java
     * @param context The calling Activity (must call KTAdsLayout::onPause() from Activity::onPause(), and KTAdsLayout::onResume() from Activity::onResume())
     */
	public KTAdsLayout(Activity context) {
		this(context, null);
	}
	
	private void init(Activity context) {
		this.activityReference = new WeakReference<Activity>(context);
		this.superViewReference = new WeakReference<LinearLayout>(this);
		
		this.adsParams = new KTAdsParameters();
		// Init runs from the constructor, so these fields still hold their default 0 here. The
		// setters later write into adsParams directly.
		this.adsParams.bannerHeight = mMaxHeight;
		this.adsParams.bannerWidth = mMaxWidth;
		this.adsParams.advertisingSection = mSection;
		this.adsParams.advertisingSubSection = mSubSection;

		// The ID comes from manifest metadata unless one was set earlier, through
		// setFeedValueApplicationID or by an earlier layout.
		if (KTAdsLayout.feedValueApplicationID == null) {
			KTAdsLayout.feedValueApplicationID = KTAdsManagerUtils.getApplicationIDFromMetaData(context);
		}
		this.hasWindow = true;
		// Marked as scheduled before the first task is queued, so visibility or resume events
		// arriving earlier do not queue a second InitRunnable.
		this.isScheduled = true;
		scheduler.schedule(new InitRunnable(this, adsParams), 0, TimeUnit.SECONDS);
	    
	    this.setClipChildren(false);
	    this.mStatManager = new KTAdsStatManager();
	    this.mStatManager.setListener(this);
	    
	    KTNetworkUtils.getMNC(context);
	}
	
	/**
	 * This method enables debug logging in every FeedValue class
	 */
	public static void setDebugMode(boolean enabled) {
		// These flags are static, so this affects every layout and every related class at once.
		mDebugMode = enabled;
		KTAdsManager.mDebugMode = enabled;
		KTAdsAdapter.mDebugMode = enabled;
		KTAdsManagerUtils.mDebugMode = enabled;
		KTAdsStatManager.mDebugMode = enabled;
		KTAdsViewFeedValue.mDebugMode = enabled;
		KTFeedValueAdRequest.mDebugMode = enabled;
		KTFeedValueContentView.mDebugMode = enabled;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int newWidthSpec = widthMeasureSpec;
		int newHeightSpec = heightMeasureSpec;
		
		// A max of 0 means no limit. Example: the parent offers 480 px and mMaxWidth is 320, so
		// the child is measured AT_MOST 320.
		if (mMaxWidth > 0 && widthSize > mMaxWidth) {
			newWidthSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
		}
		
		if (mMaxHeight > 0 && heightSize > mMaxHeight) {
			newHeightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
		}
		
    	super.onMeasure(newWidthSpec, newHeightSpec);
	}
	
	/**
	 * This method is called when the KTAdsLayout's windows' visibility changes
	 */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            hasWindow = true;            
        	// A known hub response means only the ad needs rotating. Otherwise the hub is queried
        	// again from the start.
        	if (!isScheduled) {
        		isScheduled = true;
        		if (hubResponse != null) {
        			rotateThreadedNow();
        		} else {
                    scheduler.schedule(new InitRunnable(this, adsParams), 0, TimeUnit.SECONDS);
        		}
        	} else if (rotateAtInteractionEnd) {
	        	rotateAtInteractionEnd = false;
	        	rotateAds();
        	}
        } else {
            hasWindow = false;            
        }
    }
    
    /**
     * This method must be called from the Activity::onResume() method in the owning Activity
     */
	public void onResume() {
		if (mDebugMode) {
			Log.d(TAG, "onResume");
		}
		if (isStopped) {
			isStopped = false;
			// An interaction still open when the Activity paused is closed on return, and the
			// listener is told it ended.
			if (interactionInProgress) {
				if (mListener != null) {
					mListener.adsLayoutDidEndInteraction(this);
				}
				interactionInProgress = false;
			}
        	if (!isScheduled) {
        		isScheduled = true;
        		if (hubResponse != null) {
        			rotateThreadedNow();
        		} else {
                    scheduler.schedule(new InitRunnable(this, adsParams), 0, TimeUnit.SECONDS);
        		}
        	} else if (rotateAtInteractionEnd) {
        		rotateAtInteractionEnd = false;
        		rotateAds();
        	}
		}
    }

	/**
	 * This method must be called from the Activity::onPause() method in the owning Activity
	 */
    public void onPause() {
    	if (mDebugMode) {
    		Log.d(TAG, "onPause");
    	}
    	// Only sets the flag. The next rotateAds sees it and ends the rotation chain.
    	isStopped = true;
    }

    /**
     * Static, and holds only a weak reference, so a pending or repeating task does not keep the
     * layout or its Activity alive.
     */
    private static class InitRunnable implements Runnable {
        private WeakReference<KTAdsLayout> mAdsLayoutReference;
        private KTAdsParameters mAdsParams;

        public InitRunnable(KTAdsLayout adsLayout, KTAdsParameters params) {
        	mAdsLayoutReference = new WeakReference<KTAdsLayout>(adsLayout);
            mAdsParams = params;
        }

        public void run() {
        	KTAdsLayout adsLayout = mAdsLayoutReference.get();
        	if (adsLayout != null) {
                Activity activity = adsLayout.activityReference.get();
                if (activity != null) {
					// The manager is created once and reuses the same adsParams object. Later
					// setter changes reach it without building a new one.
					if (adsLayout.adsManager == null) {
						try {
							adsLayout.adsManager = new KTAdsManager(new WeakReference<Context>(activity.getApplicationContext()), mAdsParams);
							if (mDebugMode) {
								Log.i(TAG, "adsParams : maxH " + mAdsParams.bannerHeight + " maxW " + mAdsParams.bannerWidth + " sec " + mAdsParams.advertisingSection + " subSec " + mAdsParams.advertisingSubSection);
							}
						}
						catch (KTAdsManagerNoAppIDException ex) {
							Log.e(TAG, "Need to specify an appID either in AndroidManifest.xml or by KTAdsManager.setFeedValueApplicationID()", ex);
						}
					}
                    
	                // Without a window, stop here and clear isScheduled so
	                // onWindowVisibilityChanged or onResume can start the cycle again.
	                if(!adsLayout.hasWindow) {
	                	adsLayout.isScheduled = false;
	                	return;
	                }
	
	                adsLayout.adsManager.callHub();
	                adsLayout.hubResponse = adsLayout.adsManager.mHubResponse;
	
	                // A missing response or a server id of 0 counts as "no server". The same task
	                // is retried after 30 seconds on the scheduler thread.
	                if (adsLayout.hubResponse == null || adsLayout.hubResponse.adServerFeedValueId == 0) {
	                    adsLayout.scheduler.schedule(this, 30, TimeUnit.SECONDS);
	                }
	                else {
	                    // true asks handleAd to build a fresh adapter for the server the hub just
	                    // returned.
	                    adsLayout.handler.post(new HandleAdRunnable(adsLayout, true));
	                }
            	}
        	}
        }
    }

    private static class RotateAdRunnable implements Runnable {
        private WeakReference<KTAdsLayout> adsLayoutReference;
    	
        public RotateAdRunnable(KTAdsLayout adsLayout) {
        	adsLayoutReference = new WeakReference<KTAdsLayout>(adsLayout);
        }

        public void run() {
        	KTAdsLayout adsLayout = adsLayoutReference.get();
        	if (adsLayout != null) {
        		adsLayout.rotateAds();
        	}
        }
    }

    /**
     * Public so code outside this class can post a new ad view. pushSubView changes the view tree,
     * so this must run on the UI thread.
     */
    public static class ViewAdRunnable implements Runnable {
        private WeakReference<KTAdsLayout> adsLayoutReference;
        private ViewGroup nextView;

        public ViewAdRunnable(KTAdsLayout adsLayout, ViewGroup nextView) {
        	adsLayoutReference = new WeakReference<KTAdsLayout>(adsLayout);
            this.nextView = nextView;
        }

        public void run() {
        	KTAdsLayout adsLayout = adsLayoutReference.get();
        	if (adsLayout != null) {
        		adsLayout.pushSubView(nextView);	
        	}
        }
    }

    private static class HandleAdRunnable implements Runnable {
        private WeakReference<KTAdsLayout> adsLayoutReference;
        private boolean mResetAdsServer = false;
    	
        public HandleAdRunnable(KTAdsLayout adsLayout, boolean resetAdsServer) {
        	adsLayoutReference = new WeakReference<KTAdsLayout>(adsLayout);
        	mResetAdsServer = resetAdsServer;
        }

        public void run() {
        	KTAdsLayout adsLayout = adsLayoutReference.get();
        	if (adsLayout != null) {
        		adsLayout.handleAd(mResetAdsServer);
        	}
        }
    }

    private void rotateAds() {
        if( hasWindow && (!isStopped) ) {
            // Check if an interaction with the ad is in progress.
	        if (!interactionInProgress) {

	        	long currentTime = (new Date()).getTime();
	        	//check if we need to respawn
	        	boolean needRespawn = false;
	        	// A respawnTime of -1 means no respawn. Otherwise it is compared with the current
	        	// epoch milliseconds, and once it has passed the hub is called again.
	        	if (hubResponse.respawnTime != -1) {
	        		if (hubResponse.respawnTime < currentTime) {
	        			needRespawn = true;
	        		} else {
	        			needRespawn = false;
	        		}
	        	}
        		int currentNetworkType = -1;
        		Context context = activityReference.get();
        		if(context != null) {
        			currentNetworkType = KTNetworkUtils.getConnection(context);
        			if(mCurrentNetworkType != currentNetworkType) {
        				networkChanged = true;
        				mCurrentNetworkType = currentNetworkType;
        			}
        		}
	        	// Any of these conditions re-queries the hub instead of showing another ad from
	        	// the same server. The flags are cleared first, so each change triggers only one
	        	// hub call.
	        	if (needRespawn || paramChanged || forceHubCall || networkChanged) {
	        		if (mDebugMode) {
	        			Log.i(TAG, "Rotating AdServer");
	        		}
	        		//RESPAWN CALL HUB !
	        		//reset respawnTime
	        		hubResponse.respawnTime = -1;
	        		//reset param changes
	        		paramChanged = false;
	        		forceHubCall = false;
	        		networkChanged = false;
	        		// an unknown network type gets no hub call
	        		if(currentNetworkType != KTAdsManager_Constants.KTNETWORK_TYPE_UNKNOWN)
	        		{
		                scheduler.schedule(new InitRunnable(this, adsParams), 0, TimeUnit.SECONDS);
	        		} else {
	        			// No hub call now: the rotation goes on, and a later network change calls it.
	        			rotateThreadedDelayed();
	        		}
	        	} else {
	        		if (mDebugMode) {
	        			Log.i(TAG, "Rotating Ad");
	        		}
	        		// Keeps the current server but always rebuilds the adapter.
	        		handler.post(new HandleAdRunnable(this, true));
	        	}
        	} else {
        		if (mDebugMode) {
        			Log.d(TAG, "Rotation while interaction in progress, will rotate at end");
        		}
        		// Deferred. adsDidEndInteraction, onResume or a visibility change runs the
        		// rotation later.
        		rotateAtInteractionEnd = true;
        	}
        } else {
            // Hidden or paused, so the chain stops. Clearing isScheduled lets onResume or a
            // visibility change restart it.
            isScheduled = false;
        }
    }

    private void handleAd(boolean resetAdsServer) {
        if (hubResponse == null) {
    		if (mDebugMode) {
    			Log.e(TAG, "hubResponse is null so we can't handle the Ad");
    		}
            rotateThreadedDelayed();
        } else {
    		if (mDebugMode) {
    			Log.d(TAG, "Showing Ad from AdServer with id : " + hubResponse.adServerFeedValueId + " with refreshTime : " + hubResponse.refreshTime + " and respawnTime : " + hubResponse.respawnTime);
    		}
            try {
            	adsParams.setHubParameters(hubResponse.hubParameter);
                // A new adapter is built when none exists or a reset is requested. Callers in this
                // class always request a reset.
                if ((adsAdapter == null) || (resetAdsServer == true)) {
                    adsAdapter = KTAdsAdapter.handle(this, hubResponse.adServerFeedValueId, adsParams);
                    adsAdapter.setListener(this);
                }
                else { 
                    // Reuse the existing adapter
                    adsAdapter.handle();
                }
            } catch (Throwable t) {
                Log.w(TAG, "Caught an exception in adapter:", t);
                rollover();
            }
        }
    }

    private void rotateThreadedNow() {
        scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);
    }

    void rotateThreadedDelayed() {
        // Wait refreshTime seconds before rotating the ad. With no hub response (a later hub call
        // failed), the InitRunnable that got it retries and nothing is scheduled here.
    	if(hubResponse != null && hubResponse.refreshTime != -1) {
    		if (mDebugMode) {
    			Log.d(TAG, "Will call rotateAds() in " + hubResponse.refreshTime + " seconds");
    		}
        	scheduler.schedule(new RotateAdRunnable(this), hubResponse.refreshTime, TimeUnit.SECONDS);
    	}
    }

    void rollover() {
        rotateThreadedNow();
    }

    private void pushSubView(ViewGroup subView) {
    	LinearLayout superView = superViewReference.get();
    	if (superView != null) {
	    	// Only one ad view is shown at a time, so the previous one is removed first.
	    	superView.removeAllViews();
            superView.addView(subView);
            if (mDebugMode) {
            	Log.d(TAG, "Added AdView to KTAdsLayout");
            }
            // A display hit is sent for each displayed ad, except for the FeedValue server.
            if(hubResponse.adServerFeedValueId != KTAdsManager_Constants.KTADSMANAGER_FEEDVALUE_IDENTIFIER) {
            	mStatManager.sendHit(KTAdsStatManager.KTADSSTATMANAGER_HIT_TYPE_DISPLAY, String.valueOf(hubResponse.adServerFeedValueId), adsParams.advertisingSection, adsParams.advertisingSubSection, KTUserProfile.standardProfile());
            }
    	}
	}
    
    public void adsWillBeginInteraction() {
    	if (mListener != null) {
    		mListener.adsLayoutWillBeginInteraction(this);
    	}
    	// While this flag is set, rotateAds defers rotation instead of replacing the ad.
    	interactionInProgress = true;
    }
    
    public void adsDidBeginInteraction() {
    	if (mListener != null) {
    		mListener.adsLayoutDidBeginInteraction(this);
    	}
    	interactionInProgress = true;
    }

    public void adsWillLeaveApplication() {
    	if (mListener != null) {
    		mListener.adsLayoutWillLeaveApplication(this);
    	}
    	// Clears the flag but does not run a deferred rotation. Only adsDidEndInteraction,
    	// onResume or a visibility change does that.
    	interactionInProgress = false;
    }

    public void adsWillEndInteraction() {
    	if (mListener != null) {
    		mListener.adsLayoutWillEndInteraction(this);
    	}
    	interactionInProgress = false;
    }
    
    public void adsDidEndInteraction() {
    	if (mListener != null) {
    		mListener.adsLayoutDidEndInteraction(this);
    	}
    	interactionInProgress = false;
    	// Performs the rotation that was deferred while the interaction was in progress.
    	if (rotateAtInteractionEnd) {
    		rotateAtInteractionEnd = false;
    		rotateAds();
    	}
    }

    public void adsDidLoadAd(float time) {
    	if (mListener != null) {
    		mListener.adsLayoutDidLoadAdWithDisplayTime(this, time);
    	}
    }

    public void adsDidFailLoadAdWithError(String error) {
    	if (mListener != null) {
    		mListener.adsLayoutDidFailLoadAdWithError(this, error);
    	}
    }

	public void adsWillTouchAd() {
		if(hubResponse != null) {
			// Touches send an open hit, with the same FeedValue exclusion as display hits.
			if(hubResponse.adServerFeedValueId != KTAdsManager_Constants.KTADSMANAGER_FEEDVALUE_IDENTIFIER) {
				mStatManager.sendHit(KTAdsStatManager.KTADSSTATMANAGER_HIT_TYPE_OPEN, String.valueOf(hubResponse.adServerFeedValueId), adsParams.advertisingSection, adsParams.advertisingSubSection, KTUserProfile.standardProfile());
			}
		}
	}

	public void statManagerDidSendHit(int hitType, KTFeedValueAd ad,
			KTUserProfile userInfo) {
		if(mDebugMode) {
			if(ad != null) {
				Log.d(TAG, "Hit (type:" + hitType + ") for Ad " + ad.adID + " sent successfully");
			}
		}
	}

	public void statManagerDidFailSendHit(int hitType, KTFeedValueAd ad,
			KTUserProfile userInfo, String error) {
		if(mDebugMode) {
			if(ad != null) {
				Log.d(TAG, "Hit (type:" + hitType + ") for Ad " + ad.adID + " failed to be sent with error : " + error);
			}
		}
	}
}
