/*
 * Decides whether SMS can be sent by asking the package manager whether any activity handles an
 * smsto: SENDTO intent.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * KTAdsManagerUtils' calls for Android 1.6 (API 4) and up.
 * 
 * @hide
 */
class KTAdsManagerUtilsAPI4AndUp {

	/**
	 * @return true when an application can send an SMS
	 */
	static boolean getSMSAvailability(Context ctx) {
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		return !ctx.getPackageManager().queryIntentActivities(sms, 0).isEmpty();
	}
}
