/*
 * Switches the app's language by building a Locale from a language code, making it the process
 * default and writing it into the configuration of the given context's resources. Strings resolved
 * through that Resources object afterwards use the new language.
 */
package com.melretia.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.bugfender.MyBugfender;

import java.util.Locale;

/**
 * Applies a fixed locale to the process and to the given context's resources.
 */
public class LocalSettings {

    private static final String TAG = LocalSettings.class.getSimpleName();

    public static void setLocaleResources(Context context, String languageCode) {
        MyBugfender.Log.d(TAG, "setLocaleResources => " + languageCode);
        Locale locale = new Locale(languageCode);
        // Setting the default affects every later Locale.getDefault() call in the process, such as
        // number and date formatting, not just resource lookup.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
