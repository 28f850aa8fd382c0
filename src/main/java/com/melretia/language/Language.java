/*
 * Loads the bundled localization JSON asset, whose top-level members are language names each
 * holding an object of key-to-text entries, and answers lookups from the object for the chosen
 * language. The language name is read from shared preferences on each reload and falls back to
 * English when empty or absent from the file. One shared instance is made by init, or lazily by
 * getInstance once a context is stored; setCurrentLanguageName saves a new name and reloads.
 * Exceptions are printed and swallowed, so callers get fallback text rather than errors.
 */
package com.melretia.language;

import android.content.Context;
import android.text.TextUtils;

import com.melretia.config.SPConstant;
import com.melretia.utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Language {
    final private static String TAG = "Language";

    /**
     * Shared instance; stays null until init or getInstance builds it, and getInstance returns
     * null if no context was ever stored.
     */
    private static Language language = null;
    public static Context context = null;

    public static final String SPANISH_COUNTRY_CODE = "ES";
    public static final String SPANISH_LANGUAGE_CODE = "es";
    public static final String SPANISH_COUNTRY_CODE2 = "US";
    public static final String ENGLISH = "English";
    public static final String SPANISH = "Spanish";

    private JSONObject rootJsonObject = new JSONObject();
    private JSONObject jsonObject = new JSONObject();
    private String LanguageName = null;
    private String AssetsLocalizationFileName = null;

    private static String getLocalizationFileName() {
        return "ired_irca_localization.json";
    }

    /**
     * Stores the context on every call but builds the instance only the first time, so a later
     * call with another context does not reload the text.
     */
    public static void init(Context context) {
        Language.context = context;
        try {
            if (language == null) {
                language = new Language(context, getLocalizationFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized Language getInstance() {
        try {
            if (language == null) {
                if (context != null)
                    language = new Language(context, getLocalizationFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    public Language(Context context, String assetsLocalizationFileName) {
        this.reload(context, assetsLocalizationFileName);
    }

    /**
     * The name is read before the asset is parsed; if reading or parsing throws, the name is
     * already updated while both JSON objects keep their previous contents.
     */
    public synchronized void reload(Context context, String assetsLocalizationFileName) {
        try {
            LanguageName = context.getSharedPreferences(SPConstant.SHAREDPREFERENCES, Context.MODE_PRIVATE).getString(SPConstant.LANGUAGE_NAME, "");
            AssetsLocalizationFileName = assetsLocalizationFileName;
            rootJsonObject = new JSONObject(Utils.getTextFromAssets(context, AssetsLocalizationFileName));

            if (TextUtils.isEmpty(LanguageName))
                LanguageName = ENGLISH;

            if (rootJsonObject != null) {
                if (rootJsonObject.has(LanguageName))
                    jsonObject = rootJsonObject.optJSONObject(LanguageName);
                else {
                    // An unknown name falls back to English without changing the stored
                    // preference; if English is missing too, optJSONObject yields null and every
                    // get returns its fallback.
                    LanguageName = ENGLISH;
                    jsonObject = rootJsonObject.optJSONObject(LanguageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the entry when the current language object has the key; otherwise a null or empty
     * fallback becomes an empty string, so get("Home", null) without a Home entry returns ""
     * rather than null.
     */
    public synchronized String get(String key, String valueIfKeyNotFound) {
        try {
            if (jsonObject != null && jsonObject.has(key))
                return jsonObject.optString(key, valueIfKeyNotFound);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(valueIfKeyNotFound) ? "" : valueIfKeyNotFound;
    }

    public synchronized String getCurrentLanguageName() {
        return LanguageName;
    }

    public synchronized void setCurrentLanguageName(Context context, String languageName) {
        // commit writes synchronously, so the reload below reads the new name; its boolean result
        // is ignored.
        context.getSharedPreferences(SPConstant.SHAREDPREFERENCES, Context.MODE_PRIVATE).edit().putString(SPConstant.LANGUAGE_NAME, languageName).commit();
        reload(context, AssetsLocalizationFileName);
    }

    /**
     * Returns the top-level member names, which are the languages in the file, or null when the
     * root object has no members or reading them fails.
     */
    public synchronized String[] getLanguageNameList() {
        String[] languageNameList;
        JSONArray jsonArrayNames;
        try {
            if (rootJsonObject != null) {
                jsonArrayNames = rootJsonObject.names();
                if (jsonArrayNames != null) {
                    languageNameList = new String[jsonArrayNames.length()];
                    for (int i = 0; i < jsonArrayNames.length(); i++) {
                        languageNameList[i] = jsonArrayNames.optString(i);
                    }
                    return languageNameList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
