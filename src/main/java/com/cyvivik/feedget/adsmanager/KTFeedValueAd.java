/*
 * Holds one ad as plain package-private fields: KTFeedValueAdRequest fills them, and the ad view,
 * the content view and the stats hits read them.
 */
package com.cyvivik.feedget.adsmanager;

/**
 * One ad of the FeedValue server's ads_list, as KTFeedValueAdRequest reads it.
 */
public class KTFeedValueAd {

	/** The ad's id, sent back with its hits */
	String adID;

	/** 1 image, 2 sound, 3 text, 4 html or web page */
	int bannerType;

	/** The banner's URL, or its text for a text banner */
	String banner;

	float requestedHeight;
	float requestedWidth;

	/** Keep the loaded banner in the ads cache */
	boolean cacheEnabled;

	/** The destination's content type, as given by the server */
	int destinationType;

	/** The URL opened when the ad is touched */
	String destination;

	/** Ask the user before opening the destination */
	boolean askToOpen;

	/** Open the destination in a web view inside the application */
	boolean openInApp;

	/** Relative chance of this ad to be shown */
	int weight;

	boolean overlay;

	boolean isExpandable;
	float expandedHeight;
	float expandedWidth;
	float unexpandedHeight;
	float unexpandedWidth;
	boolean firstDisplay;
	int expandDirection;

	/** Seconds the ad stays shown, 0 for the default */
	float displayTimeLength;

	float baseSize;
	float miniSize;
	int miniBannerPosition;
	/**
	 * Another ad of the same class, so one ad can carry a nested mini banner.
	 */
	KTFeedValueAd miniBanner;

	@Override
	public String toString() {
		// The ad view and the content view use this string in their debug logs, so it lists only
		// the fields that identify and route an ad.
		return "KTFeedValueAd [adID=" + adID + ", bannerType=" + bannerType + ", banner=" + banner
				+ ", destination=" + destination + ", openInApp=" + openInApp + ", weight=" + weight
				+ ", displayTime=" + displayTimeLength + "]";
	}
}
