// Stand-in for com.melreTia.services.UploadDataService (VirtualHub library, not served).
package com.melreTia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.melreTia.common.preferences;

/**
 * The VirtualHub collector collects smart-device data over Bluetooth and uploads it to the
 * configured server. The stand-in has no devices to collect from: each start logs the run with
 * its settings and the service stops again.
 */
public class UploadDataService extends Service {
    private static final String TAG = UploadDataService.class.getName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "upload run: server " + preferences.getServerURL(this)
                + ", every " + preferences.getServiceFrequency(this) + " min, no smart devices found");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
