/*
 * Turns the login and home responses, stored as JSON strings by PreferenceManager, back into
 * LoginResponse and UserHomeModel objects with Gson.
 */
package com.melretia.iredarca.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.common.model.LoginResponse;
import com.melretia.iredarca.common.model.UserHomeModel;
import com.google.gson.Gson;

public class GsonParserUtils {

    /**
     * Returns null when nothing is stored or the stored string is empty. Both methods are static
     * synchronized, so they share the class lock.
     */
    public static synchronized LoginResponse getUserLoginModel(Context context) {
        LoginResponse userModel = null;

        String data = PreferenceManager.getInstance(context).getUserLoginResponse();
        if (!TextUtils.isEmpty(data)) {
            userModel = new Gson().fromJson(data, LoginResponse.class);
        }
        return userModel;
    }

    public static synchronized UserHomeModel getUserHomeModel(Context context) {
        UserHomeModel modelData = null;

        String data = PreferenceManager.getInstance(context).getUserHomeResponse();
        if (!TextUtils.isEmpty(data)) {
            modelData = new Gson().fromJson(data, UserHomeModel.class);
        }
        return modelData;
    }
}
