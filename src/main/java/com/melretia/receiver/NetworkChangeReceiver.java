/*
 * On each broadcast it checks connectivity without showing a message and logs whether the device
 * is online. When online, it also logs when no login is stored; it takes no further action.
 */
package com.melretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.bugfender.MyBugfender;

import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getName();

    public NetworkChangeReceiver() {
    }

    @Override
    public synchronized void onReceive(Context context, Intent receiveIntent) {
        try {
            // Any exception from the check or the preference read is printed, so onReceive never
            // throws back to the system.
            if (CommonUtils.CheckNetworkNoMessage(context)) {

                MyBugfender.Log.d(TAG, "Internet connected");

                SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

                // Returning here and falling through do the same thing; only the log line differs.
                if (!LogoutUtils.isLogin(mSharedPreferences_Private)) {
                    MyBugfender.Log.d(TAG, "Login Required");
                    return;
                }
            } else {
                MyBugfender.Log.d(TAG, "Not connected to Internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
