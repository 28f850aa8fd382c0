/*
 * Applies the settings carried by a login model. Each server-supplied value is used as given, or
 * replaced by a preferences default when the model leaves it null, then pushed to Utils where
 * relevant and saved through preferences. A fixed set of local values is then written in one
 * editor commit, logging is configured, and the upload service is stopped if run-as-service ended
 * up false. A null model makes the whole call a no-op.
 */
package com.melretia.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melreTia.common.ConfigureLog4J;
import com.melreTia.common.preferences;
import com.melreTia.services.UploadDataService;
import com.melretia.model.UserLoginModel;
import com.zendeto.androidlelibrary.Utils;

public class SettingsFix {
    private static final int RSSIRANGEVALUE = -90;
    private static final int FETCHDATARECORDCOUNT_VALUE = 2000;

    private static final int LANGUAGE_POSITION = 0;
    private static final int IMAGEDOWNLOADCOUNTVALUE_POSITION = 0;

    private static final boolean ENABLE_RUNCONTINUOUSLY = false;
    private static final boolean ENABLE_QAMODE = false;

    private static String image_path = "";

    public static final void changesApply(Context context, UserLoginModel mUserModel) {

        if (mUserModel != null) {

            image_path=preferences.getStoragePath(context);

            // A null server type falls back to a fixed default base address; an empty one still
            // reaches Utils but is not saved, because of the isEmpty check below.
            String serverURL = mUserModel.getServerType() == null ? "http://main.example/" : mUserModel.getServerType();
            Utils.setBaseURL(serverURL);
            if (!TextUtils.isEmpty(serverURL)) {
                preferences.setServerURL(context, serverURL);
            }

            Boolean notification = mUserModel.getNotification() == null ? preferences.ENABLE_NOTIFICATION : mUserModel.getNotification();
            Utils.setNotificationEnabled(notification);
            preferences.setEnableNotification(context, notification);

            Integer serviceFrequency = mUserModel.getServiceFrequency() == null ? preferences.SERVICEFREQUENCY_VALUE : mUserModel.getServiceFrequency();
            preferences.setServiceFrequency(context, serviceFrequency);

            Boolean usegpsService = mUserModel.getUseGpsService() == null ? preferences.ENABLE_USEGPSSERVICE : mUserModel.getUseGpsService();
            preferences.setUseGPSService(context, usegpsService);

            Boolean runAsService = mUserModel.getRunAsService() == null ? preferences.ENABLE_RUNASSERVICE : mUserModel.getRunAsService();
            preferences.setRunAsService(context, runAsService);

            // These entries ignore the model and always take the constants above; they are
            // buffered and written together by the single commit.
            SharedPreferences.Editor editor = preferences.getEditor(context.getApplicationContext());


            editor.putString("ImageFolder",
                    image_path + "/");

            editor.putInt(
                    "FetchDataRecordCount",
                    FETCHDATARECORDCOUNT_VALUE);
            editor.putInt("Language",
                    LANGUAGE_POSITION);
            editor.putInt(
                    "ImageDownloadCount",
                    IMAGEDOWNLOADCOUNTVALUE_POSITION);

            editor.putBoolean(
                    "RunContinuously",
                    ENABLE_RUNCONTINUOUSLY);

            editor.putBoolean(
                    "QAMode",
                    ENABLE_QAMODE);

            editor.putInt("RSSIRange",
                    RSSIRANGEVALUE);

            editor.commit();

            // Runs after the commit, so anything it reads from these preferences already sees the
            // new values.
            ConfigureLog4J.configure(context.getApplicationContext());

            // Only stopping happens here; a true value never starts the service from this method.
            if(!runAsService){
                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
            }
        }
    }

}
