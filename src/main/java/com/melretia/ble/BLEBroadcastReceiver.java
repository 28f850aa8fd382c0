/*
 * Reacts to Bluetooth adapter state broadcasts by logging each transition and, when the adapter
 * comes on, bringing UploadDataService in line with the stored login and run-as-service
 * preferences. The service is started only if the user is logged in, run-as-service is set and it
 * is not already running. In every other case it is stopped if it is running. The other states
 * only log.
 */
package com.melretia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.bugfender.MyBugfender;

import com.melreTia.common.preferences;
import com.melreTia.services.UploadDataService;
import com.melretia.utility.CommonUtils;

public class BLEBroadcastReceiver  extends BroadcastReceiver {
    private static final String TAG = BLEBroadcastReceiver.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // When the Bluetooth state has changed to off or on

        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is missing; it matches no case, so such a
            // broadcast does nothing.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    MyBugfender.Log.d(TAG, "Bluetooth off " + this.getClass().getSimpleName());
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:

                    MyBugfender.Log.d(TAG, "Turning Bluetooth off..."+ this.getClass().getSimpleName());
                    break;

                case BluetoothAdapter.STATE_ON:

                    MyBugfender.Log.d(TAG, "Bluetooth on"+ this.getClass().getSimpleName());
                    if(preferences.getIsLogin(context)) {

                        if(preferences.getRunAsService(context)) {
                            // The running check keeps a second startService from delivering
                            // another start command to a service that is already up.
                            if (!CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                                context.getApplicationContext().startService(new Intent(context.getApplicationContext(), UploadDataService.class));
                            }
                        } else {
                            // Logged in but with run-as-service off, any running instance is
                            // stopped, so the two flags together decide the outcome.
                            if (CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                            }
                        }
                    } else {
                        // Being logged out always stops the service, whatever run-as-service
                        // holds.
                        if (CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                            context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                        }
                    }
                    break;

                case BluetoothAdapter.STATE_TURNING_ON:

                    MyBugfender.Log.d(TAG, "Turning Bluetooth on..."+ this.getClass().getSimpleName());
                    break;
            }
        }
    }
}
