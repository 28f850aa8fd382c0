/*
 * Reads saved login and home responses as JSON strings from a shared preferences file and turns
 * them into model objects with Gson, returning null when nothing has been saved.
 */
package com.melretia.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.google.gson.Gson;

public class GsonParserUtils {

    public static final synchronized UserLoginModel getUserLoginModel(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        // The empty default means a missing key returns null rather than an empty model; malformed
        // JSON is not caught here.
        String responstr = mSharedPreferences.getString("sp_userlogin_response", "");
        if (!TextUtils.isEmpty(responstr))
            return new Gson().fromJson(responstr, UserLoginModel.class);
        else return null;
    }

    public static final synchronized UserHomeModel getUserHomeModel(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        String responstr = mSharedPreferences.getString("sp_userhome_response", "");
        if (!TextUtils.isEmpty(responstr))
            return new Gson().fromJson(responstr, UserHomeModel.class);
        else return null;
    }

}
