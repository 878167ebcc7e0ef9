// Stand-in written for this project: a plain replacement of the AdMob SDK's AdListener
// (com.google.ads), which cannot be had. Only what the project calls is here.
package com.google.ads;

/**
 * The events of an ad, given on the main thread.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
