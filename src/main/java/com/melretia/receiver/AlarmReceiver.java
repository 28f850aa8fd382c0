/*
 * Handles two kinds of broadcast. A broadcast with no action opens NotificationActivity. The
 * boot-completed broadcast re-arms the alarm, but only when the stored login state shows a
 * signed-in user; any other action is ignored.
 */
package com.melretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melretia.activity.NotificationActivity;
import com.melretia.utility.LogoutUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent2) {

        // Broadcasts with no action are the ones that open the screen; any other non-empty action
        // except boot-completed falls through and does nothing.
        if (TextUtils.isEmpty(intent2.getAction())) {

            Intent intent = new Intent(context, NotificationActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else if (intent2.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

            if (!LogoutUtils.isLogin(mSharedPreferences_Private)) {
                // Not logged in, so no alarm is needed
                return;
            }

            //Set alarm
            NotificationActivity.setAlarmDateTime(context, false);
        }
    }
}
