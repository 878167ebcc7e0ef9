/*
 * Package-wide codes and settings for the ads manager: server type identifiers, network type codes
 * compared with KTNetworkUtils results, the version and timeout used for hub requests,
 * per-environment server URLs, mode numbers, and the manifest metadata key for the application ID.
 */
package com.cyvivik.feedget.adsmanager;

/**
 * 
 * Various constants used by the Ads Manager
 *
 * @hide
 */
public class KTAdsManager_Constants {

	
	//KTAdsManager server type
	static final int KTADSMANAGER_NONE = 0;
	static final int KTADSMANAGER_FEEDVALUE_IDENTIFIER=1;
	static final int KTADSMANAGER_ADMOB_IDENTIFIER=4;

	//network type
	static final int KTNETWORK_TYPE_UNKNOWN = 0;	
	static final int KTNETWORK_TYPE_WIFI = 1;
	static final int KTNETWORK_TYPE_CARRIER = 2;
	/**
	 * callHub treats this value as no connection and skips the request, while UNKNOWN is simply
	 * left out of the query.
	 */
	static final int KTNETWORK_TYPE_NONE = 4;




	/**
	 * Sent as the ver parameter, which is always the last pair in the hub query.
	 */
	static final String CURRENT_VERSION="2.0";

	/**
	 * In milliseconds; applied as the socket read timeout of each hub request.
	 */
	static final Integer TIME_OUT=15000;
	
	static final String HubServerURL_prod = "http://hub.adplatform.example/getadserver.php";


	static final String HubServerURL_preprod="http://dep-hub.adplatform.example/getadserver.php" ;

	static final String HubServerURL_test ="http://dev-hub.adplatform.example/getadserver.php" ;

	static final String HubServerURL_test_customer ="http://preprod-hub.adplatform.example/getadserver.php" ;



	static final String FeedValueAdsServerURL_prod="http://adserver.adplatform.example/getads.php";

	static final String FeedValueAdsServerURL_preprod="http://dep-adserver.adplatform.example/getads.php";

	static final String FeedValueAdsServerURL_test="http://dev-adserver.adplatform.example/getads.php";

	static final String FeedValueAdsServerURL_test_customer="http://preprod-adserver.adplatform.example/getads.php";

	static final	String FeedValueStatServerURL_prod ="http://adserver.adplatform.example/tracking.html";

	static final String FeedValueStatServerURL_preprod ="http://dep-adserver.adplatform.example/tracking.html";

	static final String FeedValueStatServerURL_test ="http://dev-adserver.adplatform.example/tracking.html";

	static final String FeedValueStatServerURL_test_customer ="http://preprod-tracking.adplatform.example/tracking.html";

	/**
	 * These three are not final and start at the prod entries. callHub reads HUB_SERVER_URL on
	 * every call, so reassigning it takes effect on the next hub request.
	 */
	static String HUB_SERVER_URL = HubServerURL_prod;



	static String ADS_SERVER_FEEDVALUE_URL = FeedValueAdsServerURL_prod;
	static String STAT_SERVER_FEEDVALUE_URL = FeedValueStatServerURL_prod;



	public static final int TEST_MODE = 1;
	public static final int PREPROD_MODE = 2;
	public static final int PROD_MODE = 3;
	public static final int TEST_CUSTOMER_MODE = 4;
	
	/**
	 * Manifest meta-data name that is read with Bundle.getInt, so its value is taken as an
	 * integer.
	 */
	public static final String FEEDVALUE_APP_ID = "FeedValueAppId";

	/**
	 * Device identifier sent with the hub request.
	 */
	static final int DEV_ID = 3;






}
