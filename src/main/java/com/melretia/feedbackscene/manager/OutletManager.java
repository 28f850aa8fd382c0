package com.melretia.feedbackscene.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.melretia.database.sqlite.SQLiteHelper;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.net.Config;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The user's outlets, kept in the local OutletData table. The table is filled from the outlet-list
 * call at most once a day and searched by the five home filters. Blocking: call it off the main
 * thread.
 */
public class OutletManager {

    private static final String TAG = OutletManager.class.getName();

    private static final String TABLE_NAME = "OutletData";

    /**
     * Time (millis) of the last successful fill, in the login preferences, so a logout clears it.
     */
    private static final String SP_OUTLET_LIST_TIME = "sp_outletlist_time";

    /**
     * All stored outlets in the order the server sent them. The table is refilled first when the
     * last fill is a day old or more.
     */
    public static List<LocationModel> getLocationFromDb(Context context) {
        fillOutletsFromServerIfRequired(context);
        return getLocations(context, null, null);
    }

    /**
     * Stored outlets whose filter field contains searchedText, ignoring case: 1 customer (name),
     * 2 outlet code, 3 address (street or city), 4 postal code, 5 sales rep.
     */
    public static List<LocationModel> getLocationFromDbBySearch(Context context, int searchFilter, String searchedText) {
        String text = "%" + searchedText + "%";
        String selection;
        String[] selectionArgs = new String[]{text};
        if (searchFilter == 2) {
            selection = "locationCode LIKE ?";
        } else if (searchFilter == 3) {
            selection = "streetAddress LIKE ? OR city LIKE ?";
            selectionArgs = new String[]{text, text};
        } else if (searchFilter == 4) {
            selection = "postalCode LIKE ?";
        } else if (searchFilter == 5) {
            selection = "locationSalesRep LIKE ?";
        } else {
            selection = "locationName LIKE ?";
        }
        MyBugfender.Log.d(TAG, "getLocationFromDbBySearch filter = " + searchFilter);
        return getLocations(context, selection, selectionArgs);
    }

    private static List<LocationModel> getLocations(Context context, String selection, String[] selectionArgs) {
        List<LocationModel> locationList = new ArrayList<>();
        Gson gson = new Gson();
        Cursor cursor = SQLiteHelper.getReadableDatabaseInstance(context).query(TABLE_NAME,
                new String[]{"outletJson"}, selection, selectionArgs, null, null, "Id");
        while (cursor.moveToNext()) {
            locationList.add(gson.fromJson(cursor.getString(0), LocationModel.class));
        }
        cursor.close();
        return locationList;
    }

    /**
     * Replaces the stored outlets with the server's list when no fill was made yet or the last one
     * is ONCE_IN_A_DAY_TIME_HOURS old. A failed call keeps the stored outlets and is tried again
     * next time. Returns true when the table was refilled.
     */
    public static synchronized boolean fillOutletsFromServerIfRequired(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        long lastFillTime = sharedPreferences.getLong(SP_OUTLET_LIST_TIME, 0L);
        if (lastFillTime > 0L && DateUtils.getHours(lastFillTime, System.currentTimeMillis())
                < com.melretia.config.Config.ONCE_IN_A_DAY_TIME_HOURS) {
            return false;
        }

        FormBody formBody = new FormBody.Builder()
                .add("authToken", sharedPreferences.getString("sp_authtoken", ""))
                .build();
        String url = Config.getURIV1(sharedPreferences.getInt("sp_prefix_index", 0), Config.getOutletListUrl);
        String result = new CommonUtils().OKHTTP_PostConnection(url, formBody);
        if (TextUtils.isEmpty(result) || WebConfig.NoPermission(result)) {
            MyBugfender.Log.d(TAG, "Outlet list not loaded");
            return false;
        }

        LocationListModel locationListModel;
        try {
            locationListModel = new Gson().fromJson(result, LocationListModel.class);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        }
        if (locationListModel == null || !locationListModel.getSuccess() || locationListModel.getLocations() == null) {
            MyBugfender.Log.d(TAG, "Outlet list failed: " + (locationListModel == null ? null : locationListModel.getMessage()));
            return false;
        }

        saveLocations(context, locationListModel.getLocations());
        sharedPreferences.edit().putLong(SP_OUTLET_LIST_TIME, System.currentTimeMillis()).apply();
        MyBugfender.Log.d(TAG, "Outlet list stored: " + locationListModel.getLocations().size());
        return true;
    }

    private static void saveLocations(Context context, List<LocationModel> locationList) {
        Gson gson = new Gson();
        SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
        database.beginTransaction();
        try {
            database.delete(TABLE_NAME, null, null);
            for (LocationModel locationModel : locationList) {
                ContentValues values = new ContentValues();
                values.put("locationCode", locationModel.getLocationCode());
                values.put("locationName", locationModel.getLocationName());
                values.put("streetAddress", locationModel.getStreetAddress());
                values.put("city", locationModel.getCity());
                values.put("postalCode", locationModel.getPostalCode());
                values.put("locationSalesRep", locationModel.getLocationSalesRep());
                values.put("outletJson", gson.toJson(locationModel));
                database.insert(TABLE_NAME, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
