/*
 * Static helpers for the ads manager: reading the application ID from manifest metadata, checking
 * permissions, finding the platform API level with a fallback for old releases, checking SMS
 * availability by that level, and converting dip to pixels with a cached display density. This
 * mDebugMode is separate from the manager's flag and only gates the location warnings.
 */
package com.cyvivik.feedget.adsmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * 
 * This class is used by KTAdsManager and KTAdsLayout. It is not intended to be
 * used directly.
 * 
 * @hide
 * 
 */
class KTAdsManagerUtils {

    private static String TAG = "KTAdsManagerUtils";

    static boolean mDebugMode = false;
    
    /** Gets the application ID from AndroidManifest.xml. */
    static String getApplicationIDFromMetaData(Context context) {
        // Activity metadata is tried first, for the component named by the context's own class. A
        // context that is not a registered activity throws NameNotFoundException, and the lookup
        // falls through to the application metadata.
        String appID = null;
        if (context != null) {
            String pkgName = context.getPackageName();
            String className = context.getClass().getName();
            PackageManager pkgMgr = context.getPackageManager();
            ActivityInfo actInfo = null;
            ApplicationInfo appInfo = null;
            try {
                actInfo = pkgMgr.getActivityInfo(new ComponentName(pkgName,
                        className), PackageManager.GET_META_DATA);
                Bundle metaData = actInfo.metaData;
                if (metaData != null) {
                    // Bundle.getInt returns 0 for an absent key, so a metadata bundle without the
                    // key yields "0" rather than null, and the application lookup below is then
                    // skipped.
                    appID = String.valueOf(metaData
                            .getInt(KTAdsManager_Constants.FEEDVALUE_APP_ID));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            // Reached only when the activity lookup failed or had no metadata bundle, because
            // String.valueOf never returns null or an empty string.
            if (appID == null || appID.length() == 0) {
                try {
                    appInfo = pkgMgr.getApplicationInfo(pkgName,
                            PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    if (metaData != null) {
                        appID = String
                                .valueOf(metaData
                                        .getInt(KTAdsManager_Constants.FEEDVALUE_APP_ID));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
            }
        }
        return appID;
    }


    /**
     * 
     * Checks if the application holds the desired permission
     * 
     * @param context
     *            the context of the application
     * @param permissionURI
     *            the permission to check
     * @return true if the permission is granted, false otherwise
     */
    static boolean checkPermissionString(Context context, String permissionURI) {
        String packageName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();

        int res = pkgManager.checkPermission(permissionURI, packageName);
        // Any result other than PERMISSION_DENIED counts as granted.
        return res != PackageManager.PERMISSION_DENIED;
    }

    /**
     * 
     * Checks the location permissions and logs the missing ones in debug mode
     * 
     * @param context
     *            the context of the application
     */
    static void getLocation(Context context) {




        // Only logs and returns nothing; the coarse permission is checked only when the fine one
        // is missing.
        if (!checkPermissionString(context,"android.permission.ACCESS_FINE_LOCATION"))
        {
        	if ( mDebugMode )
        	{
        		Log.w(TAG, "Missing permission android.permission.ACCESS_FINE_LOCATION");
        	}
        	
    		if (!checkPermissionString(context,"android.permission.ACCESS_COARSE_LOCATION"))
            {
            	if ( mDebugMode )
            	{
            		Log.w(TAG, "Missing permission android.permission.ACCESS_COARSE_LOCATION");
            	}
            }            
        }
    }
    

    static String getLocale(){
    	return  Locale.getDefault().toString();
    }

    static boolean getSMSAvailability(Context ctx){
    	boolean isAvailable = false;
    	
    	// An unknown level of -1 also takes the API 3 branch.
    	if (KTAdsManagerUtils.getPlatformVersion() > 3)
        {
    		isAvailable = KTAdsManagerUtilsAPI4AndUp.getSMSAvailability(ctx);
        }
        else
        {
        	isAvailable = KTAdsManagerUtilsAPI3.getSMSAvailability(ctx);
        }
        
        return isAvailable;
    }
    
    public static int getPlatformVersion() {
    	int sdkVersion = -1;

    	Field ver = null;

    	// Try to read android.os.Build.VERSION.SDK_INT (only available in API Level >= 4)
    	try{
    		// For a static field, the object passed to getInt is ignored, so passing the Field
    		// itself works.
    		ver = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
    		sdkVersion = ver.getInt(ver);
    	} 
    	catch (Exception e) {
    		// if the field is not found, then let's try reading android.os.Build.VERSION.SDK
    		try {
    			ver = Class.forName("android.os.Build$VERSION").getField("SDK");
    			// The older SDK field is a String, so it is parsed; if both reads fail the result
    			// stays -1.
    			sdkVersion = Integer.parseInt((String) ver.get(ver));
    		} catch (Exception e2) {        	
    			// if the fields is not found, 
    			// then it's an unknown API version
    			sdkVersion = -1;
    		}
    	}

    	return sdkVersion;
    }
    
    static private float sScale = 0;
    public static int dipToPixels(Context context, int dip)
    {
      // The density is read once and cached for the life of the process, so later calls ignore the
      // context passed in.
      if (sScale == 0.0f)
      {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScale = metrics.density;

      }

      // Adding 0.5 rounds to the nearest pixel: 25 dip at density 1.5 gives 37.5 + 0.5, which
      // casts to 38.
      return (int)(dip*sScale + 0.5f);
    }
}
