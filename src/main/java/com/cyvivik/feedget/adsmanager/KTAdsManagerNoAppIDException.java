/*
 * Signals a missing application ID; the message names the manifest meta-data key that was looked
 * for.
 */
package com.cyvivik.feedget.adsmanager;

/**
 * Thrown when no FeedValue application ID is found in AndroidManifest.xml.
 */
public class KTAdsManagerNoAppIDException extends Exception {

	private static final long serialVersionUID = 1L;

	public KTAdsManagerNoAppIDException() {
		super("No " + KTAdsManager_Constants.FEEDVALUE_APP_ID + " meta-data found");
	}
}
