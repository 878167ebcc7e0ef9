package com.cyvivik.feedget.adsmanager;

import java.util.HashMap;

/**
 * The hub's answer: which ad server to use and for how long.
 * 
 * @hide
 */
class KTHubResponse {

	/**
	 * The ad server to use (1 FeedValue, 4 AdMob), 0 when none
	 */
	int adServerFeedValueId = KTAdsManager_Constants.KTADSMANAGER_NONE;

	/**
	 * Seconds between two ads, -1 for none
	 */
	int refreshTime = -1;

	/**
	 * Epoch milliseconds after which the hub is called again, -1 for none
	 */
	long respawnTime = -1L;

	/**
	 * Parameters the hub gives for the ad server (AdMob's publisherID...), may be null
	 */
	HashMap<String, String> hubParameter;
}
