/*
 * Reads the connection type and the carrier from the system services. The connection type maps the
 * active network to the small codes used in the ads requests. The carrier values are cached in
 * static volatile fields on each call that has a context, so a later call with null returns the
 * last value read, or null if none was ever read.
 */
package com.cyvivik.feedget.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network and carrier information sent with the ads requests.
 */
public class KTNetworkUtils {

	// Same values as KTAdsManager_Constants.KTNETWORK_TYPE_*
	private static final int NETWORK_TYPE_UNKNOWN = 0;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_CARRIER = 2;
	private static final int NETWORK_TYPE_NONE = 4;

	/**
	 * Values read on the last call that had a context, given back to callers passing null
	 * (the stats and ads requests run where no context is at hand).
	 */
	private static volatile String sMNC;
	private static volatile String sOpeName;

	/**
	 * Gives the current connection type.
	 * @param context Any context
	 * @return 1 for wifi, 2 for a carrier network, 4 for no connection, 0 when unknown
	 */
	public static int getConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_TYPE_UNKNOWN;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		// Wifi gives 1, any mobile kind gives 2, and every other type, such as ethernet, falls to
		// the default and gives 0.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_TYPE_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				return NETWORK_TYPE_CARRIER;
			default:
				return NETWORK_TYPE_UNKNOWN;
		}
	}

	/**
	 * Gives the MCC+MNC of the current carrier network ("20801"...).
	 * @param context Any context, or null for the value read on the last call that had one
	 */
	public static String getMNC(Context context) {
		TelephonyManager tm = telephonyManager(context);
		if (tm != null) {
			// Each call with a context overwrites the cached value with whatever this call reads.
			sMNC = tm.getNetworkOperator();
		}
		return sMNC;
	}

	/**
	 * Gives the name of the current carrier ("Orange F"...).
	 * @param context Any context, or null for the value read on the last call that had one
	 */
	public static String getOpeName(Context context) {
		TelephonyManager tm = telephonyManager(context);
		if (tm != null) {
			sOpeName = tm.getNetworkOperatorName();
		}
		return sOpeName;
	}

	private static TelephonyManager telephonyManager(Context context) {
		// A null context means no lookup, so callers get the cached value.
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
