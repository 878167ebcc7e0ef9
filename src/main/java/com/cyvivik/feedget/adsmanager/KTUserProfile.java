/*
 * Keeps one lazily created profile for the whole process. The application sets its public fields,
 * and the ads requests and stats hits read them.
 */
package com.cyvivik.feedget.adsmanager;

import java.util.HashMap;

/**
 * The user profile sent with the ads requests and the stats hits.
 * The application fills the shared standard profile with what it knows.
 */
public class KTUserProfile {

	private static KTUserProfile sStandardProfile;

	/**
	 * The installation's id (see KTInstallationUtils)
	 */
	public String uuid;

	/**
	 * 0 unknown, 1 male, 2 female
	 */
	public int gender = 0;

	/**
	 * Epoch milliseconds, -1 when unknown
	 */
	public long dateOfBirth = -1L;

	public String zipCode;
	public String city;
	public String country;
	public String state;

	/**
	 * 0 when unknown
	 */
	public int maritalStatus = 0;

	/**
	 * @return The profile shared by every ads request
	 */
	public static synchronized KTUserProfile standardProfile() {
		// Synchronized so that two first calls share one profile; the fields themselves are set
		// and read without a lock.
		if (sStandardProfile == null) {
			sStandardProfile = new KTUserProfile();
		}
		return sStandardProfile;
	}

	/**
	 * @return The custom key/value pairs sent as is with every ads request: none are set here
	 */
	public HashMap<String, String> customProfileParameter() {
		// A new empty map on each call, so entries put into it are not kept.
		return new HashMap<String, String>();
	}
}
