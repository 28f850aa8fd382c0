/*
 * Stores a single one-time flag in its own private preferences store, held statically and opened
 * by createSharedPref. Before that call, the setter and clearAll do nothing and the getter reports
 * true.
 */
package com.melretia.config;

import android.content.Context;
import android.content.SharedPreferences;

public class OneTimeShowSettings {

    private static final String PREF_NAME = "onetime_pref";
    private static SharedPreferences pref;

    private static final String DATA_CHARGES_SCREEN = "DataChargesScreen";

    public static void createSharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void clearAll() {
        if(pref!=null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.commit();
        }
    }


    public static void setDataChargesScreen(Boolean value) {
        if(pref!=null) {
            pref.edit().putBoolean(DATA_CHARGES_SCREEN, value).commit();
        }
    }

    public static Boolean getDataChargesScreen() {
        // Defaults to true both when the store is uninitialised and when the flag was never saved,
        // so only an explicitly saved false turns it off.
        Boolean value=true;
        if(pref!=null) {
            value = pref.getBoolean(DATA_CHARGES_SCREEN, true);
        }
        return value;
    }
}
