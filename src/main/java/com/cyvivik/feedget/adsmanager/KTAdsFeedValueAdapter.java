/*
 * Connects the in-house KTAdsViewFeedValue view to the ads layout. handle() creates the view once,
 * registers this adapter as its listener and asks it to refresh with the current parameters, after
 * which the view calls back. On load, the current ad's display time goes to the adapter listener,
 * the view is posted to the layout's handler and the next rotation is scheduled. On failure, the
 * error is forwarded, the view's listener is cleared and rotation is scheduled as well.
 * Interaction events pass straight through when a listener is set.
 */
package com.cyvivik.feedget.adsmanager;

import android.app.Activity;
import android.util.Log;

class KTAdsFeedValueAdapter extends KTAdsAdapter implements KTAdsViewFeedValue.KTAdsViewFeedValueListener {

	private KTAdsViewFeedValue mAdsView;
	
public KTAdsFeedValueAdapter(KTAdsLayout adsLayout, KTAdsParameters adsParams) {
	super(adsLayout, adsParams);
}
	
	@Override
	public void handle() {
		KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;
		Activity activity = adsLayout.activityReference.get();
		if (activity == null)
			return;

		// The view is built once. The listener is set again on each call, since a failure
		// detaches it, and later calls refresh the view with the current parameters.
		if (mAdsView == null) {
			mAdsView = new KTAdsViewFeedValue(activity);
		}
		mAdsView.setListener(this);
		mAdsView.refreshAdWithParameters(mAdsParams);
	}

	// KTAdsViewFeedValueListener interface
	
	@Override
	public void adsViewDidLoad(KTAdsViewFeedValue adsView) {
		if (mDebugMode) 
			Log.d( TAG, "FeedValue load Ad success");
		
		if ( mListener != null ) {
			// Zero is reported when the view or its current ad is absent; otherwise the ad's
			// displayTimeLength is used, e.g. an ad carrying 10 reports 10.
			float displayTime = 0;
			
			if (adsView != null) {
				KTFeedValueAd ad = adsView.getCurrentAd();
				if (ad != null)
					displayTime = ad.displayTimeLength;
			}
			mListener.adsDidLoadAd(displayTime);
		}
		final KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;
		
		// This adapter never adds the view itself; it reaches the layout only through the posted
		// runnable.
		adsLayout.handler.post(new KTAdsLayout.ViewAdRunnable(adsLayout, adsView));		
		adsLayout.rotateThreadedDelayed();
		
	}

	@Override
	public void adsViewDidFailWithError(KTAdsViewFeedValue adsView,
			String error) {
		if (mDebugMode)
			Log.d( TAG, "FeedValue load Ad fail : "+ error);
		if ( mListener != null ) {
			mListener.adsDidFailLoadAdWithError(error);
		}

		// Cleared on the view passed in; handle() registers this adapter again before the next
		// refresh.
		adsView.setListener(null);
		KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;
		
		adsLayout.rotateThreadedDelayed();
		
	}

	@Override
	public void adsViewWillBeginInteraction() {
		if ( mListener != null )
			mListener.adsWillBeginInteraction();
		
	}

	@Override
	public void adsViewDidBeginInteraction() {
		if ( mListener != null )
			mListener.adsDidBeginInteraction();
		
	}

	@Override
	public void adsViewWillLeaveApplication() {
		if ( mListener != null )
			mListener.adsWillLeaveApplication();
		
	}

	@Override
	public void adsViewWillEndInteraction() {
		if ( mListener != null )
			mListener.adsWillEndInteraction();
		
	}

	@Override
	public void adsViewDidEndInteraction() {
		if ( mListener != null )
			mListener.adsDidEndInteraction();
		
	}

	@Override
	public void adsWillTouchAd() {
		if (mListener != null)
			mListener.adsWillTouchAd();
	}
}
