/*
 * Asks a hub server which ad server to use and stores the parsed answer in mHubResponse for
 * KTAdsLayout to read. Construction makes sure the user profile has a uuid and that an application
 * ID can be found, and throws KTAdsManagerNoAppIDException if no ID is found. callHub first checks
 * connectivity. It then builds a GET query from the KTAdsParameters given at construction plus
 * device and network details. On an HTTP 200 it reads the body into a string, parses it as JSON
 * and builds a KTHubResponse. All work runs on the calling thread, and each call replaces
 * mHubResponse or leaves it untouched, depending on how far it got.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.utility.KTNetworkUtils;
import com.cyvivik.feedget.utility.KTString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is used by KTAdsLayout. It is not intended to be used directly.
 * 
 * @hide
 *
 */
class KTAdsManager {

    private static final String TAG = "KTAdsManager";

    private static final String MANAGER_CONF = "managerConf";

    private static final String REFRESH_TIME = "refreshTime";

    private static final String RESPAWN_TIME = "respawnTime";

    private static final String SERVER = "server";
    private static final String HUB_PARAMETERS = "hubParameters";

    private static final String PARAM_NAME_APPLICATION_ID = "appID";
    private static final String PARAM_NAME_BANNER_WIDTH = "w";
    private static final String PARAM_NAME_BANNER_HEIGHT = "h";
    private static final String PARAM_NAME_MNC_MCC = "mnc";
    private static final String PARAM_NAME_OPERATOR_NAME = "opName";
    private static final String PARAM_NAME_CATEGORY = "cat";
    private static final String PARAM_NAME_SUB_CATEGORY = "sCat";
    private static final String PARAM_NAME_DEVICE = "devID";
    private static final String PARAM_NAME_VERSION = "ver";
    private static final String PARAM_NAME_LOCALE = "lang";
    private static final String PARAM_NAME_NETWORK_TYPE = "con";
    private static final String PARAM_NAME_LATITUDE = "lat";
    private static final String PARAM_NAME_LONGITUDE = "long";








    /**
     * Created on the first call that has a connection and reused by later hub calls.
     */
    private HttpClient mHubHttpClient;
    /**
     * Held weakly; callHub does nothing once the context has been collected.
     */
    private WeakReference<Context> mContextReference;
    /**
     * Static, so setting it affects every instance; it only gates the debug log lines.
     */
    static boolean mDebugMode = false;
    private KTAdsParameters mAdsRequestParameters;

    /**
     * Null after a call with no connection, and an empty KTHubResponse after unparseable JSON;
     * otherwise it holds the last parsed answer. An HTTP error status or an I/O failure leaves the
     * previous value in place.
     */
    KTHubResponse mHubResponse;






    /**
     * 
     * Builds a new KTAdsManager with the given context
     */
    public KTAdsManager(WeakReference<Context> contextReference,
            KTAdsParameters adsParams) throws KTAdsManagerNoAppIDException {
        KTUserProfile profile = KTUserProfile.standardProfile();

        // The uuid is filled only while it is still null, so an existing one is kept.
        if (profile.uuid == null) {
            profile.uuid = KTInstallationUtils.getUUID(contextReference);
        }

        init(contextReference, adsParams);

    }
  
    private void init(WeakReference<Context> contextReference,
            KTAdsParameters adsParams)

    throws KTAdsManagerNoAppIDException {

        // ctx may be null if the context is already gone; the metadata lookup then returns null
        // and the KTAdsLayout fallback decides.
        Context ctx = contextReference.get();





        // Manifest metadata takes precedence over an ID set on KTAdsLayout; only the presence of
        // an ID is checked here, and the value is not stored.
        String applicationID = KTAdsManagerUtils.getApplicationIDFromMetaData(ctx);
        // An ID set through KTAdsLayout.setFeedValueApplicationID does as well.
        if (applicationID == null) {
            applicationID = KTAdsLayout.feedValueApplicationID();
        }
        if (applicationID == null) {

            // Thrown before any field is assigned, so the constructor never completes with a
            // half-initialised manager.
            throw new KTAdsManagerNoAppIDException();

        } 



        mContextReference = contextReference;
        mAdsRequestParameters = adsParams;


    }


    /**
     * 
     * Calls the hub server to know which advertising server to be used
     */
    void callHub() {
        Context context = mContextReference.get();
        if (context != null) {
            //first step : we get connection type 
            int connectionType = KTNetworkUtils.getConnection(context);

            // Without a network the request is skipped and the else branch clears mHubResponse.
            if (connectionType != KTAdsManager_Constants.KTNETWORK_TYPE_NONE) {
                if (mHubHttpClient == null) {
                    mHubHttpClient = new DefaultHttpClient();
                }

                // prepare the url to call
                StringBuilder url = new StringBuilder(
                        KTAdsManager_Constants.HUB_SERVER_URL);
                // Every optional pair below ends in "&", and ver comes last with no trailing "&",
                // so new pairs must go before ver to keep the query well formed. For a Wi-Fi
                // connection, section 5 and no sub-section, the query begins
                // "?con=1&cat=5&appID=".
                url.append("?");

                // An unknown connection type is left out of the query instead of being sent as 0.
                if (connectionType != KTAdsManager_Constants.KTNETWORK_TYPE_UNKNOWN) {
                    url.append(PARAM_NAME_NETWORK_TYPE);
                    url.append("=");
                    url.append(connectionType);
                    url.append("&");
                }

                url.append(PARAM_NAME_CATEGORY);
                url.append("=");
                url.append(mAdsRequestParameters.advertisingSection);
                url.append("&");

                // Zero means no sub-section and omits the pair.
                if (mAdsRequestParameters.advertisingSubSection != 0) {
                    url.append(PARAM_NAME_SUB_CATEGORY);
                    url.append("=");
                    url.append(mAdsRequestParameters.advertisingSubSection);
                    url.append("&");
                }

                url.append(PARAM_NAME_APPLICATION_ID);
                url.append("=");
                url.append(KTAdsLayout.feedValueApplicationID);
                url.append("&");

                int deviceID = KTAdsParameters.deviceID();
                // deviceID returns the fixed non-zero DEV_ID constant, so this pair is always
                // present.
                if (deviceID != 0) {
                    url.append(PARAM_NAME_DEVICE);
                    url.append("=");
                    url.append(deviceID);
                    url.append("&");
                }

                // Both sizes must be non-zero, and the floats are truncated, so 320.7 by 50.0 is
                // sent as w=320&h=50.
                if (mAdsRequestParameters.bannerHeight != 0
                        && mAdsRequestParameters.bannerWidth != 0) {

                    url.append(PARAM_NAME_BANNER_WIDTH);
                    url.append("=");
                    url.append((int)(mAdsRequestParameters.bannerWidth));
                    url.append("&");

                    url.append(PARAM_NAME_BANNER_HEIGHT);
                    url.append("=");
                    url.append((int)(mAdsRequestParameters.bannerHeight));
                    url.append("&");

                }

                Locale userLocale = Locale.getDefault();
                if(userLocale != null){
                    url.append(PARAM_NAME_LOCALE);
                    url.append("=");
                    url.append(userLocale.toString());
                    url.append("&");
                }

                // The carrier code and operator name are sent only on a mobile carrier connection.
                if (connectionType == KTAdsManager_Constants.KTNETWORK_TYPE_CARRIER) {

                    String mnc = KTNetworkUtils.getMNC(context);
                    if (mnc != null && mnc.length() > 0) {
                        url.append(PARAM_NAME_MNC_MCC);
                        url.append("=");
                        url.append(mnc);
                        url.append("&");
                    }

                    String opName = KTNetworkUtils.getOpeName(context);

                    if (opName != null && opName.length() > 0) {

                        // Spaces become underscores and accents are stripped before URL encoding,
                        // so "My Net" is sent as "My_Net".
                        opName = opName.replace(" ", "_");
                        opName = KTString.removeAccent(opName);
                        url.append(PARAM_NAME_OPERATOR_NAME);
                        url.append("=");
                        url.append(Uri.encode(opName));
                        url.append("&");
                    }

                }

                url.append(PARAM_NAME_VERSION);
                url.append("=");
                url.append(KTAdsManager_Constants.CURRENT_VERSION);





                if (mDebugMode) {
                    Log.d(TAG, "Hub Call With Params : " + url);
                }

                try {
                    HttpGet request = new HttpGet(url.toString());

                    // SO_TIMEOUT is in milliseconds, so a socket read waits at most TIME_OUT, 15
                    // seconds, for data.
                    request.getParams().setParameter(
                            CoreConnectionPNames.SO_TIMEOUT,
                            KTAdsManager_Constants.TIME_OUT);

                    // Blocking network call on whatever thread invoked callHub.
                    HttpResponse response = mHubHttpClient.execute(request);
                    if (mDebugMode) {
                        Log.d(TAG, response.getStatusLine().toString());
                    }
                    int status = response.getStatusLine().getStatusCode();

                    // Any status other than 200 is ignored and leaves mHubResponse unchanged.
                    if (status == HttpStatus.SC_OK) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            InputStream is = entity.getContent();
                            handleCallHubResponse(is);
                        }

                    }
                } catch (IllegalArgumentException e) {
                    // HttpGet throws this when the built string is not a valid URI; mHubResponse
                    // keeps its previous value.
                    Log.e(TAG, "Caught IllegalArgumentException in callHub()", e);
                } catch (ClientProtocolException e) {
                    Log.e(TAG, "Caught ClientProtocolException in callHub()", e);
                } catch (IOException e) {
                    Log.e(TAG, "Caught IOException in callHub()", e);
                }
            } else {
                if (mDebugMode) {
                    Log.d(TAG, "No connection");
                }
                mHubResponse =null;
            }
        }

    }

    /**
     * The stream is closed inside convertStreamToString, so it must not be read again afterwards.
     */
    private void handleCallHubResponse(InputStream inputStream) {
        //we now read the response string
        String jsonString = convertStreamToString(inputStream);		
        parseConfigurationString(jsonString);
    }

    private String convertStreamToString(InputStream inputStream) {
        // Decodes with the platform default charset through an 8192-character buffer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream), 8192);
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line terminator becomes "\n", which the JSON parser treats as whitespace.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "Caught IOException in convertStreamToString()", e);
            // A read or close failure returns null instead of partial text; the close in finally
            // runs in both cases.
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * Both catch branches replace mHubResponse with a fresh empty KTHubResponse and discard the
     * previous answer.
     */
    private void parseConfigurationString(String jsonString) {
        if (mDebugMode) {
            Log.d(TAG, "Received jsonString: " + jsonString);
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            this.parseHubResponseJson(json);
        } catch (JSONException e) {
            Log.e(TAG,
                    "Unable to parse response from JSON. This may or may not be fatal.",
                    e);
            mHubResponse = new KTHubResponse();		
        } catch (NullPointerException e) {
            Log.e(TAG,
                    "Unable to parse response from JSON. This may or may not be fatal.",
                    e);
            mHubResponse = new KTHubResponse();
        }
    }

    private void parseHubResponseJson(JSONObject json) {
        KTHubResponse hubResponse = new KTHubResponse();
        try {
            // server is required. If it is missing or not an int, the JSONException skips every
            // field after it, but the partly filled hubResponse is still stored below.
            hubResponse.adServerFeedValueId = json.getInt(SERVER);


            // optString returns the nested object as JSON text, or an empty string when the key is
            // absent; an empty string sets hubParameter to null.
            String hubParamsJSON = json.optString(HUB_PARAMETERS);
            if (hubParamsJSON != null && hubParamsJSON.length() > 0) {
                hubResponse.hubParameter = readHashMapFromJSONString(hubParamsJSON);
            }else{
                hubResponse.hubParameter = null; 
            }


            JSONObject managerConf = json.optJSONObject(MANAGER_CONF);
            if(managerConf != null){
                // optString gives an empty string for a missing key, and parseInt rejects it, so
                // an absent or non-numeric refreshTime becomes -1.
                String refreshStr = managerConf.optString(REFRESH_TIME);
                if (refreshStr != null) {
                    try {
                        hubResponse.refreshTime = Integer.parseInt(refreshStr);
                    } catch (NumberFormatException e) {
                        if (mDebugMode) {
                            Log.e(TAG, "Caught NumberFormatException in parseHubResponseJson() with " + refreshStr, e);
                        }
                        hubResponse.refreshTime = -1;
                    }
                }

                String respawnStr = managerConf.optString(RESPAWN_TIME);
                if (respawnStr != null) {
                    try {
                        int respawnTimeInSeconds = Integer.parseInt(respawnStr);
                        // Stored as an absolute time in epoch milliseconds, so a respawnTime of 30
                        // received at time T becomes T + 30000.
                        hubResponse.respawnTime = new Date().getTime() + (respawnTimeInSeconds * 1000);
                    } catch (NumberFormatException e) {
                        if (mDebugMode) {
                            Log.e(TAG, "Caught NumberFormatException in parseHubResponseJson() with " + respawnStr, e);
                        }
                        // -1 marks an absent or non-numeric respawn time, as it does for
                        // refreshTime.
                        hubResponse.respawnTime = -1L;
                    }
                }

            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "Exception in parsing hubResponse JSON. This may or may not be fatal.",
                    e);
        }

        // Assigned even after a JSONException, so callers get whatever fields were read before the
        // failure.
        mHubResponse = hubResponse;
    }

    /**
     * Splits the text on double quotes, which only works for a flat object whose keys and values
     * are all quoted strings.
     */
    private HashMap<String, String> readHashMapFromJSONString(String jsonString) {
        HashMap<String, String> result = null;

        if (jsonString.length() == 0) {
            return result;
        }

        result = new HashMap<String, String>();
        // Tracing {"a":"1","b":"2"}: once the leading "{" is dropped, the tokens cycle through
        // key, ":", value and ",", so i%4 == 0 picks the keys a and b and i%4 == 2 picks the
        // values 1 and 2.
        StringTokenizer st = new StringTokenizer(jsonString, "\"", false);
        String key = null;
        String value = null;
        //first token is "{
        st.nextToken();
        int i=0;
        while(st.hasMoreTokens()){

            String token = st.nextToken();
            if(i%4==0){
                //token is key enclosed in "
                key = token;
            }else if (i%4==2){
                //token is value enclosed in "
                value = token;
                // If a key repeats, the last value wins.
                result.put(key, value);
            }

            i++;
        }


        return result;
    }


}
