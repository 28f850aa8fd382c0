/*
 * Handles login and logout state for the app: storing the fields of a login result, answering
 * whether a user is logged in and in which role, and tearing that state down again. A server
 * message of "Token not valid" leads through a one-button alert to doLogout. doLogout shows a
 * toast, clears preferences, stops the upload services that are running and opens the login
 * screen. Every role check reads the same preferences keys that setLoginSharedPreferences writes,
 * so "sp_authtoken" must stay in step across them.
 */
package com.melretia.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.widget.Toast;

import com.melreTia.common.preferences;
import com.melreTia.services.UploadDataService;
import com.melretia.activity.NotificationActivity;
import com.melretia.activity.R;
import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.service.RewardDataUploadService;

public class LogoutUtils {

	private static final String TAG = LogoutUtils.class.getName();

	/*token invalid check*/
	public static final boolean isTokenInvaildCheck(String message){
		// Prefixing with an empty string turns a null message into the text "null", so null simply
		// returns false; the match ignores case, so "TOKEN NOT VALID" also returns true.
		if((""+message).equalsIgnoreCase("Token not valid"))
			return true;
		else
			return false;
	}

	/*token invalid*/
	public static final boolean isTokenInvaild(final Activity activity,String message){

		// The dialog has no title, only an OK button, and isfinish set to true. The method returns
		// true as soon as the dialog is shown, while the logout itself runs later, when the user
		// taps OK or presses back.
		if(isTokenInvaildCheck(message)){
			MyAlertDialog alertdialog = new MyAlertDialog(activity);
			alertdialog.setMyAlertDialog(0, null, activity.getString(R.string.tokeninvalid_message), true, activity.getString(R.string.alert_OK), false, null, true, null, new MyAlertDialog.OnAlertActivityListener() {
				@Override
				public void onPositiveClick(boolean isfinish, Object tag) {
					// isfinish is always true for this dialog, so tapping OK always logs out.
					if(isfinish){
						LogoutUtils.doLogout(activity);
					}
				}

				@Override
				public void onNegativeClick(Object tag) {
					LogoutUtils.doLogout(activity);
				}

				@Override
				public void onBackPressedAlert(boolean isfinish,Object tag) {
					// The dialog forwards back presses only when both isfinish and isOK are true,
					// which holds here, so dismissing with back also logs out.
					if(isfinish){
						LogoutUtils.doLogout(activity);
					}
				}
			});
			alertdialog.show();
			return true;
		}
		return false;
	}

	/*do clear preferences, keeping the saved login prefix, user name, password, prefix index and language*/
	public static final void doClearLogoutPreferences(Context activity){

		MyBugfender.Log.d(TAG, activity.getString(R.string.menu_employee_logout));

		// The values to keep are read before clearing because clear() wipes the whole file, and
		// this file is read again by the login screen.
		SharedPreferences sharedPreferences_temp = activity.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
		String temp_sp_prefix_username = sharedPreferences_temp.getString("sp_prefix_username", "");
		String temp_sp_username = sharedPreferences_temp.getString("sp_username", "");
		String temp_sp_password = sharedPreferences_temp.getString("sp_password", "");

		int temp_sp_prefix_index = sharedPreferences_temp.getInt("sp_prefix_index", 0);

		String temp_lang=sharedPreferences_temp.getString("Locale.Helper.Selected.Language.name","English");
		SharedPreferences.Editor editor1 = sharedPreferences_temp.edit();
		// The clear is committed on its own so that the restored values below are written into a
		// file that is already empty.
		editor1.clear();
		editor1.commit();

		// Keys that were missing come back with their defaults: with no saved login, "sp_username"
		// is written as "" and "sp_prefix_index" as 0, and the language becomes "English".
		editor1 = sharedPreferences_temp.edit();
		editor1.putString("sp_prefix_username", temp_sp_prefix_username);
		editor1.putString("sp_username", temp_sp_username);
		editor1.putString("sp_password", temp_sp_password);
		editor1.putInt("sp_prefix_index", temp_sp_prefix_index);
		editor1.putString("Locale.Helper.Selected.Language.name", temp_lang);
		editor1.commit();

		/*GlobalSettings*/
		GlobalSettings.createSharedPref(activity);
		GlobalSettings.clearAll();

		AlarmManager alarmManager= NotificationActivity.getAlarmManager(activity.getApplicationContext());
		// The alarm is cancelled only when an AlarmManager is returned, so that no notification
		// alarm fires after logout.
		if(alarmManager!=null){
			PendingIntent pendingIntent=NotificationActivity.getAlarmManagerPendingIntent(activity.getApplicationContext());
			alarmManager.cancel(pendingIntent);
		}

		/*set islogin*/
		preferences.setIsLogin(activity.getApplicationContext(),false);

	}

	/*do logout*/
	public static final void doLogout(Activity activity) {
		// Any exception is printed and swallowed, so if clearing throws, the login screen is not
		// opened and the user stays on the current screen.
		try {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.menu_employee_logout), Toast.LENGTH_SHORT).show();

			/*all shared preference clear*/
			clearPreferenceAndStopServiceIfRequired(activity);

			/*open login activity*/
			OpenActivity.goToLogin(activity, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearPreferenceAndStopServiceIfRequired(Activity activity) {
		doClearLogoutPreferences(activity);

		/*stop  upload data service*/
		if(CommonUtils.isServiceRunning(activity.getApplicationContext(), UploadDataService.class.getName())){
			activity.getApplicationContext().stopService(new Intent(activity.getApplicationContext(), UploadDataService.class));
		}

		/*stop reward data upload service*/
		if(CommonUtils.isServiceRunning(activity.getApplicationContext(), RewardDataUploadService.class.getName())){
			activity.getApplicationContext().stopService(new Intent(activity.getApplicationContext(), RewardDataUploadService.class));
		}

	}

	/*is login*/
	public static final boolean isLogin(SharedPreferences sharedPreferences){
		// A user counts as logged in only when a non-empty auth token is stored; clearing the
		// token is enough to make every role check below fail.
		if(sharedPreferences!=null && !TextUtils.isEmpty(sharedPreferences.getString("sp_authtoken", ""))){
			return true;
		}
		return false;
	}

	/*is employee*/
	public static final boolean isEmployee(SharedPreferences sharedPreferences){
		// The employee flag counts only together with a token; a missing flag reads as false.
		if(sharedPreferences!=null && !TextUtils.isEmpty(sharedPreferences.getString("sp_authtoken", ""))
				&& sharedPreferences.getBoolean("sp_isemployee", false)){
			return true;
		}
		return false;
	}

	/*is retailer*/
	public static final boolean isRetailer(SharedPreferences sharedPreferences){
		if(sharedPreferences!=null && !TextUtils.isEmpty(sharedPreferences.getString("sp_authtoken", ""))
				&& sharedPreferences.getBoolean("sp_isretailer", false)){
			return true;
		}
		return false;
	}

	/*set login shared preference*/
	public static final void setLoginSharedPreferences(SharedPreferences sharedPreferences,UserLoginModel userLoginModel){
		// When either argument is null, nothing is written.
		if(sharedPreferences!=null && userLoginModel!=null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Each string field overwrites its key, with "" when empty or null, so a login result
			// without an auth token stores "" and isLogin then returns false.
			if (!TextUtils.isEmpty(userLoginModel.getFirstName())) {
				editor.putString("sp_firstname", userLoginModel.getFirstName());
			} else {
				editor.putString("sp_firstname", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getAuthToken())) {
				editor.putString("sp_authtoken", userLoginModel.getAuthToken());
			} else {
				editor.putString("sp_authtoken", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getOutletCode())) {
				editor.putString("sp_outlet_code", userLoginModel.getOutletCode());
			} else {
				editor.putString("sp_outlet_code", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getOutletId())) {
				editor.putString("sp_outlet_id", userLoginModel.getOutletId());
			} else {
				editor.putString("sp_outlet_id", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getPrimaryEmail())) {
				editor.putString("sp_primaryemail", userLoginModel.getPrimaryEmail());
			} else {
				editor.putString("sp_primaryemail", "");
			}

			editor.putBoolean("sp_isemployee", userLoginModel.getIsEmployee());

			// Comparing against Boolean.TRUE turns a null retailer flag into false rather than
			// failing on unboxing.
			editor.putBoolean("sp_isretailer", Boolean.TRUE.equals(userLoginModel.getIsRetailer()));
			editor.commit();
		}
	}

}
