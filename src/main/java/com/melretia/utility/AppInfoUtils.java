/*
 * Builds the JSON text sent as the login call's AppInfo: package name, version name and code, OS
 * release, SDK level, maker and model, and, when a location fix exists, latitude and longitude. It
 * always returns text, even when a lookup fails.
 */
package com.melretia.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.bugfender.MyBugfender;

import org.json.JSONObject;

/**
 * Describes the app and device for the login call's "AppInfo" field.
 */
public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName();

    /**
     * JSON text with the app version, the device and, when getLocationUtils has a fix, its
     * coordinates.
     */
    public static String getJsonString(Context context, GetLocationUtils getLocationUtils) {
        // Created outside the try so that whatever keys were added before a failure are still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            // getPackageInfo can throw NameNotFoundException; the catch below logs it, and since
            // nothing has been added at this point, the result is the empty object "{}".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            jsonObject.put("PackageName", context.getPackageName());
            jsonObject.put("AppVersionName", packageInfo.versionName);
            jsonObject.put("AppVersionCode", packageInfo.versionCode);
            jsonObject.put("OSVersion", Build.VERSION.RELEASE);
            jsonObject.put("SdkVersion", Build.VERSION.SDK_INT);
            jsonObject.put("DeviceManufacturer", Build.MANUFACTURER);
            jsonObject.put("DeviceModel", Build.MODEL);
            // Coordinates are added only when a helper is given and reports a fix; otherwise both
            // keys are absent rather than zero.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                jsonObject.put("Latitude", getLocationUtils.getLatitude());
                jsonObject.put("Longitude", getLocationUtils.getLongitude());
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        MyBugfender.Log.d(TAG, "AppInfo => " + jsonObject);
        // Never null: on failure the caller gets the partly filled or empty object as text.
        return jsonObject.toString();
    }
}
