// Stand-in written for this project: a plain replacement of the AdMob SDK's AdSize
// (com.google.ads), which cannot be had. Only what the project calls is here.
package com.google.ads;

/**
 * The size of a banner, in dip.
 */
public class AdSize {

	/**
	 * Only BANNER is defined here; the AdMob SDK's AdSize also has other sizes, such as IAB_MRECT
	 * and SMART_BANNER.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
