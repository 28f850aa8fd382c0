package com.zendeto.androidlelibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Library-wide settings (server URL, notifications) and the network check the library's callers use.
 */
public class Utils {

    private static String baseURL = "";
    private static boolean notificationEnabled = false;

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setBaseURL(String url) {
        baseURL = url;
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }
}
