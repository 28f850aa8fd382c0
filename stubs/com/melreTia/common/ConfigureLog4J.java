// Stand-in for com.melreTia.common.ConfigureLog4J (VirtualHub library, not served).
package com.melreTia.common;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Sets up the library's log folder under its storage path; the stand-in logs through
 * android.util.Log.
 */
public class ConfigureLog4J {
    private static final String TAG = ConfigureLog4J.class.getName();

    public static void configure(Context context) {
        File logFolder = new File(preferences.getStoragePath(context), "log");
        if (!logFolder.isDirectory() && !logFolder.mkdirs()) {
            Log.w(TAG, "cannot create " + logFolder);
            return;
        }
        Log.d(TAG, "log folder " + logFolder.getAbsolutePath());
    }
}
