/*
 * Drives a Google AdMob banner inside the ads layout. handle() reads the publisher id from the hub
 * parameters, then creates and adds the AdView once. It builds a request with an optional birthday
 * and gender taken from the standard user profile, and starts an asynchronous load with this
 * adapter as the listener. On success the view is posted to the layout's handler and the next
 * rotation is scheduled. On failure the listener is detached and rotation is scheduled as well.
 * Interaction callbacks are forwarded to the adapter listener when one is set.
 */
package com.cyvivik.feedget.adsmanager;

import android.app.Activity;
import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

class KTAdsAdMobAdapter extends KTAdsAdapter implements AdListener {

	/**
	 * Key in the hub parameter map under which the AdMob publisher id is found.
	 */
	private static final String PUBLISHER_ID = "publisherID";
	/**
	 * Created only while null, so later calls reuse it and the layout gets a single banner view.
	 */
	private AdView mAdView;
	/**
	 * Formats birthdays as year, month and day digits, e.g. 5 March 1990 becomes "19900305".
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

public KTAdsAdMobAdapter(KTAdsLayout adsLayout, KTAdsParameters adsParams) {
	super(adsLayout, adsParams);
}
	
	@Override
	public void handle() {
		// The layout is held weakly; once it is gone, nothing is requested and no rotation is
		// scheduled.
		KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;
		Activity activity = adsLayout.activityReference.get();
		if (activity == null)
			return;
		
		String adMobPublisher;
		HashMap<String, String> hubParams = mAdsParams.getHubParameters(); 
		if (hubParams == null ) {
			if (mDebugMode)
				Log.d(TAG, "missing publisherId from hub response");			
			// No request is sent, so no callback will come: the next rotation is scheduled here.
			adsLayout.rotateThreadedDelayed();
			return ;
		} 
		
		adMobPublisher = hubParams.get(PUBLISHER_ID);
		if (adMobPublisher == null || adMobPublisher.length() <= 0) {
			if (mDebugMode)
				Log.d(TAG, "missing publisherId from hub response");
			// A missing or empty id ends this attempt through rollover(), not the delayed rotation
			// used for a null map.
			adsLayout.rollover();
			return ;
		}
		
		// pre requesting async stuff : AdMob adView
		if (mAdView == null) {
			// The publisher id is read only here, so a different id in later hub parameters does
			// not reach the existing view.
			mAdView = new AdView(activity, AdSize.BANNER, adMobPublisher);
			adsLayout.addView(mAdView);
		}
		
		AdRequest adReq = new AdRequest();
		
		// standard profile stuff
		KTUserProfile userProfile = KTUserProfile.standardProfile();
 		if ( userProfile != null) {
			// dateOfBirth is taken as epoch milliseconds; zero or below sends no birthday.
			if (userProfile.dateOfBirth > 0) {
				String dob = df.format(new Date(userProfile.dateOfBirth));
				if (dob != null && dob.length() > 0)
					adReq.setBirthday(dob);
			}
			
			// gender 1 is male, any other non-zero value is female
			if (userProfile.gender != 0)
				adReq.setGender( userProfile.gender == 1 ? AdRequest.Gender.MALE : AdRequest.Gender.FEMALE );			
		}
		
		// Set again on every call because the failure callback clears it.
		mAdView.setAdListener(this);
		mAdView.loadAd(adReq);
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (mDebugMode)
			Log.d(TAG, "AdMob failure");
		
		if ( mListener != null ) {
			mListener.adsDidFailLoadAdWithError(error.toString());
		}
		mAdView.setAdListener(null);
		KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;
				
		adsLayout.rotateThreadedDelayed();
	}

	@Override
	public void onReceiveAd(final Ad ad) {
		if (mDebugMode)
			Log.d(TAG, "AdMob success");
		
		if ( mListener != null ) {
			// AdMob gives no display time, so 0 is reported.
			mListener.adsDidLoadAd(0);
		}
		KTAdsLayout adsLayout = mAdLayoutReference.get();
		if (adsLayout == null)
			return;

		// Display goes through the layout's handler, and the next rotation is scheduled right
		// after posting.
		adsLayout.handler.post(new KTAdsLayout.ViewAdRunnable(adsLayout, mAdView));
				
		adsLayout.rotateThreadedDelayed();
	}

	@Override
	public void onPresentScreen(Ad ad) {
		if ( mListener != null ) {
			// Presenting a screen is reported as a touch followed by the start of an interaction.
			mListener.adsWillTouchAd();
			mListener.adsWillBeginInteraction();
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		if ( mListener != null )
			mListener.adsWillLeaveApplication();
	}

	@Override
	public void onDismissScreen(Ad ad) {
		if ( mListener != null )
			mListener.adsDidEndInteraction();
	}
}
