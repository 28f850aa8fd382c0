/*
 * Keeps the app's login state, credentials and token, last coordinates, cached server responses,
 * and choices such as scene type and language in one private SharedPreferences file. Each setter
 * opens its own editor, puts one value and commits it, so every call is one synchronous disk
 * write. Each getter reads its key with a fixed fallback: false for the login flag, "0.0" for
 * coordinates, a caller-given number for the prefix index and an empty string for the rest. All
 * instances share the static preferences object, which exists only after getInstance has run.
 */
package com.melretia.iredarca.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	private static final String PREFERENCE_NAME = "com.melretia.iredarcaprefs";

	private static PreferenceManager mInstance = null;
	private static SharedPreferences mSharedPreferences;

	/**
	 * Key strings in the stored file; renaming one leaves the old value unreachable, so a stored
	 * login or token would read as empty.
	 */
	private static final String IS_LOGGED_IN = "com.maxerience.cokeisLoggedIn";
	private static final String LATITUDE = "com.maxerience.cokelatitude";
	private static final String LONGITUDE = "com.maxerience.cokelongitude";
	private static final String PREFIX_INDEX = "com.maxerience.cokeprefix_index";
	private static final String LOCATIONLIST_RESPONSE = "com.maxerience.cokelocation_list_response";
	private static final String USERHOME_RESPONSE = "com.maxerience.cokeuserhome_response";
	private static final String USERNAME_WITH_PREFIX = "com.maxerience.cokeusername_with_prefix";
	private static final String PASSWORD = "com.maxerience.cokepassword";
	private static final String AUTHTOKEN = "com.maxerience.cokeauthtoken";
	private static final String USER_LOGIN_RESPONSE = "com.maxerience.cokeuserlogin_response";
	private static final String APP_INFO = "com.maxerience.cokeapp_info";
	private static final String USERNAME = "com.maxerience.cokeusername";
	private static final String FIRSTNAME = "com.maxerience.cokefirstname";
	private static final String SCENE_TYPE = "com.maxerience.cokescene_type";
	private static final String LANGUAGE_NAME = "com.maxerience.cokelanguage_name";
	private static final String LAST_ACTIVE_SESSION_UUID = "com.maxerience.cokelast_active_session_uuid";

	/**
	 * mInstance is only read, never assigned, so each call builds a new manager; every instance
	 * reads and writes through the one static mSharedPreferences, which the newest constructor
	 * call replaces.
	 */
	public static PreferenceManager getInstance(Context context) {
		return (mInstance == null) ? new PreferenceManager(context) : mInstance;
	}

	private PreferenceManager(Context context) {
		// MODE_PRIVATE limits the file to this app; every key below lives in this one file.
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn() {
		return mSharedPreferences.getBoolean(IS_LOGGED_IN, false);
	}

	public void setIsLoggedIn(boolean value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(IS_LOGGED_IN, value);
		// commit writes to disk synchronously and blocks the caller; its boolean result is not
		// checked.
		mEditor.commit();
	}

	public void setLatitude(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(LATITUDE, value);
		mEditor.commit();
	}

	public String getLatitude() {
		// Coordinates are stored as strings, and "0.0" comes back until a value has been set.
		return mSharedPreferences.getString(LATITUDE, "0.0");
	}

	public void setLongitude(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(LONGITUDE, value);
		mEditor.commit();
	}

	public String getLongitude() {
		return mSharedPreferences.getString(LONGITUDE, "0.0");

	}

	public void setPrefixIndex(int value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(PREFIX_INDEX, value);
		mEditor.commit();
	}

	/**
	 * The caller supplies the value returned when no index has been stored yet.
	 */
	public int getPrefixIndex(int defaultValue) {
		return mSharedPreferences.getInt(PREFIX_INDEX, defaultValue);
	}

	public void setUsernameWithPrefix(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(USERNAME_WITH_PREFIX, value);
		mEditor.commit();
	}

	public String getUsernameWithPrefix() {
		// String getters return an empty string for a key never set, so callers cannot tell that
		// apart from a stored empty value.
		return mSharedPreferences.getString(USERNAME_WITH_PREFIX, "");
	}

	public void setUsername(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(USERNAME, value);
		mEditor.commit();
	}

	public String getUsername() {
		return mSharedPreferences.getString(USERNAME, "");
	}

	public void setPassword(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(PASSWORD, value);
		mEditor.commit();
	}

	public String getPassword() {
		return mSharedPreferences.getString(PASSWORD, "");
	}

	public void setAuthtoken(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(AUTHTOKEN, value);
		mEditor.commit();
	}

	public String getAuthtoken() {
		return mSharedPreferences.getString(AUTHTOKEN, "");
	}

	public void setUserLoginResponse(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(USER_LOGIN_RESPONSE, value);
		mEditor.commit();
	}

	public String getUserLoginResponse() {
		return mSharedPreferences.getString(USER_LOGIN_RESPONSE, "");
	}

	public void setAppInfo(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(APP_INFO, value);
		mEditor.commit();
	}

	public String getAppInfo() {
		return mSharedPreferences.getString(APP_INFO, "");
	}

	public void setUserHomeResponse(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(USERHOME_RESPONSE, value);
		mEditor.commit();
	}

	public String getUserHomeResponse() {
		return mSharedPreferences.getString(USERHOME_RESPONSE, "");
	}

	public void setLocationListResponse(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(LOCATIONLIST_RESPONSE, value);
		mEditor.commit();
	}

	public String getLocationListResponse() {
		return mSharedPreferences.getString(LOCATIONLIST_RESPONSE, "");
	}

	public void setFirstname(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(FIRSTNAME, value);
		mEditor.commit();
	}

	public String getFirstname() {
		return mSharedPreferences.getString(FIRSTNAME, "");
	}

	public void setSceneType(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(SCENE_TYPE, value);
		mEditor.commit();
	}

	public String getSceneType() {
		return mSharedPreferences.getString(SCENE_TYPE, "");
	}

	public void setLanguageName(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(LANGUAGE_NAME, value);
		mEditor.commit();
	}

	public String getLanguageName() {
		return mSharedPreferences.getString(LANGUAGE_NAME, "");
	}

	public String getLastActiveSessionUUID() {
		return mSharedPreferences.getString(LAST_ACTIVE_SESSION_UUID, "");
	}

	public void setLastActiveSessionUUID(String value) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(LAST_ACTIVE_SESSION_UUID, value);
		mEditor.commit();
	}


	/**
	 * Resets only the login flag; username, password, token, cached responses and location stay
	 * stored and are read back after the next login.
	 */
	public void clearSelectedPreferenceData(){

		setIsLoggedIn(false);

	}

}
