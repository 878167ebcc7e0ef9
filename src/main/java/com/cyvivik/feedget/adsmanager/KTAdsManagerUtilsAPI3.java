/*
 * Decides whether SMS can be sent on old Android versions by checking that the telephony service
 * exists and reports a phone type other than none.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * KTAdsManagerUtils' calls for Android 1.5 (API 3).
 * 
 * @hide
 */
class KTAdsManagerUtilsAPI3 {

	/**
	 * @return true when the device has a phone radio, so it can send SMS
	 */
	static boolean getSMSAvailability(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
}
