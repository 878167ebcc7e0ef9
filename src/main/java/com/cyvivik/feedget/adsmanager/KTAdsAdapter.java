/*
 * Provides the base for ad-network adapters and the factory that builds them. The static handle()
 * maps a network id to an adapter class name, checks that the backing SDK or view class can be
 * loaded, and constructs the adapter by reflection. It then calls the subclass's handle() to start
 * a load. Any lookup or construction failure yields null, which becomes a thrown exception, so
 * callers get either an adapter whose load has started or a throw. Subclasses hold the layout
 * weakly, report through the listener set with setListener, and schedule the layout's rotation
 * themselves.
 */
package com.cyvivik.feedget.adsmanager;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class KTAdsAdapter {
	protected KTAdsParameters mAdsParams; 
	protected KTAdsAdapterListener mListener;
	/**
	 * Static, so one flag is shared by every adapter; in these adapters it only gates logging.
	 */
	protected static boolean mDebugMode = false;
	protected static final String TAG = "KTAdsAdapter";
	/**
	 * Weak, so an adapter does not keep the layout alive; subclasses check for null on each use.
	 */
	protected final WeakReference<KTAdsLayout> mAdLayoutReference;
	
protected KTAdsAdapter(KTAdsLayout adsLayout, KTAdsParameters mAdsParams) {
	super();
	this.mAdLayoutReference = new WeakReference<KTAdsLayout>(adsLayout);
	this.mAdsParams = mAdsParams;
}

	private static KTAdsAdapter getAdapter(KTAdsLayout adLayout, int adServerFeedValueId, KTAdsParameters adsParams) {
        KTAdsAdapter adsAdapter;

        try {
	        // Each known id needs its backing class to be loadable before the adapter is built;
	        // any other id gives null.
	        switch (adServerFeedValueId) {
				case KTAdsManager_Constants.KTADSMANAGER_ADMOB_IDENTIFIER:
					// When the AdMob SDK is absent, this throws ClassNotFoundException, which is
					// caught below and gives null.
					if (Class.forName("com.google.ads.AdView") != null) {
						adsAdapter = getNetworkAdapter("com.cyvivik.feedget.adsmanager.KTAdsAdMobAdapter", adLayout, adsParams);
					}
					else {
						adsAdapter = unknownAdNetwork(adLayout, adServerFeedValueId, adsParams);
					}
					break;
				case KTAdsManager_Constants.KTADSMANAGER_FEEDVALUE_IDENTIFIER:
					if (Class.forName("com.cyvivik.feedget.adsmanager.KTAdsViewFeedValue") != null) {
						adsAdapter = getNetworkAdapter("com.cyvivik.feedget.adsmanager.KTAdsFeedValueAdapter", adLayout, adsParams);
					}
					else {
						adsAdapter = unknownAdNetwork(adLayout, adServerFeedValueId, adsParams);
					}
					break;
				default:
					adsAdapter = unknownAdNetwork(adLayout, adServerFeedValueId, adsParams);
			}
        }
        catch (ClassNotFoundException e) {
        	adsAdapter = unknownAdNetwork(adLayout, adServerFeedValueId, adsParams);
        }
        catch (VerifyError e) {
        	if (mDebugMode)
        		Log.e(TAG, "Caught VerifyError", e);
        	adsAdapter = unknownAdNetwork(adLayout, adServerFeedValueId, adsParams);
        }
        return adsAdapter;
    }
	
   private static KTAdsAdapter getNetworkAdapter(String networkAdapter, KTAdsLayout adLayout, KTAdsParameters adsParams) {
        KTAdsAdapter adsAdapter = null;

        try {
            @SuppressWarnings("unchecked")
            Class<? extends KTAdsAdapter> adapterClass = (Class<? extends KTAdsAdapter>)Class.forName(networkAdapter);
            Class<?>[] parameterTypes = { KTAdsLayout.class, KTAdsParameters.class };
            Constructor<? extends KTAdsAdapter> constructor = adapterClass.getConstructor(parameterTypes);
            Object[] args = {adLayout, adsParams};
            adsAdapter = constructor.newInstance(args);
        }
        catch (ClassNotFoundException e) {}
        catch (SecurityException e) {}
        catch (NoSuchMethodException e) {}
        catch (InvocationTargetException e) {}
        catch (IllegalAccessException e) {}
        catch (InstantiationException e) {}

        return adsAdapter;
    }
    
    /**
     * Always returns null; the id appears only in the debug log.
     */
    private static KTAdsAdapter unknownAdNetwork(KTAdsLayout adLayout, int adServerFeedValueId, KTAdsParameters adsParams) {
    	if (mDebugMode)
    		Log.w(TAG, "Unsupported adServer type: " + adServerFeedValueId);
    	return null;
    }
    
    /**
     * The adapter's handle() runs before the adapter is returned, so a listener set afterwards
     * with setListener misses any callback fired during that call.
     */
    static KTAdsAdapter handle(KTAdsLayout adLayout, int adServerFeedValueId, KTAdsParameters adsParams) throws Throwable {
    	
    	KTAdsAdapter adapter = getAdapter(adLayout, adServerFeedValueId, adsParams);
    	if (adapter == null)
    		throw new Exception("Invalid adapter");

     	if (mDebugMode)
    		Log.d(TAG, "Valid adapter, calling handle()");
     	adapter.handle();
     	
     	return adapter;
    }
    
    void setListener(KTAdsAdapterListener listener) {
    	mListener = listener;
    }
    
    /**
     * Executes the display of the Ad.
     * Asynchronous networks initiate their requests in its body and
     * then return.
     */
    abstract void handle();
    
    /**
     * Events an adapter forwards to its owner, each only when a listener is set; the AdMob adapter
     * never sends adsDidBeginInteraction or adsWillEndInteraction, while the FeedValue adapter
     * forwards all eight.
     */
    interface KTAdsAdapterListener {
    	/**
    	 * Called upon successful load. Provides a display time for the ad.
    	 * @param adDisplayTime time to display before rollover
    	 */
    	void adsDidLoadAd(float adDisplayTime);
    	/**
    	 * Receives network-specific error text, such as the AdMob error code's string form.
    	 */
    	void adsDidFailLoadAdWithError(String error);

    	void adsWillTouchAd();

    	void adsWillBeginInteraction();
    	void adsDidBeginInteraction();
    	
    	void adsWillEndInteraction();
    	void adsDidEndInteraction();
    	
    	void adsWillLeaveApplication();
    }
}
