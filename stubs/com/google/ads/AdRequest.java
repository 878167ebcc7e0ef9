// Stand-in written for this project: a plain replacement of the AdMob SDK's AdRequest
// (com.google.ads), which cannot be had. Only what the project calls is here.
package com.google.ads;

/**
 * The targeting of one ad request.
 */
public class AdRequest {

	public enum Gender { MALE, FEMALE }

	/**
	 * Only INVALID_REQUEST exists in this stub; the AdMob SDK's ErrorCode also has NO_FILL,
	 * NETWORK_ERROR and INTERNAL_ERROR.
	 */
	public enum ErrorCode { INVALID_REQUEST }

	/** @param birthday yyyyMMdd, not used by the placeholder ad */
	public AdRequest setBirthday(String birthday) {
		return this;
	}

	/** Not used by the placeholder ad */
	public AdRequest setGender(Gender gender) {
		return this;
	}
}
