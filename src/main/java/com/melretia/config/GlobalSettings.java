/*
 * Keeps two cached string responses, product list and cart, in a private preferences store held in
 * a static field. createSharedPref must run before any other call: until then the setters and
 * clearAll do nothing and the getters return an empty string.
 */
package com.melretia.config;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {

    private static final String PREF_NAME = "product_cart_pref";
    private static SharedPreferences pref;

    private static final String PRODUCT_CART_DATA = "product_cart_data";
    private static final String ALL_PRODUCT_DATA = "all_product_data";

    public static void createSharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void clearAll() {
        if(pref!=null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            // commit writes synchronously, so the values are on disk when the call returns.
            editor.commit();
        }
    }


    public static void setAllProductResponse(String value) {
        if(pref!=null) {
            pref.edit().putString(ALL_PRODUCT_DATA, value).commit();
        }
    }

    public static String getAllProductResponse() {
        String value="";
        if(pref!=null) {
            // An absent key also yields the empty string, so callers cannot tell a value that was
            // never saved from a store that was never opened.
            value = pref.getString(ALL_PRODUCT_DATA, "");
        }
        return value;
    }

    public static void setCartResponse(String value) {
        if(pref!=null) {
            pref.edit().putString(PRODUCT_CART_DATA, value).commit();
        }
    }

    public static String getCartResponse() {
        String value="";
        if(pref!=null) {
            value = pref.getString(PRODUCT_CART_DATA, "");
        }
        return value;
    }
}
