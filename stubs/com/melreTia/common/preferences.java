// Stand-in for com.melreTia.common.preferences (VirtualHub library, not served).
package com.melreTia.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The VirtualHub settings, stored in the library's own SharedPreferences file. Getters fall back
 * to the defaults below when nothing was stored.
 */
public class preferences {

    private static final String PREFERENCES_NAME = "VirtualHubPreferences";

    private static final String KEY_IS_LOGIN = "IsLogin";
    private static final String KEY_RUN_AS_SERVICE = "RunAsService";
    private static final String KEY_SERVER_URL = "ServerURL";
    private static final String KEY_ENABLE_NOTIFICATION = "EnableNotification";
    private static final String KEY_SERVICE_FREQUENCY = "ServiceFrequency";
    private static final String KEY_USE_GPS_SERVICE = "UseGPSService";

    public static final boolean ENABLE_NOTIFICATION = true;
    /**
     * Minutes between two upload runs of the service.
     */
    public static final int SERVICEFREQUENCY_VALUE = 15;
    public static final boolean ENABLE_USEGPSSERVICE = false;
    public static final boolean ENABLE_RUNASSERVICE = true;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static boolean getIsLogin(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        getEditor(context).putBoolean(KEY_IS_LOGIN, isLogin).commit();
    }

    public static boolean getRunAsService(Context context) {
        return getPreferences(context).getBoolean(KEY_RUN_AS_SERVICE, ENABLE_RUNASSERVICE);
    }

    public static void setRunAsService(Context context, Boolean runAsService) {
        getEditor(context).putBoolean(KEY_RUN_AS_SERVICE, runAsService).commit();
    }

    public static String getServerURL(Context context) {
        return getPreferences(context).getString(KEY_SERVER_URL, "");
    }

    public static void setServerURL(Context context, String serverURL) {
        getEditor(context).putString(KEY_SERVER_URL, serverURL).commit();
    }

    public static void setEnableNotification(Context context, Boolean enableNotification) {
        getEditor(context).putBoolean(KEY_ENABLE_NOTIFICATION, enableNotification).commit();
    }

    public static int getServiceFrequency(Context context) {
        return getPreferences(context).getInt(KEY_SERVICE_FREQUENCY, SERVICEFREQUENCY_VALUE);
    }

    public static void setServiceFrequency(Context context, Integer serviceFrequency) {
        getEditor(context).putInt(KEY_SERVICE_FREQUENCY, serviceFrequency).commit();
    }

    public static void setUseGPSService(Context context, Boolean useGPSService) {
        getEditor(context).putBoolean(KEY_USE_GPS_SERVICE, useGPSService).commit();
    }

    /**
     * The folder for the library's images and logs, on external storage when there is one.
     */
    public static String getStoragePath(Context context) {
        File folder = context.getExternalFilesDir("VirtualHub");
        if (folder == null) {
            folder = new File(context.getFilesDir(), "VirtualHub");
        }
        return folder.getAbsolutePath();
    }
}
