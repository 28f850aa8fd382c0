/*
 * Sets up the process-wide application object. Before anything else runs, it installs multidex. On
 * first launch it picks a default language name from the device locale. It then starts crash
 * reporting and Bugfender logging, initialises Language and registers itself for activity
 * lifecycle callbacks. Of those callbacks, only resume and pause do any work: they track whether
 * FeedbackActivity is in the foreground and log each event.
 */
package com.melretia.iredarca;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.melretia.iredarca.activity.FeedbackActivity;
import com.melretia.iredarca.common.manager.PreferenceManager;
import com.melretia.iredarca.language.Language;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class IRedApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = IRedApplication.class.getName();

    /**
     * Set true when an activity with FeedbackActivity's simple class name is resumed, and false
     * when it is paused.
     */
    private boolean activityFeedbackInForeground = false;

    /***
     * To fix application 64k method constraint / limitation
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Enabling multi-dex (increase method limit)
        MultiDex.install(this);

        Log.e(TAG, "attachBaseContext");
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // A language is chosen only when none is stored yet. Once a name is saved, later launches
        // skip this block and keep it.
        if (TextUtils.isEmpty(PreferenceManager.getInstance(this).getLanguageName())) {

            if (Locale.getDefault().getLanguage() != null &&
                    Locale.getDefault().getCountry() != null &&
                    Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
                // Spanish is picked only for the es_ES and es_US locales. For example, es_MX falls
                // to English, and so does any non-Spanish locale such as fr_FR.
                if (Locale.getDefault().getCountry().equalsIgnoreCase("ES") ||
                        Locale.getDefault().getCountry().equalsIgnoreCase("US")) {
                    PreferenceManager.getInstance(this).setLanguageName("Spanish");
                } else {
                    Log.i(TAG, "lang: ENGLISH");
                    PreferenceManager.getInstance(this).setLanguageName("English");
                }
            } else {
                Log.i(TAG, "lang: ENGLISH");
                PreferenceManager.getInstance(this).setLanguageName("English");
            }
        }
        // Initialize 3rd party dependencies
        Fabric.with(this, new Crashlytics());
        MyBugfender.init(this, "YOUR_BUGFENDER_APP_KEY");
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        // Runs after the language name has been stored above, so the name is already in
        // preferences when Language is initialised.
        Language.init(this);
        registerActivityLifecycleCallbacks(this);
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
        // Undoes the registration made at the end of onCreate, so this object stops receiving
        // activity callbacks.
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Matching is by simple class name, ignoring case, so any class named FeedbackActivity counts,
     * whatever its package.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // For FeedbackActivity purpose
        if (activity.getClass().getSimpleName().equalsIgnoreCase(FeedbackActivity.class.getSimpleName())) {
            activityFeedbackInForeground = true;
            MyBugfender.Log.d(TAG, "FeedbackActivity InForeground => " + activityFeedbackInForeground);
        }

        MyBugfender.Log.d(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
    }

    /**
     * Mirrors onActivityResumed: the flag drops back to false as the feedback screen loses focus.
     */
    @Override
    public void onActivityPaused(Activity activity) {

        // For FeedbackActivity purpose
        if (activity.getClass().getSimpleName().equalsIgnoreCase(FeedbackActivity.class.getSimpleName())) {
            activityFeedbackInForeground = false;
            MyBugfender.Log.d(TAG, "FeedbackActivity InForeground => " + activityFeedbackInForeground);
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

}
