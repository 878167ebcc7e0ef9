/*
 * Fetches a list of ads from the ad server and then the banner content for each ad, reporting
 * results to a listener. loadAdsWithParameters queues a LoadAdsRunnable that builds a query URL
 * from the user profile, request parameters and device state, runs an HTTP GET and parses the XML
 * reply into KTFeedValueAd objects. loadAdContentForAd either hands an ad's banner string straight
 * back or queues a LoadAdsContentRunnable that downloads an image or sound, using a cache when the
 * ad allows it. All network work runs on one shared single-thread scheduler. Results go back
 * through HandleListenerCallsRunnable posted on a static Handler.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cyvivik.feedget.cachemanager.KTSoundCacheManager;
import com.cyvivik.feedget.utility.KTBase64;
import com.cyvivik.feedget.utility.KTNetworkUtils;
import com.cyvivik.feedget.utility.KTRot13;
import com.cyvivik.feedget.utility.KTString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads ads and ads content from the FeedValue server
 */
public class KTFeedValueAdRequest {
	
	/**
	 * Callbacks a request reports to. Background results arrive through mHandler, so they run on
	 * the Looper thread the Handler was bound to when the class was initialized. Failures found
	 * inside loadAdContentForAd are called directly on the caller's thread.
	 */
	interface KTFeedValueAdRequestListener {
		public void feedValueAdRequestDidLoadAds(KTFeedValueAdRequest req,
				List<KTFeedValueAd> ads);
		public void feedValueAdRequestDidLoadAdContentForAd(
				KTFeedValueAdRequest req, Object content, KTFeedValueAd ad);
		public void feedValueAdRequestDidFailWithError(
				KTFeedValueAdRequest req, String reason);
	}
	
	// Debug mode
	protected static boolean mDebugMode = false;

	// TIP for debugging
	private static final String TAG = "KTFeedValueAdRequest";
	
	// Key of the cache
	private static final String ADS_CACHE_KEY = "AdsCache";

	// Http client
	private static HttpClient mHubHttpClient;
	
	// Banner size
	private float mBannerHeight;
	/**
	 * Copied from the parameters in loadAdsWithParameters and stamped onto every parsed ad as its
	 * requested size, so they must be set before the parse runs.
	 */
	private float mBannerWidth;

	// Listener
	private KTFeedValueAdRequestListener mListener;

	// Context
	private Context mContext;

	// Cancel
	private boolean mIsCanceled = false;
	
	// Handler used to send the callbacks on the main UI thread
	private final static Handler mHandler = new Handler();
	
	// Executor with only one thread of execution
	private final static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Set the object to send callbacks to
	 * 
	 * @param listener
	 */
	void setListener(KTFeedValueAdRequestListener listener) {
		// May be null. Every callback site checks for null before calling.
		mListener = listener;
	}

	KTFeedValueAdRequest(Context context) {
		// The context is held strongly here, but each runnable receives it through a
		// WeakReference.
		mContext = context;
	}

	/**
	 * Get ads from the FeedValue server and pass it back in a list
	 * 
	 * @param params
	 *            The ads request parameters (advertising section...).
	 */
	void loadAdsWithParameters(KTAdsParameters params) {
		
		// Keep banner's size
		mBannerWidth = params.bannerWidth;
		// Only the size is kept on the request. The full parameters travel with the runnable.
		mBannerHeight = params.bannerHeight;
		
		// Load ads
		scheduler.schedule(new LoadAdsRunnable(params, mContext, this), 0, TimeUnit.SECONDS);
	}

	/**
	 * Cancel current request
	 */
	void cancel() {
		// Has no effect on a load already inside loadImageBanner or loadSoundBanner.
		mIsCanceled = true;
	}

	/**
	 * Load ad's content (html or image) from its URL
	 * 
	 * @param ad
	 *            The ad to load content
	 */
	void loadAdContentForAd(KTFeedValueAd ad) {
		// Set when there is nothing to load, so one failure callback covers both the null-banner
		// case and the unknown-type case below.
		boolean inError = false;
		
		// A null banner or a type of 0 fails immediately without touching the scheduler.
		if (ad.banner != null && ad.bannerType != 0) {
			switch (ad.bannerType) {
				// Types 1 and 2 download asynchronously. LoadAdsContentRunnable chooses image or
				// sound from this same value.
				case 1:
					loadContent(ad);
					break;
					
				case 2:
					loadContent(ad);							
					break;
					
				// Types 3 and 4 need no download. The banner string itself is the content and is
				// delivered synchronously on the calling thread.
				case 3:
					if (mListener != null) {
						mListener.feedValueAdRequestDidLoadAdContentForAd(this, ad.banner, ad);
					}
					break;
					
				case 4:
					if (mListener != null) {
						mListener.feedValueAdRequestDidLoadAdContentForAd(this, ad.banner, ad);
					}
					break;
					
				// Any other type value, for example 7, is reported as a failure.
				default:
					inError = true;
					break;
			}
		} else {
			inError = true;
		}
		
		// Failure here bypasses mHandler, so the listener is called on whatever thread called
		// loadAdContentForAd.
		if (inError && mListener != null) {
			mListener.feedValueAdRequestDidFailWithError(this, "No URL to load for feedvalue ad or invalid URL");
		}
	}
	
	/**
	 * Load the ad's banner content in the background
	 * 
	 * @param ad
	 */
	private void loadContent(KTFeedValueAd ad) {
		// Queues the download on the shared scheduler. The result or error is posted back through
		// mHandler.
		scheduler.schedule(new LoadAdsContentRunnable(ad, mContext, this), 0, TimeUnit.SECONDS);
	}

	/******************************************************************
	 * INNER CLASSES
	 *****************************************************************/
	private class LoadAdsRunnable implements Runnable {

		// Parameter and fields names
		private static final String PARAM_NAME_LATITUDE = "lat";
		/**
		 * Query parameter names used by LoadAdsRunnable, which builds the ad-list URL, performs
		 * the GET and parses the XML reply into ads.
		 */
		private static final String PARAM_NAME_LONGITUDE = "long";
		private static final String PARAM_NAME_MAX_ADS_COUNT = "c";
		private static final String PARAM_NAME_SECTION = "cat";
		private static final String PARAM_NAME_SUB_SECTION = "sCat";
		private static final String PARAM_NAME_BANNER_HEIGHT = "h";
		private static final String PARAM_NAME_BANNER_WIDTH = "w";
		private static final String PARAM_NAME_APPLICATION_ID = "appID";
		private static final String PARAM_NAME_DEVICE = "devID";
		private static final String PARAM_NAME_VERSION = "ver";
		private static final String PARAM_NAME_LOCALE = "lang";
		private static final String PARAM_NAME_NETWORK_TYPE = "con";
		private static final String PARAM_NAME_MNC_MCC = "mnc";
		private static final String PARAM_NAME_OPERATOR_NAME = "opName";
		private static final String PARAM_NAME_GENDER = "g";
		private static final String PARAM_NAME_DATE_OF_BIRTH = "bd";
		private static final String PARAM_NAME_ZIP_CODE = "zp";
		private static final String PARAM_NAME_CITY = "ct";
		private static final String PARAM_NAME_COUNTRY = "cn";
		private static final String PARAM_NAME_STATE = "st";
		private static final String PARAM_NAME_MARITAL_STATUS = "ms";

		// Tags and attributes names
		private static final String TAG_ADS_LIST = "ads_list";
		/**
		 * Element and attribute names read from each ad element of the XML reply.
		 */
		private static final String TAG_WEIGHT = "weight";
		private static final String TAG_AD = "ad";
		private static final String TAG_ID = "id";
		private static final String TAG_ALT = "alt";
		private static final String TAG_URL = "url";
		private static final String ATTR_BANNER_TYPE = "banner_type";
		private static final String TAG_DESTINATION = "destination";
		private static final String ATTR_CONTENT_TYPE = "content_type";
		private static final String TAG_ADD_BANNER_TO_CACHE = "addBannerToCache";
		private static final String TAG_ASK_USER_TO_OPEN = "askUserToOpen";
		private static final String TAG_OPEN_URL_IN_APP = "openUrlInApp";
		private static final String TAG_MINI_BANNER = "miniBanner";
		private static final String ATTR_BASE_SIZE = "baseSize";
		private static final String ATTR_MINI_SIZE = "miniSize";
		private static final String ATTR_POSITION = "position";
		private static final String TAG_OVERLAY = "overlay";
		private static final String TAG_IS_EXPANDABLE = "isExpandable";
		private static final String ATTR_EXP_H = "expH";
		private static final String ATTR_EXP_W = "expW";
		private static final String ATTR_DIR = "dir";
		private static final String ATTR_UNEXP_H = "unexpH";
		private static final String ATTR_UNEXP_W = "unexpW";
		private static final String ATTR_FIRST_DISPLAY = "firstDisplay";
		private static final String TAG_DISPLAY_TIME = "displayTime";
		
		/**
		 * Weak so a queued load does not keep the context alive. If it has been collected when
		 * run() starts, a "No context reference" failure is posted instead.
		 */
		private WeakReference<Context> mContextReference;
		private KTAdsParameters mParameters;
		private KTFeedValueAdRequest mReq;
		
		public LoadAdsRunnable(KTAdsParameters parameters, Context context, KTFeedValueAdRequest req) {
			mParameters = parameters;
			mContextReference = new WeakReference<Context>(context);
			mReq = req;
		}
		
		@Override
		public void run() {
			
			// Read once into a strong local, so the context stays reachable for the rest of this
			// run.
			Context context = mContextReference.get();
			
			if (context != null) {
				// Building URL 
				StringBuilder requestURL = new StringBuilder(KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL);
				
				// Every parameter appended after this ends with '&', except the version, which
				// comes last.
				requestURL.append('?');
				
				// Get user profile and append it to the URL
				KTUserProfile profile = KTUserProfile.standardProfile();
				
				// Profile parameters go in first and request parameters second, so a key present
				// in both takes the request's value. HashMap iteration gives no fixed order for
				// these keys.
				HashMap<String, String> customParam = new HashMap<String, String>();
				customParam.putAll(profile.customProfileParameter());
				customParam.putAll(mParameters.customParameters());

				// Values are percent-encoded with Uri.encode. Keys are appended as they are.
				for (String paramName : customParam.keySet()) {
					requestURL.append(paramName);
					requestURL.append('=');
					requestURL.append(Uri.encode(customParam.get(paramName)));
					requestURL.append('&');
				}
				
				// A gender of 0 is treated as unset and left out of the URL.
				if (profile.gender != 0) {
					requestURL.append(PARAM_NAME_GENDER);
					requestURL.append('=');
					requestURL.append(profile.gender);
					requestURL.append('&');
				}
				// A date of birth of -1 is treated as unset and left out.
				if (profile.dateOfBirth != -1) {
					requestURL.append(PARAM_NAME_DATE_OF_BIRTH);
					requestURL.append('=');
					requestURL.append(profile.dateOfBirth);
					requestURL.append('&');
				}
				// The value is lowercased, passed through KTString.removeAccent, then
				// KTBase64.encode, then KTRot13.rot13Encode. It is appended without Uri.encode.
				// Any exception drops only this parameter and the request continues.
				if (profile.zipCode != null) {
					String encoded;
					try {
						encoded = KTRot13.rot13Encode(KTBase64.encode(KTString.removeAccent(profile.zipCode.toLowerCase())));
						requestURL.append(PARAM_NAME_ZIP_CODE);
						requestURL.append('=');
						requestURL.append(encoded);
						requestURL.append('&');
					} catch (Exception e) {
						Log.e(TAG, "URL encoding failed for : " + profile.zipCode, e);
					}
				}
				// Same encoding chain as the zip code. On failure only the city is dropped.
				if (profile.city != null) {
					String encoded;
					try {
						encoded = KTRot13.rot13Encode(KTBase64.encode(KTString.removeAccent(profile.city.toLowerCase())));
						requestURL.append(PARAM_NAME_CITY);
						requestURL.append('=');
						requestURL.append(encoded);
						requestURL.append('&');
					} catch (Exception e) {
						Log.e(TAG, "URL encoding failed for : " + profile.city, e);
					}
				}
				// Same encoding chain. On failure only the country is dropped.
				if (profile.country != null) {
					String encoded;
					try {
						encoded = KTRot13.rot13Encode(KTBase64.encode(KTString.removeAccent(profile.country.toLowerCase())));
						requestURL.append(PARAM_NAME_COUNTRY);
						requestURL.append('=');
						requestURL.append(encoded);
						requestURL.append('&');
					} catch (Exception e) {
						Log.e(TAG, "URL encoding failed for : " + profile.country, e);
					}
				}
				// Same encoding chain. On failure only the state is dropped.
				if (profile.state != null) {
					String encoded;
					try {
						encoded = KTRot13.rot13Encode(KTBase64.encode(KTString.removeAccent(profile.state.toLowerCase())));
						requestURL.append(PARAM_NAME_STATE);
						requestURL.append('=');
						requestURL.append(encoded);
						requestURL.append('&');
					} catch (Exception e) {
						Log.e(TAG, "URL encoding failed for : " + profile.state, e);
					}
				}
				// A marital status of 0 is treated as unset.
				if (profile.maritalStatus != 0) {
					requestURL.append(PARAM_NAME_MARITAL_STATUS);
					requestURL.append('=');
					requestURL.append(profile.maritalStatus);
					requestURL.append('&');
				}

				// Add the geoloc data to the URL
				if (mParameters.locationLatitude != 0
						|| mParameters.locationLongitude != 0) {
					// Both coordinates are sent when either is non-zero, so (0, 12.5) is sent but
					// exactly (0, 0) counts as no location.
					requestURL.append(PARAM_NAME_LATITUDE);
					requestURL.append('=');
					requestURL.append(mParameters.locationLatitude);
					requestURL.append('&');
					requestURL.append(PARAM_NAME_LONGITUDE);
					requestURL.append('=');
					requestURL.append(mParameters.locationLongitude);
					requestURL.append('&');
				}
				
				// Add the connection type
				int con = KTNetworkUtils.getConnection(context);
				// The connection type is always sent. It also decides below whether carrier
				// details are added.
				requestURL.append(PARAM_NAME_NETWORK_TYPE);
				requestURL.append('=');
				requestURL.append(con);
				requestURL.append('&');				
				
				// Add mnc, mcc and operator's name for connection type 2
				if (con == KTAdsManager_Constants.KTNETWORK_TYPE_CARRIER) {
					// Carrier code and operator name are added only when the connection equals the
					// carrier constant, and each is skipped when null or empty.
					String mncMCC = KTNetworkUtils.getMNC(null);
					if (mncMCC != null && mncMCC.length() > 0) {
						requestURL.append(PARAM_NAME_MNC_MCC);
						requestURL.append('=');
						requestURL.append(mncMCC);
						requestURL.append('&');		
					}
					
					String opName = KTNetworkUtils.getOpeName(null);
					if (opName != null && opName.length() > 0) {
						// Spaces are turned into underscores and accents removed before
						// percent-encoding. For example, "My Operator" becomes "My_Operator".
						opName = opName.replace(" ", "_");
						opName = KTString.removeAccent(opName);
						
						requestURL.append(PARAM_NAME_OPERATOR_NAME);
						requestURL.append('=');
						requestURL.append(Uri.encode(opName));
						requestURL.append('&');		
					}
				}
				
				// Add others parameters to the URL
				requestURL.append(PARAM_NAME_SECTION);
				// The section is always sent, even when it is 0.
				requestURL.append('=');
				requestURL.append(mParameters.advertisingSection);
				requestURL.append('&');

				// A sub-section of 0 is treated as absent.
				if (mParameters.advertisingSubSection != 0) {
					requestURL.append(PARAM_NAME_SUB_SECTION);
					requestURL.append('=');
					requestURL.append(mParameters.advertisingSubSection);
					requestURL.append('&');	
				}
				
				// Add application ID
				requestURL.append(PARAM_NAME_APPLICATION_ID);
				requestURL.append('=');
				// The application ID is always appended as returned, with no encoding.
				requestURL.append(KTAdsLayout.feedValueApplicationID());
				requestURL.append('&');
				
				// Add banner's size to the URL
				requestURL.append(PARAM_NAME_BANNER_WIDTH);
				requestURL.append('=');
				// The cast truncates toward zero, so a width of 320.9 is sent as w=320.
				requestURL.append((int) mParameters.bannerWidth);
				requestURL.append('&');
				requestURL.append(PARAM_NAME_BANNER_HEIGHT);
				requestURL.append('=');
				requestURL.append((int) mParameters.bannerHeight);
				requestURL.append('&');

				// A device ID of 0 is treated as unavailable and left out.
				int deviceID = KTAdsParameters.deviceID();
				if (deviceID != 0) {
					requestURL.append(PARAM_NAME_DEVICE);
					requestURL.append('=');
					requestURL.append(deviceID);
					requestURL.append('&');
				}

				// Add locale to the URL
				requestURL.append(PARAM_NAME_LOCALE);
				requestURL.append('=');
				requestURL.append(KTAdsManagerUtils.getLocale());
				requestURL.append('&');

				// Add version to the URL
				requestURL.append(PARAM_NAME_VERSION);
				requestURL.append('=');
				// The version is the last fixed parameter and has no trailing '&'. That is why the
				// hub loop below puts '&' before each pair instead of after.
				requestURL.append(KTAdsManager_Constants.CURRENT_VERSION);

				
				// Hub parameters, when present, are appended after the version as "&name=value"
				// with the value percent-encoded.
				HashMap<String, String> hubParamMap = mParameters.getHubParameters();
				if(hubParamMap != null)
				{
					Set<String> keySet = hubParamMap.keySet();
					//If they are query parameters for hub
					if(keySet != null && keySet.size() > 0)
					{
						for(Iterator<String> it = keySet.iterator(); it.hasNext();)
						{
							String paramName = it.next();
							String paramValue = hubParamMap.get(paramName);
							
							//We add each parameters one after the other.
							requestURL.append('&');
							requestURL.append(paramName);
							requestURL.append('=');
							requestURL.append(Uri.encode(paramValue));
						}
					}
				}
		
				
				if (mDebugMode)
					Log.d(TAG, "FeedValue ads request : " + requestURL);

				// Lazy creation is done only on the scheduler thread, and LoadAdsContentRunnable
				// repeats the same check.
				if (mHubHttpClient == null) {
					mHubHttpClient = new DefaultHttpClient();
				}

				try {
					HttpGet httpget = new HttpGet(requestURL.toString());
					// SO_TIMEOUT is the socket read timeout, applied to this request only.
					httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							KTAdsManager_Constants.TIME_OUT);
					
					// Execute HTTP Get Request
					HttpResponse adsResponse = mHubHttpClient.execute(httpget);

					if (mDebugMode)
						Log.d(TAG, adsResponse.getStatusLine().toString());

					// A response with no body is reported as "No response". A body is parsed
					// whatever the HTTP status code is.
					HttpEntity resEntity = adsResponse.getEntity();

					if (resEntity != null) {
						InputStream is = resEntity.getContent();

						// On traite le InputStream
						processAdsLoadEnd(is);
					} else {
						// Callback failure
						mHandler.post(new HandleListenerCallsRunnable(mReq, "No response"));
					}

				} catch (IllegalArgumentException e) {
					// Each caught exception is logged and turned into a failure posted to the main
					// thread. The reason is the exception message, which may be null.
					Log.e(TAG,	"Caught IllegalArgumentException in run() of LoadAdsRunnable", e);
					// Callback failure
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				} catch (ClientProtocolException e) {
					Log.e(TAG,	"Caught ClientProtocolException in run() of LoadAdsRunnable", e);
					// Callback failure
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, "Ads (FeedValue) request has failed (status code = %d)"
									+ e.getMessage()));
				} catch (IOException e) {
					Log.e(TAG, "Caught IOException in run() of LoadAdsRunnable", e);
					// Callback failure
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				} catch (IllegalStateException e) {
					Log.e(TAG, "Caught IllegalStateException in run() of LoadAdsRunnable", e);
					// Callback failure
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				}
			} else {
				// Callback failure
				// return on main UI thread
				mHandler.post(new HandleListenerCallsRunnable(mReq, "No context reference"));
			}
		}
			
		/**
		 * Read the InputStream to grt datas ads
		 * 
		 * @param is
		 */
		private void processAdsLoadEnd(InputStream is) {
			// This logs the stream object's description, not the response body. Reading the body
			// here would leave nothing for the parser.
			if (mDebugMode) {
				Log.d(TAG, "FeedValue ads response : " + is.toString());
			}

			// DOM instanciation and parsing
			DocumentBuilderFactory factory;
			DocumentBuilder builder;

			try {
				factory = DocumentBuilderFactory.newInstance();

				// Do not resolve external entities
				try {
					// External entity resolution is switched off when the parser supports it. A
					// parser that rejects these features raises ParserConfigurationException,
					// which is swallowed so parsing still goes ahead.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// Feature not supported by this parser
				}
				// Entity references are left unexpanded in the DOM.
				factory.setExpandEntityReferences(false);

				builder = factory.newDocumentBuilder();

				// Any malformed reply surfaces as SAXException and becomes a failure callback.
				Document doc = builder.parse(is);

				doc.getDocumentElement().normalize();

				// Matches every "ad" element at any depth, in document order, not only direct
				// children of the root.
				NodeList nl = doc.getElementsByTagName(TAG_AD);

				int adsNb = nl.getLength();
				// Sized to the match count, which is also the most ads this list can hold.
				List<KTFeedValueAd> adsList = new ArrayList<KTFeedValueAd>(adsNb);
					
				Node node;
				KTFeedValueAd ad;
				for (int i = 0; i < adsNb; i++) {
					node = nl.item(i);
					// adWithNode returns null only for a null node, so in practice each matched
					// element yields an ad, even one with no usable fields.
					ad = adWithNode(node);

					if (ad != null) {
						if (mDebugMode) {
							Log.d(TAG, ad.toString());
						}
						adsList.add(ad);
					}
				}
				
				// An empty list, for example a reply with no ad elements, is reported as "No ads
				// retreived" rather than as a success with zero ads.
				if (adsList.size() > 0) {
					// Callback success
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, adsList));
				} else {
					// Callback failure
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, "No ads retreived"));
				}
					
			} catch (ParserConfigurationException e) {
				Log.e(TAG, "Caught ParserConfigurationException in processAdsLoadEnd()", e);
				// Callback failure
				// return on main UI thread
				mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
			} catch (SAXException e) {
				Log.e(TAG, "Caught SAXException in processAdsLoadEnd()", e);
				// Callback failure
				// return on main UI thread
				mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
			} catch (IOException e) {
				Log.e(TAG, "Caught IOException in processAdsLoadEnd()", e);
				// Callback failure
				// return on main UI thread
				mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
			}
		}

		/**
		 * Builds one ad from an element. Each field comes from getElementsByTagName(...).item(0),
		 * the first descendant with that name in document order at any depth. A missing, empty or
		 * unparsable value leaves that field at its default and does not stop the other fields
		 * from being read.
		 */
		private KTFeedValueAd adWithNode(Node adNode) {
			KTFeedValueAd ad = null;

			if (adNode != null) {
				ad = new KTFeedValueAd();

				// The caller passes elements from getElementsByTagName, so the cast holds.
				Element adElt = (Element) adNode, elt;
				Node currentChild;
				String value = null;
				
				// Get ID
				elt = (Element) adElt.getElementsByTagName(TAG_ID).item(0);
				// Only the first child node's value is read, so the ID is the leading text node of
				// the element.
				if (elt != null) {
						
					currentChild = elt.getFirstChild();
					if (currentChild != null) {
						ad.adID = currentChild.getNodeValue();
					}
				}

				// Get banner
				elt = (Element) adElt.getElementsByTagName(TAG_URL).item(0);
				// The banner type attribute controls whether the banner is read at all. With a
				// missing or non-numeric banner_type, both bannerType and banner stay unset.
				if (elt != null) {	
					currentChild = elt.getFirstChild();
					
					// DOM getAttribute returns an empty string for a missing attribute, so the
					// length check catches the absent case.
					value = elt.getAttribute(ATTR_BANNER_TYPE);
					if (value != null && value.length() > 0) {
						try {
							int bannerType = Integer.parseInt(value);
							ad.bannerType = bannerType;

							// For type 3 the banner is taken from the alt element's text instead
							// of the url element. Every other type uses the url text.
							if (bannerType == 3) {
								elt = (Element) adElt.getElementsByTagName(TAG_ALT).item(0);
								// An empty alt element leaves the banner unset.
								if (elt != null && elt.getFirstChild() != null) {
									ad.banner = elt.getFirstChild().getNodeValue();
								}
							} else {
								if (currentChild != null) {
									ad.banner = currentChild.getNodeValue();
								}
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}
				
				// Uses the size stored by loadAdsWithParameters, so every ad in a reply, mini
				// banners included, gets the same requested size.
				ad.requestedHeight = mBannerHeight;
				ad.requestedWidth = mBannerWidth;

				// Get add banner to cache
				elt = (Element) adElt.getElementsByTagName(TAG_ADD_BANNER_TO_CACHE).item(0);
				if (elt != null) {
					
					currentChild = elt.getFirstChild();
					
					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// Only "1" gives true. Any other integer such as "0" or "2" gives
								// false. Non-numeric text is logged and the field keeps its
								// default.
								ad.cacheEnabled = Integer.parseInt(value) == 1;
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}

				// Get destination type and destination
				elt = (Element) adElt.getElementsByTagName(TAG_DESTINATION).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();
					try {
						// A missing content_type attribute gives parseInt(""), which throws. In
						// that case the destination text is skipped too, not just the type.
						ad.destinationType = Integer.parseInt(elt.getAttribute(ATTR_CONTENT_TYPE));
						
						if (currentChild != null) {
							ad.destination = currentChild.getNodeValue();
						}
					} catch (NumberFormatException e) {
						Log.e(TAG,
								"Impossible to parse to integer : "
										+ elt.getAttribute(ATTR_CONTENT_TYPE), e);
					}
				}

				// Get destination ask user to open
				elt = (Element) adElt.getElementsByTagName(TAG_ASK_USER_TO_OPEN).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();
					
					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// Same rule as the cache flag: "1" means true, other integers
								// false.
								ad.askToOpen = Integer.parseInt(value) == 1;
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}

				// Get openUrlInApp
				elt = (Element) adElt.getElementsByTagName(TAG_OPEN_URL_IN_APP).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();
					
					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// Same "1" rule.
								ad.openInApp = Integer.parseInt(value) == 1;
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}

				// Get weight
				elt = (Element) adElt.getElementsByTagName(TAG_WEIGHT).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();

					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// Any integer is accepted as-is, including 0 or negative values.
								ad.weight = Integer.parseInt(value);
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}
				
				// isOverlay
				elt = (Element) adElt.getElementsByTagName(TAG_OVERLAY).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();

					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// Same "1" rule.
								ad.overlay = Integer.parseInt(value) == 1;
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to integer : "
											+ value, e);
						}
					}
				}
				
				// Get isExpandable
				elt = (Element) adElt.getElementsByTagName(TAG_IS_EXPANDABLE).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();

					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								// The size attributes are read only when the element has a child
								// node, so an empty isExpandable element contributes nothing at
								// all.
								ad.isExpandable = Integer.parseInt(value) == 1;
							}

							// All of these parses share one try block. If one fails, for example
							// expW="abc", the attributes after it (unexpH, unexpW, firstDisplay,
							// dir) are not read.
							value = elt.getAttribute(ATTR_EXP_H);
							if (value != null && value.length() > 0) {
								ad.expandedHeight = Float.parseFloat(value);
							}

							value = elt.getAttribute(ATTR_EXP_W);
							if (value != null && value.length() > 0) {
								ad.expandedWidth = Float.parseFloat(value);
							}

							value = elt.getAttribute(ATTR_UNEXP_H);
							if (value != null && value.length() > 0) {
								ad.unexpandedHeight = Float.parseFloat(value);
							}
							
							value = elt.getAttribute(ATTR_UNEXP_W);
							if (value != null && value.length() > 0) {
								ad.unexpandedWidth = Float.parseFloat(value);
							}
							
							value = elt.getAttribute(ATTR_FIRST_DISPLAY);
							if (value != null && value.length() > 0) {
								ad.firstDisplay = Integer.parseInt(value) == 1;
							}
							
							value = elt.getAttribute(ATTR_DIR);
							if (value != null && value.length() > 0) {
								// Each of the eight direction names, matched without regard to
								// case, maps to a fixed integer. Any other non-empty value maps to
								// 0, and an empty attribute leaves the field unchanged.
								if (value.equalsIgnoreCase("top-left")) {
									ad.expandDirection = 10;
								} else if (value.equalsIgnoreCase("top")) {
									ad.expandDirection = 2;
								} else if (value.equalsIgnoreCase("top-right")) {
									ad.expandDirection = 6;
								} else if (value.equalsIgnoreCase("right")) {
									ad.expandDirection = 4;
								} else if (value.equalsIgnoreCase("bottom-right")) {
									ad.expandDirection = 5;
								} else if (value.equalsIgnoreCase("bottom")) {
									ad.expandDirection = 1;
								} else if (value.equalsIgnoreCase("bottom-left")) {
									ad.expandDirection = 9;
								} else if (value.equalsIgnoreCase("left")) {
									ad.expandDirection = 8;
								} else {
									ad.expandDirection = 0;
								}
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to number : "
											+ value, e);
						}
					}
				}
				
				// Get displayTime
				elt = (Element) adElt.getElementsByTagName(TAG_DISPLAY_TIME).item(0);
				if (elt != null) {
					currentChild = elt.getFirstChild();

					if (currentChild != null) {
						try {
							value = currentChild.getNodeValue();
							if(value != null && value.length() > 0) {
								float displayTime = Float.parseFloat(value);
								// Only positive values are kept, so "0" or "-2" leave the default
								// display time in place.
								if (displayTime > 0) {
									ad.displayTimeLength = displayTime;
								}
							}
						} catch (NumberFormatException e) {
							Log.e(TAG,
									"Impossible to parse to float : "
											+ value, e);
						}
					}
				}
		
				elt = (Element) adElt.getElementsByTagName(TAG_MINI_BANNER).item(0);
				// This test reads ad.isExpandable, so this block must stay after the isExpandable
				// parsing. A miniBanner is ignored on non-expandable ads.
				if (elt != null && ad.isExpandable) {
					try {
						// baseSize, miniSize and position share one try block. A bad value skips
						// the remaining attributes and the recursive parse below.
						value = elt.getAttribute(ATTR_BASE_SIZE);
						if (value != null && value.length() > 0) {
							ad.baseSize = Float.parseFloat(value);
						}

						value = elt.getAttribute(ATTR_MINI_SIZE);
						if (value != null && value.length() > 0) {
							ad.miniSize = Float.parseFloat(value);
						}


						value = elt.getAttribute(ATTR_POSITION);
						if (value != null && value.length() > 0) {
							ad.miniBannerPosition = Integer.parseInt(value);
						}

						// The miniBanner element is parsed as a full ad in its own right by
						// recursion. A miniBanner nested inside it would be parsed the same way if
						// its own isExpandable is 1.
						ad.miniBanner = adWithNode(elt);
					} catch (NumberFormatException e) {
						Log.e(TAG,
								"Impossible to parse to number : "
										+ value, e);
					}	
				}
			}

			return ad;

		}
	}
	
	private class HandleListenerCallsRunnable implements Runnable {
		/**
		 * Carries exactly one kind of result — a list of ads, content for one ad, or a failure
		 * reason — and delivers it to the listener when run on the Handler thread.
		 */
		private KTFeedValueAd mAd = null;
		private String mReason = null;;
		private List<KTFeedValueAd> mAds;
		private Object mContent;
		/**
		 * Weak, so a posted callback does not keep the request alive. If it has been collected,
		 * the callback is dropped silently.
		 */
		private WeakReference<KTFeedValueAdRequest> reqReference;

		public HandleListenerCallsRunnable(KTFeedValueAdRequest req, List<KTFeedValueAd> ads) {
			this(req);
			mAds = ads;
		}
		
		public HandleListenerCallsRunnable(KTFeedValueAdRequest req, Object content, KTFeedValueAd ad) {
			this(req);
			mContent = content;
			mAd = ad;
		}
		
		public HandleListenerCallsRunnable(KTFeedValueAdRequest req, String errorReason) {
			this(req);
			mReason = errorReason;
		}
		
		/**
		 * Shared by the three public constructors. It only stores the weak request reference.
		 */
		private HandleListenerCallsRunnable(KTFeedValueAdRequest req) {
			reqReference = new WeakReference<KTFeedValueAdRequest>(req);
		}

		@Override
		public void run() {
			// Resolved at delivery time. A request collected while the message waited in the queue
			// receives nothing.
			KTFeedValueAdRequest req = reqReference.get();
			
			if (req != null && req.mListener != null) {
				// Checked in order: a non-empty list is a success, then content with an ad is a
				// content result, and anything else is a failure. An empty list therefore reaches
				// the failure callback with a null reason.
				if (mAds != null && mAds.size() > 0)
					mListener.feedValueAdRequestDidLoadAds(req, mAds);
				else if (mContent != null && mAd != null)
					mListener.feedValueAdRequestDidLoadAdContentForAd(req, mContent, mAd);
				else
					mListener.feedValueAdRequestDidFailWithError(req, mReason);
			}
		}
		
	}
	
	private class LoadAdsContentRunnable implements Runnable {

		/**
		 * LoadAdsContentRunnable downloads an ad's banner on the scheduler thread. It picks the
		 * image or the sound path by bannerType and posts the outcome through mHandler.
		 */
		private WeakReference<Context> mContextReference;
		private KTFeedValueAd mAd;
		private KTFeedValueAdRequest mReq;

		public LoadAdsContentRunnable(KTFeedValueAd ad, Context context, KTFeedValueAdRequest req) {
			mContextReference = new WeakReference<Context>(context);
			mAd = ad;
			mReq = req;
		}
		
		@Override
		public void run() {
			// Read into a strong local, so the context cannot be collected during the download.
			Context context = mContextReference.get();
			if(context != null) {	
				// Cancellation is checked once, here. A cancelled request gets no callback at all,
				// and banner types other than 1 and 2 also post nothing from this runnable.
				if (mAd.bannerType == 1) {
					if(!mIsCanceled) {
						loadImageBanner(context);						
					}
				} else if (mAd.bannerType == 2) {
					if(!mIsCanceled) {
						loadSoundBanner(context);							
					}
				}
			} else {
				// A collected context is reported only if the request was not cancelled.
				if(!mIsCanceled) {
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, "No context reference"));	
				}
			}
		}
		
		/**
		 * Give to the request ad's banner of type sound 
		 * 
		 * @param context
		 */
		private void loadSoundBanner(Context context) {
			// The cache key is the ad ID alone. The file name adds ".data", so an ID of "42" gives
			// key "42" and file "42.data". A null ID becomes "null" through StringBuilder.append.
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(mAd.adID);
			String key = keyBuilder.toString();
			
			File data = null;
			keyBuilder.append(".data");
			String fileName = keyBuilder.toString();
			KTSoundCacheManager cacheManager = null;
			
			data = new File(mContext.getCacheDir(),	fileName);

			// Rejects an ad ID whose file name resolves outside the cache directory, for example
			// one containing "../", before any file is read or written.
			if (!isInsideDirectory(mContext.getCacheDir(), data)) {
				mHandler.post(new HandleListenerCallsRunnable(mReq, "Invalid sound ad file name"));
				return;
			}

			// An existing file in the cache directory is reused only when the ad allows caching.
			// Otherwise the sound is fetched again.
			if(data.exists() && mAd.cacheEnabled == true) {
				mHandler.post(new HandleListenerCallsRunnable(mReq, data, mAd));
			} else {
				// Cleared so that a null value after the cache lookup below means "must download".
				data = null;
				if(mAd.cacheEnabled == true) {
					cacheManager = KTSoundCacheManager.getCacheManager(ADS_CACHE_KEY, context);
					
					// Returns null on a cache miss, which leads to the download branch.
					data = cacheManager.decacheFile(key);
				}

				if (data == null) {
					if (mDebugMode) {
						Log.d(TAG, "Load sound ad banner at url " + mAd.banner);
					}

					if (mHubHttpClient == null) {
						mHubHttpClient = new DefaultHttpClient();
					}

					try {
						HttpGet httpget = new HttpGet(mAd.banner);
						httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
										KTAdsManager_Constants.TIME_OUT);

						// Execute HTTP Get Request
						HttpResponse response = mHubHttpClient.execute(httpget);
						if (mDebugMode) {
							Log.d(TAG, response.getStatusLine().toString());
						}

						// The body stream is handed to the cache or copied to a file below,
						// depending on the ad's cache flag.
						InputStream is = response.getEntity().getContent();

						FileOutputStream fos = null;
						File formattedSound = null;
						if (is != null) {
							if(mAd.cacheEnabled == true) {
								// The stream is stored in the cache first, then the key list is
								// synchronized, then the file is read back, so data points at the
								// cache manager's own copy.
								cacheManager.cacheInputStream(is, key);

								cacheManager.synchronizeKeys();
								data = cacheManager.decacheFile(key);							

								// null when the cache could not write the file
								if (data != null && data.exists()) {
									Log.d(TAG, "File founded");
								} else {
									Log.d(TAG, "File not founded");
								}
							} else {
								try {
									// Without caching, the sound is written to the same file name
									// in the cache directory. Any old copy is deleted first, and
									// the new file is marked for deletion when the VM exits.
									formattedSound = new File(mContext.getCacheDir(), fileName);
									data = formattedSound;

									formattedSound.deleteOnExit();
									if(formattedSound.exists()) {
										formattedSound.delete();
									} 

									// createNewFile returns false if the file still exists, for
									// example when the delete above did not succeed. In that case
									// data is cleared and a failure is posted.
									if(formattedSound.createNewFile()) {
										fos = new FileOutputStream(formattedSound);
										
										int read;
										byte[] buffer = new byte[1024];
										// Copies in 1024-byte chunks until read returns -1 at end
										// of stream.
										while((read = is.read(buffer)) > 0) {
											fos.write(buffer, 0, read);
										}
									} else {
										if(mDebugMode) {
											Log.d(TAG, "Impossible to create sound ads file");
										}
										data = null;
									}
								} catch (IOException e) {
									Log.e(TAG, "Impossible to write sound ads file", e);
									data = null;
								} catch (IllegalArgumentException e) {
									Log.e(TAG, "Impossible to create a file with a name which is less than 3 letters", e);
									data = null;
								} catch (SecurityException e) {
									Log.e(TAG, "Impossible to write sound ads file", e);
								} finally {
									// Flushes and closes the output whether the copy succeeded or
									// threw. A close failure is only logged.
									try {
										if(fos != null) {
											fos.flush();
											fos.close();
										}
									} catch (IOException e) {
										Log.e(TAG, "Impossible to close sound ads FileOutputStream", e);
									}
								}
							}

							// A result is posted only when a file was produced. When the file
							// could not be created or written, data is null here and a failure
							// is posted.
							if (data != null) {
								mHandler.post(new HandleListenerCallsRunnable(mReq, data, mAd));
							} else {
								mHandler.post(new HandleListenerCallsRunnable(mReq, "Impossible to write sound ads file"));
							}
						} else {
							mHandler.post(new HandleListenerCallsRunnable(mReq, "Sound null at url " + mAd.banner));
						}
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "Caught IllegalArgumentException in loadSoundBanner()", e);
						mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
					} catch (ClientProtocolException e) {
						Log.e(TAG, "Caught ClientProtocolException in loadSoundBanner()", e);
						mHandler.post(new HandleListenerCallsRunnable(mReq, "Ads (FeedValue) request has failed (status code = %d)"
										+ e.getMessage()));
					} catch (IOException e) {
						Log.e(TAG, "Caught IOException in loadSoundBanner()", e);
						mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
					} catch (IllegalStateException e) {
						Log.e(TAG, "Caught IllegalStateException in loadSoundBanner()", e);
						mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
					}
				} else {
					// Cache hit: the cached file is posted without any network access.
					mHandler.post(new HandleListenerCallsRunnable(mReq, data, mAd));
				}
			}
		}

		/**
		 * Canonical paths resolve "..", "." and symbolic links. The trailing separator stops a
		 * sibling that shares the prefix from matching: with base /c/cache, the path /c/cache2/x
		 * is rejected. Any IOException counts as outside.
		 */
		private boolean isInsideDirectory(File dir, File file) {
			try {
				String base = dir.getCanonicalPath();
				String path = file.getCanonicalPath();
				return path.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * The image cache key is the banner URL followed by the ad ID, so the same URL used by two
		 * ads is cached twice.
		 */
		private void loadImageBanner(Context context) {
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(mAd.banner);
			keyBuilder.append(mAd.adID);
			
			KTImage imgObj = null;
			KTSoundCacheManager cacheManager = null;
			if(mAd.cacheEnabled == true) {
				cacheManager = KTSoundCacheManager.getCacheManager(ADS_CACHE_KEY, context);
				// Only ads with caching enabled consult the cache. A miss returns null and leads
				// to the download.
				imgObj = (KTImage) cacheManager.decacheObject(keyBuilder.toString());
			}
			
			if (imgObj == null) {
				if (mDebugMode) {
					Log.d(TAG, "Load image ad banner at url " + mAd.banner);
				}

				if (mHubHttpClient == null) {
					mHubHttpClient = new DefaultHttpClient();
				}

				BufferedInputStream bis = null;
				try {
					HttpGet httpget = new HttpGet(mAd.banner);
					httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							KTAdsManager_Constants.TIME_OUT);

					// Execute HTTP Get Request
					HttpResponse response = mHubHttpClient.execute(httpget);
					if (mDebugMode) {
						Log.d(TAG, response.getStatusLine().toString());
					}

					HttpEntity entity = response.getEntity();

					if (entity != null) {
						InputStream instream = entity.getContent();

						bis = new BufferedInputStream(instream);
						// decodeStream returns null when the bytes are not a decodable image,
						// which is reported as "Image null at url ...".
						Bitmap bitmap = BitmapFactory.decodeStream(bis);

						if (bitmap != null) {
							imgObj = new KTImage(bitmap);

							// The image is cached only for ads that allow it. synchronizeKeys
							// follows each store, as in the sound path.
							if(mAd.cacheEnabled == true && imgObj != null) {
								cacheManager.cacheObject(imgObj, keyBuilder.toString());
								cacheManager.synchronizeKeys();
							}

							// Loaded image
							mHandler.post(new HandleListenerCallsRunnable(mReq, imgObj, mAd));
						} else {
							if (mDebugMode) {
								Log.d(TAG, "Image null at url "	+ mAd.banner);
							}
							// return on main UI thread
							mHandler.post(new HandleListenerCallsRunnable(mReq, "Image null at url " + mAd.banner));
						}
					} else {
						// return on main UI thread
						mHandler.post(new HandleListenerCallsRunnable(mReq, "No response"));
					}

				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Caught IllegalArgumentException in loadImageBanner()", e);
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				} catch (ClientProtocolException e) {
					Log.e(TAG,"Caught ClientProtocolException in loadImageBanner()", e);
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, "Ads (FeedValue) request has failed (status code = %d)" + e.getMessage()));
				} catch (IOException e) {
					Log.e(TAG, "Caught IOException in loadImageBanner()", e);
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				} catch (IllegalStateException e) {
					Log.e(TAG, "Caught IllegalStateException in loadImageBanner()", e);
					// return on main UI thread
					mHandler.post(new HandleListenerCallsRunnable(mReq, e.getMessage()));
				} finally {
					// Closing the buffered stream also closes the entity's content stream under
					// it.
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							// Nothing to do
						}
					}
				}
			} else {
				// Loaded image
				mHandler.post(new HandleListenerCallsRunnable(mReq, imgObj, mAd));
			}
		}
	}
}
