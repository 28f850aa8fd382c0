/*
 * Application object that fixes the locale to Vietnamese, starts crash reporting and remote
 * logging, and registers itself for activity lifecycle callbacks. Those callbacks keep three
 * foreground flags: one for any activity, one for FeedbackActivity and one for BeaConActivity.
 * Each flag is set on resume and cleared on pause, and activities are matched by simple class
 * name, ignoring case. A static map also keeps, for each location id, whether a beacon popup is
 * open; BeaConActivity checks and sets it.
 */
package com.melretia.activity;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.melretia.language.Language;
import com.melretia.language.LocalSettings;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ConcurrentHashMap;

public class CocoColaApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = CocoColaApp.class.getName();
    /**
     * Set by any resume and cleared by any pause except the beacon popup's.
     */
    private boolean activityInForeground = false;
    private boolean activityFeedbackInForeground = false;
    private boolean activityBeaConActivityInForeground = false;

    @Override
    public void onCreate() {

        super.onCreate();
        // Locale is fixed to Vietnamese
        LocalSettings.setLocaleResources(this, "vi");
        Language.init(this);

        Fabric.with(this, new Crashlytics());
        MyBugfender.init(this, BuildConfig.BUGFENDER_KEY);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        // Without this registration the onActivity callbacks never fire and every foreground flag
        // stays false.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        MyBugfender.Log.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MyBugfender.Log.d(TAG, "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        MyBugfender.Log.d(TAG, "onTerminate " + getClass().getSimpleName());
        // Android calls onTerminate only in emulated process environments, so this unregistering
        // does not run on a device.
        unregisterActivityLifecycleCallbacks(this);


    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityInForeground = true;
        // Compares simple names only, so a class with the same simple name in another package also
        // matches.
        if(activity.getClass().getSimpleName().equalsIgnoreCase(FeedbackActivity.class.getSimpleName())) {
            activityFeedbackInForeground = true;
            MyBugfender.Log.d(TAG, "FeedbackActivity InForeground => "+activityFeedbackInForeground);
        }
        if(activity.getClass().getSimpleName().equalsIgnoreCase(BeaConActivity.class.getSimpleName())) {
            activityBeaConActivityInForeground = true;
            MyBugfender.Log.d(TAG, "BeaConActivity InForeground => "+activityBeaConActivityInForeground);
        }

        MyBugfender.Log.d(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

        // Pausing the beacon popup does not count as leaving the foreground
        if(!activity.getClass().getSimpleName().equalsIgnoreCase(BeaConActivity.class.getSimpleName())) {
            // For example, if the popup was the last activity resumed, the general flag stays true
            // after the popup pauses, until some other activity pauses.
            activityInForeground = false;
        }

        if(activity.getClass().getSimpleName().equalsIgnoreCase(FeedbackActivity.class.getSimpleName())) {
            activityFeedbackInForeground = false;
            MyBugfender.Log.d(TAG, "FeedbackActivity InForeground => "+activityFeedbackInForeground);
        }
        if(activity.getClass().getSimpleName().equalsIgnoreCase(BeaConActivity.class.getSimpleName())) {
            activityBeaConActivityInForeground = false;
            MyBugfender.Log.d(TAG, "BeaConActivity InForeground => "+activityBeaConActivityInForeground);
        }

        MyBugfender.Log.d(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isActivityInForeground() {
        return activityInForeground;
    }

    public boolean isActivityFeedbackInForeground() {
        return activityFeedbackInForeground;
    }

    public boolean isActivityBeaConActivityInForeground() {
        return activityBeaConActivityInForeground;
    }

    /**
     * Lets other code change the beacon flag outside the lifecycle callbacks.
     */
    public void setActivityBeaConActivityInForeground(boolean activityBeaConActivityInForeground) {
        this.activityBeaConActivityInForeground = activityBeaConActivityInForeground;
    }

    /**
     * Static, so one map serves the whole process. ConcurrentHashMap refuses null keys, so storing
     * a null location id throws, and the setter catches and prints the exception.
     */
    private static ConcurrentHashMap<Integer, Boolean> beacon_activity_state = new ConcurrentHashMap<Integer, Boolean>();

    public synchronized void setBeaconActivityState(Integer locationId, boolean state) {
        try {
            beacon_activity_state.put(locationId, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean getBeaconActivityState(Integer locationId) {
        try {
            // get returns null for an id never stored, and unboxing that null throws a
            // NullPointerException. A null id also throws. Both are caught below, so the result is
            // false.
            boolean status = beacon_activity_state.get(locationId);
            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
