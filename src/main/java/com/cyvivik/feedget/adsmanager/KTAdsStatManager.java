/*
 * Builds ad-tracking hit URLs and sends them as HTTP GET requests on a single background thread,
 * then reports the outcome to a listener. Callers queue a hit with one of the sendHit overloads,
 * which wraps its data in a KTFeedValueStat and hands it to SendHitRunnable. That runnable builds
 * the URL from the stat, the device and the user profile, executes the request, and posts a
 * CallbacksRunnable to the shared Handler. The listener is then called on the Handler's thread
 * with success or a failure reason.
 */
package com.cyvivik.feedget.adsmanager;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cyvivik.feedget.utility.KTBase64;
import com.cyvivik.feedget.utility.KTNetworkUtils;
import com.cyvivik.feedget.utility.KTRot13;
import com.cyvivik.feedget.utility.KTString;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class KTAdsStatManager
{
	private static final String TAG = "KTAdsStatManager";

	/**
	 * A network ID equal to this value is left out of the URL, so no srv parameter is sent for it.
	 */
	private static final String FEEDVALUE_IDENTIFIER = "1";

	/**
	 * The hit type is appended unchanged as the type parameter, so these values are what the
	 * server receives.
	 */
	static final int KTADSSTATMANAGER_HIT_TYPE_DISPLAY = 1;
	static final int KTADSSTATMANAGER_HIT_TYPE_OPEN = 2;
	static final int KTADSSTATMANAGER_HIT_TYPE_OPEN_CONFIRM = 3;

	/**
	 * With one worker thread, hits go out one at a time in the order they were queued. It is also
	 * the only thread that touches mHubHttpClient.
	 */
	private static final ExecutorService execService = Executors.newFixedThreadPool(1);
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that first
	 * initializes this class. That thread must have a Looper, and every listener callback runs on
	 * it.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Static, so it affects every instance; when true, each hit's URL and response status line are
	 * logged.
	 */
	protected static boolean mDebugMode = false;

	/**
	 * Created lazily by the worker on the first hit and reused for all later hits.
	 */
	private HttpClient mHubHttpClient;

	/**
	 * Read when each callback runs, not when the hit is queued, so changing or clearing it also
	 * affects hits already in flight.
	 */
	private KTAdsStatManagerListener mListener;

	/**
	 * The failure reason is either the HTTP status line or the localized message of the caught
	 * exception.
	 */
	interface KTAdsStatManagerListener
	{
		public void statManagerDidSendHit(int aType, KTFeedValueAd anAd, KTUserProfile userInfos);

		public void statManagerDidFailSendHit(int aType, KTFeedValueAd anAd, KTUserProfile userInfos, String aReason);
	}

	public void setListener(KTAdsStatManagerListener listener)
	{
		this.mListener = listener;
	}

	KTAdsStatManager()
	{
	}

	/**
	 * Hit for an ad object; the stat's network ID stays null, so the URL carries adID and no srv
	 * parameter.
	 */
	void sendHit(int aType, KTFeedValueAd anAd, int aSection, int aSubSection, KTUserProfile aUserInfos)
	{
		KTFeedValueStat aStat = new KTFeedValueStat(aType, anAd, aSection, aSubSection, aUserInfos);
		execService.execute(new SendHitRunnable(aStat));
	}

	/**
	 * Hit identified only by a network ID; the stat's ad is null, so the URL has no adID and
	 * callbacks receive a null ad.
	 */
	void sendHit(int aType, String aNetworkAdsID, int aSection, int aSubSection, KTUserProfile aUserInfos)
	{
		KTFeedValueStat aStat = new KTFeedValueStat(aType, aNetworkAdsID, aSection, aSubSection, aUserInfos);
		execService.execute(new SendHitRunnable(aStat));
	}

	/**
	 * Carries one hit's outcome from the worker thread to the Handler thread; each constructor
	 * fixes whether it reports success or failure.
	 */
	private class CallbacksRunnable implements Runnable
	{
		private KTFeedValueStat mStat;
		private boolean mIsSuccessful = false;
		private String mError;

		public CallbacksRunnable(KTFeedValueStat aStat)
		{
			this.mStat = aStat;
			this.mIsSuccessful = true;
		}

		public CallbacksRunnable(KTFeedValueStat aStat, String error)
		{
			this.mStat = aStat;
			this.mIsSuccessful = false;
			this.mError = error;
		}

		@Override
		public void run()
		{
			// Read into a local so the null check and the call use the same listener reference.
			KTAdsStatManagerListener aListener = KTAdsStatManager.this.mListener;

			if (null != aListener)
			{
				if (this.mIsSuccessful)
				{
					aListener.statManagerDidSendHit(this.mStat.type, this.mStat.ad, this.mStat.userInfos);
				}
				else
				{
					aListener.statManagerDidFailSendHit(this.mStat.type, this.mStat.ad, this.mStat.userInfos,
							this.mError);
				}
			}
		}

	}

	private class SendHitRunnable implements Runnable
	{
		private KTFeedValueStat mStat;

		public SendHitRunnable(KTFeedValueStat aStat)
		{
			this.mStat = aStat;
		}

		@Override
		public void run()
		{
			// The URL is built on the worker thread, so the network and device lookups in
			// createStatURL run off the caller's thread.
			String aUrlStr = this.mStat.createStatURL();
			try
			{
				HttpGet httpRequest = new HttpGet(aUrlStr);
				// Prepare a request object
				HttpParams p = httpRequest.getParams();
				// Only the socket read timeout is set here; all other connection settings keep the
				// client defaults.
				p.setParameter(CoreConnectionPNames.SO_TIMEOUT, KTAdsManager_Constants.TIME_OUT);

				if (null == mHubHttpClient)
				{
					mHubHttpClient = new DefaultHttpClient();
				}

				if (KTAdsStatManager.mDebugMode)
				{
					Log.d(KTAdsStatManager.TAG, aUrlStr);
				}

				HttpResponse response = mHubHttpClient.execute(httpRequest);
				// The body is not used, but reading it frees the client's only connection for the next hit.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}

				if (KTAdsStatManager.mDebugMode)
				{
					Log.d(KTAdsStatManager.TAG, response.getStatusLine().toString());
				}

				// Any status other than 200, including other 2xx codes, is reported as a failure
				// with the status line as the reason.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					KTAdsStatManager.handler.post(new CallbacksRunnable(this.mStat));
				}
				else
				{
					KTAdsStatManager.handler.post(new CallbacksRunnable(this.mStat, response.getStatusLine()
							.toString()));

				}
			}
			catch (IllegalStateException e)
			{
				Log.e(KTAdsStatManager.TAG, "Error during sending stat", e);
				KTAdsStatManager.handler.post(new CallbacksRunnable(this.mStat, e.getLocalizedMessage()));
			}
			catch (IOException e)
			{
				Log.e(KTAdsStatManager.TAG, "Error during sending stat", e);
				KTAdsStatManager.handler.post(new CallbacksRunnable(this.mStat, e.getLocalizedMessage()));
			}
			catch (IllegalArgumentException e)
			{
				// HttpGet throws IllegalArgumentException for a malformed URL. Runtime exceptions
				// other than the three caught types escape run(), and no callback is posted for
				// them.
				Log.e(KTAdsStatManager.TAG, "Error during sending stat", e);
				KTAdsStatManager.handler.post(new CallbacksRunnable(this.mStat, e.getLocalizedMessage()));
			}
		}
	}

	/**
	 * Holds one hit's data. Through the two package-visible constructors, exactly one of ad and
	 * adNetwork is non-null.
	 */
	private class KTFeedValueStat
	{
		int type;

		KTFeedValueAd ad;

		String adNetwork;

		int section;

		int subSection;

		KTUserProfile userInfos;

		KTFeedValueStat(int aType, KTFeedValueAd anAd, int aSection, int aSubSection, KTUserProfile aUserInfos)
		{
			this(aType, (String) null, anAd, aSection, aSubSection, aUserInfos);
		}

		KTFeedValueStat(int aType, String aNetworkAdsID, int aSection, int aSubSection, KTUserProfile aUserInfos)
		{
			this(aType, aNetworkAdsID, (KTFeedValueAd) null, aSection, aSubSection, aUserInfos);
		}

		private KTFeedValueStat(int aType, String aNetworkAdsID, KTFeedValueAd anAd, int aSection,
				int aSubSection, KTUserProfile aUserInfos)
		{
			this.type = aType;
			this.adNetwork = aNetworkAdsID;
			this.ad = anAd;
			this.section = aSection;
			this.subSection = aSubSection;
			this.userInfos = aUserInfos;
		}

		private static final String PARAM_NAME_APPLICATION_ID = "appID";

		private static final String PARAM_NAME_EVENT_TYPE = "type";

		private static final String PARAM_NAME_AD_ID = "adID";

		private static final String PARAM_NAME_NETWORK_ID = "srv";

		private static final String PARAM_NAME_USER_ID = "userID";

		private static final String PARAM_NAME_SECTION = "cat";

		private static final String PARAM_NAME_SUB_SECTION = "sCat";

		private static final String PARAM_NAME_MNC_MCC = "mnc";

		private static final String PARAM_NAME_OPERATOR_NAME = "opName";

		private static final String PARAM_NAME_DEVICE = "dev";

		private static final String PARAM_NAME_DEVICE_ID = "devID";

		private static final String PARAM_NAME_DEVICE_OS = "os";

		private static final String PARAM_NAME_GENDER = "g";

		private static final String PARAM_NAME_CITY = "ct";

		private static final String PARAM_NAME_COUNTRY = "cn";

		private static final String PARAM_NAME_STATE = "st";

		private static final String PARAM_NAME_BIRTHDAY = "bd";

		private static final String PARAM_NAME_MARITAL_STATUS = "ms";

		/**
		 * Appends parameters in a fixed order: appID, type, optional adID and srv, userID, cat,
		 * optional sCat, mnc and opName, then dev, devID, os, and the optional profile fields.
		 * Only opName is percent-encoded; every other value is appended as it is.
		 */
		String createStatURL()
		{
			StringBuilder finalStat = new StringBuilder();
			finalStat.append(KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL);
			finalStat.append("?");
			// STAT_PARAM_NAME_APPLICATION_ID
			finalStat.append(PARAM_NAME_APPLICATION_ID);
			finalStat.append("=");
			finalStat.append(KTAdsLayout.feedValueApplicationID());
			// STAT_PARAM_NAME_EVENT_TYPE
			finalStat.append("&");
			finalStat.append(PARAM_NAME_EVENT_TYPE);
			finalStat.append("=");
			finalStat.append(this.type);
			// STAT_PARAM_NAME_ADVERTISMENT
			if (null != this.ad)
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_AD_ID);
				finalStat.append("=");
				finalStat.append(this.ad.adID);
			}
			// PARAM_NAME_NETWORK_ID
			if ((null != this.adNetwork) && !FEEDVALUE_IDENTIFIER.equals(this.adNetwork))
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_NETWORK_ID);
				finalStat.append("=");
				finalStat.append(this.adNetwork);
			}
			// UUID
			finalStat.append("&");
			finalStat.append(PARAM_NAME_USER_ID);
			finalStat.append("=");
			// userInfos is dereferenced here and below without a check, so it must be non-null. A
			// NullPointerException is not among the exceptions that run() catches.
			finalStat.append(userInfos.uuid);
			// Section
			finalStat.append("&");
			finalStat.append(PARAM_NAME_SECTION);
			finalStat.append("=");
			finalStat.append(this.section);
			// SubSection
			if (this.subSection != 0)
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_SUB_SECTION);
				finalStat.append("=");
				finalStat.append(this.subSection);
			}
			// MCC/MNC
			String aMNC = KTNetworkUtils.getMNC(null);
			// A null or empty result leaves out the mnc parameter.
			if ((aMNC != null) && (aMNC.length() > 0))
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_MNC_MCC);
				finalStat.append("=");
				finalStat.append(aMNC);
			}
			// Operator Name
			String anOpName = KTNetworkUtils.getOpeName(null);

			if ((anOpName != null) && (anOpName.length() > 0))
			{
				// For example, "Foo Bar" becomes "Foo_Bar" before accents are removed and the
				// value is percent-encoded.
				anOpName = anOpName.replace(" ", "_");
				anOpName = KTString.removeAccent(anOpName);
				finalStat.append("&");
				finalStat.append(PARAM_NAME_OPERATOR_NAME);
				finalStat.append("=");
				finalStat.append(Uri.encode(anOpName));
			}
			// DEVICE
			String aDeviceStr = android.os.Build.DEVICE;
			finalStat.append("&");
			finalStat.append(PARAM_NAME_DEVICE);
			finalStat.append("=");
			finalStat.append(aDeviceStr);

			// DEVICE Id
			int aDeviceID = KTAdsManager_Constants.DEV_ID;
			finalStat.append("&");
			finalStat.append(PARAM_NAME_DEVICE_ID);
			finalStat.append("=");
			finalStat.append(aDeviceID);
			// DEVICE OS version
			String anOSVersion = android.os.Build.VERSION.RELEASE;
			finalStat.append("&");
			finalStat.append(PARAM_NAME_DEVICE_OS);
			finalStat.append("=");
			finalStat.append(anOSVersion);
			// gender
			if (userInfos.gender != 0)
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_GENDER);
				finalStat.append("=");
				finalStat.append(userInfos.gender);
			}
			// city
			if ((userInfos.city != null) && (userInfos.city.length() > 0))
			{
				// City, country and state each go through the same steps: lowercase, remove
				// accents, Base64-encode, then apply ROT13. The server has to reverse these steps
				// in the opposite order.
				String aCityBis = KTString.removeAccent(userInfos.city.toLowerCase());
				aCityBis = KTBase64.encode(aCityBis);
				aCityBis = KTRot13.rot13Encode(aCityBis);
				finalStat.append("&");
				finalStat.append(PARAM_NAME_CITY);
				finalStat.append("=");
				finalStat.append(aCityBis);

			}
			// country
			if ((userInfos.country != null) && (userInfos.country.length() > 0))
			{
				String aCountryBis = KTString.removeAccent(userInfos.country.toLowerCase());
				aCountryBis = KTBase64.encode(aCountryBis);
				aCountryBis = KTRot13.rot13Encode(aCountryBis);

				finalStat.append("&");
				finalStat.append(PARAM_NAME_COUNTRY);
				finalStat.append("=");
				finalStat.append(aCountryBis);
			}
			// state
			if ((userInfos.state != null) && (userInfos.state.length() > 0))
			{
				String aStateBis = KTString.removeAccent(userInfos.state.toLowerCase());
				aStateBis = KTBase64.encode(aStateBis);
				aStateBis = KTRot13.rot13Encode(aStateBis);

				finalStat.append("&");
				finalStat.append(PARAM_NAME_STATE);
				finalStat.append("=");
				finalStat.append(aStateBis);

			}
			// birthday
			if (userInfos.dateOfBirth != -1L)
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_BIRTHDAY);
				finalStat.append("=");
				finalStat.append(userInfos.dateOfBirth);
			}
			// marital status
			if (userInfos.maritalStatus != 0)
			{
				finalStat.append("&");
				finalStat.append(PARAM_NAME_MARITAL_STATUS);
				finalStat.append("=");
				finalStat.append(userInfos.maritalStatus);
			}

			return finalStat.toString();
		}

	}

}
