/*
 * Carries the targeting values for one ad slot: section, sub-section, banner size, location, and
 * two string maps, one for custom parameters and one for hub parameters. Custom parameters are
 * read only through a copying accessor, while the hub map is shared by reference.
 * copyFromParameters makes an independent copy, and equals and hashCode compare every field except
 * the banner size.
 */
package com.cyvivik.feedget.adsmanager;

import java.util.HashMap;

/**
 * 
 * Advertising parameters holder object used with KTAdsLayout's creation.
 * 
 */
public class KTAdsParameters {

	/**
	 *  The advertising section the Ads are fetched for
	 */
	int advertisingSection;
	
	/**
	 * The advertising sub section the Ads are fetched for
	 */
	int advertisingSubSection;
	
	/**
	 *  The desired height of the Ads.
	 *  Set both height and width to have some ads optimized for size
	 */
	float bannerHeight;
	
	/**
	 * The desired width of the Ads.
	 *  Set both height and width to have some ads optimized for size
	 */
	float bannerWidth;
	
	/**
	 * The device latitude 
	 */
	double locationLatitude;
	
	/**
	 * The device longitude
	 */
	double locationLongitude;
	
	/**
	 * Static and private; getMachineName is its only reader and turns null into an empty string.
	 */
	private static String mMachineName;
	
	/**
	 * Created lazily by the first setCustomParameter call and null until then.
	 */
	private HashMap<String, String> mCustomParameters;
	private HashMap<String, String> mHubParameters;


	HashMap<String, String> getHubParameters() {
		// Returns the stored map itself, so a caller's changes show up here and in equals and
		// hashCode.
		return mHubParameters;
	}


	void setHubParameters(HashMap<String, String> hubParameters) {
		this.mHubParameters = hubParameters;
	}
	
	/**
	 * Adds a key/value pair to the ads parameters used in the 
	 * ad request, for custom or experimental targeting 
	 * or tracking purpose.
	 */
	public void setCustomParameter(String key, String value) {
		// A repeated key overwrites the earlier value.
		if (mCustomParameters == null) {
			mCustomParameters = new HashMap<String, String>();
		}
		mCustomParameters.put(key, value);
	}
	
	/**
	 * Removes a key/value pair from the ads parameters list used in the
	 * ad request and identified with the given key. 
	 * 
	 */
	
	public void removeCustomParameterWithName(String key){
		// Does nothing if no custom parameter was ever set.
		if(mCustomParameters != null){
			mCustomParameters.remove(key);	
		}
		
	}

	public HashMap<String, String> customParameters() {
		// Always a new map, empty when nothing was set, so callers can modify it without affecting
		// these parameters.
		HashMap<String, String> retour = new HashMap<String, String>();
		if (mCustomParameters != null){
			retour.putAll(mCustomParameters);
		}
		return retour;
	}
	
	/** Machine name */
	public static String getMachineName()
	{
		if (mMachineName == null ) mMachineName = "";
		
		return mMachineName;
	}
	
	/**
	 * Builds a new KTAdsParameters with the same parameters 
	 * as the given KTAdsParameters <i>adsParams</i>
	 * @return a KTAdsParameters reference cointaining
	 * the same advertising parameters as <i>adsParams</i>
	 */
	public static KTAdsParameters copyFromParameters(KTAdsParameters adsParams){		
		
		// A null source gives null, not an empty instance.
		KTAdsParameters retour = null;
		
		if (adsParams != null) {
			
			retour = new KTAdsParameters();
			retour.advertisingSection = adsParams.advertisingSection;
			retour.advertisingSubSection = adsParams.advertisingSubSection;
			retour.bannerHeight = adsParams.bannerHeight;
			retour.bannerWidth = adsParams.bannerWidth;
			retour.locationLatitude = adsParams.locationLatitude;
			retour.locationLongitude = adsParams.locationLongitude;
		
			if ( adsParams.mCustomParameters != null)
			{
				// Fresh maps keep later changes to either object from reaching the other; the key
				// and value strings themselves are shared.
				retour.mCustomParameters = new HashMap<String,String>();
				retour.mCustomParameters.putAll(adsParams.mCustomParameters);
			}
			
			if ( adsParams.mHubParameters != null )
			{
				retour.mHubParameters = new HashMap<String,String>();
				retour.mHubParameters.putAll(adsParams.mHubParameters);
			}
		}
		
		return retour;
	}

	/**
	 * Returns the device id
	 */
	public static int deviceID() {
		return KTAdsManager_Constants.DEV_ID;
	}
	

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects hash alike; a null map contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + advertisingSection;
		result = prime * result + advertisingSubSection;

		result = prime * result + ((mCustomParameters == null) ? 0 : mCustomParameters.hashCode());
		result = prime * result + ((mHubParameters == null) ? 0 : mHubParameters.hashCode());
		

		long temp;
		temp = Double.doubleToLongBits(locationLatitude);
		// Folds the 64 bits of each double into an int by XOR-ing its upper and lower halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(locationLongitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		// Banner size is not used to compare two KTAdsParameters instances
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KTAdsParameters other = (KTAdsParameters) obj;
		// Banner height and width are not compared, so two instances that differ only in size are
		// equal.
		if (advertisingSection != other.advertisingSection)
			return false;
		if (advertisingSubSection != other.advertisingSubSection)
			return false;
			if (mCustomParameters == null) {
				if (other.mCustomParameters != null)
					return false;
			} else if (!mCustomParameters.equals(other.mCustomParameters))
				return false;

			if (mHubParameters == null) {
				if (other.mHubParameters != null)
					return false;
			} else if (!mHubParameters.equals(other.mHubParameters))
				return false;


			// Comparing bit patterns makes NaN equal to NaN but 0.0 different from -0.0, which
			// matches hashCode.
			if (Double.doubleToLongBits(locationLatitude) != Double
					.doubleToLongBits(other.locationLatitude))
				return false;
		
			if (Double.doubleToLongBits(locationLongitude) != Double
					.doubleToLongBits(other.locationLongitude))
				return false;
		
			return true;
		}

}
