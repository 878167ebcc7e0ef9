// Stand-in written for this project: a plain replacement of the AdMob SDK's AdRequest
// (com.google.ads), which cannot be had. Only what the project calls is here.
package com.google.ads;

/**
 * The targeting of one ad request.
 */
public class AdRequest {

	public enum Gender { MALE, FEMALE }

	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }

	String birthday;
	Gender gender;

	/** @param birthday yyyyMMdd */
	public AdRequest setBirthday(String birthday) {
		this.birthday = birthday;
		return this;
	}

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}
}
