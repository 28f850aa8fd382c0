/*
 * Detects the server's "Token not valid" reply and forces the user out. isTokenInvaild shows a
 * dialog whose callbacks call doLogout, which clears selected preferences and restarts at
 * LoginActivity in a fresh task; isTokenInvaildCheck gives the same answer without any UI.
 */
package com.melretia.iredarca.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melretia.iredarca.R;
import com.melretia.iredarca.activity.LoginActivity;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.utils.customviews.MyAlertDialog;

public class LogoutUtils {

    public static boolean isTokenInvaildCheck(String srv_msg) {

        // Concatenating with an empty string turns a null message into "null", so null input
        // returns false instead of throwing; the comparison ignores case.
        srv_msg = "" + srv_msg;
        if (srv_msg.equalsIgnoreCase("Token not valid")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTokenInvaild(final Activity activity, String srv_msg) {

        srv_msg = "" + srv_msg;
        if (srv_msg.equalsIgnoreCase("Token not valid")) {
            MyAlertDialog dialog = new MyAlertDialog(activity);
            dialog.setMyAlertDialog(0, null,
                    activity.getString(R.string.tokeninvalid_message), true,
                    activity.getString(R.string.alert_OK), false, null,  true, null, new MyAlertDialog.OnAlertActivityListener() {

                        @Override
                        public void onPositiveClick(boolean isDialogVisible, Object object) {
                            if (isDialogVisible)
                                doLogout(activity);
                        }

                        @Override
                        public void onNegativeClick(Object object) {
                            doLogout(activity);
                        }

                        @Override
                        public void onBackPressedAlert(boolean isDialogVisible, Object object) {
                            if (isDialogVisible)
                                doLogout(activity);
                        }
                    });

            dialog.show();
            // Returns true as soon as the dialog is shown, before the user responds.
            return true;
        } else {
            return false;
        }
    }

    public static void doLogout(Activity activity) {
        // Runs in order: toast, clear preferences, then start LoginActivity and finish this
        // activity. An exception is printed and swallowed, and the steps after it are skipped.
        try {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.menu_employee_logout), Toast.LENGTH_SHORT).show();
            PreferenceManager.getInstance(activity).clearSelectedPreferenceData();
            if (activity != null && !activity.isFinishing()) {
                Intent mIntent = new Intent(activity, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activities in the task, so Back
                // from the login screen cannot return to a signed-in screen.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("key_exit", false);
                activity.startActivity(mIntent);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
