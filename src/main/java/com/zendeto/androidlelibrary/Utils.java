package com.zendeto.androidlelibrary;

import android.content.Context;

import com.melretia.utility.CommonUtils;

/**
 * Library-wide settings (server URL, notifications) and the network check the library's callers use.
 */
public class Utils {

    private static String baseURL = "";
    private static boolean notificationEnabled = false;

    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        return CommonUtils.CheckNetworkNoMessage(context);
    }

    public static void setBaseURL(String url) {
        baseURL = url;
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }
}
