/*
 * Starts the login or home screen as the root of a new, cleared task and then finishes the calling
 * activity. Both methods do nothing when the activity is null or already finishing.
 */
package com.melretia.utility;

import android.app.Activity;
import android.content.Intent;

import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;

public final class OpenActivity {
	
	public static final String KEY_EXIT = "key_exit";
	
	public static final void goToLogin(Activity activity, boolean isExit) {

		if (activity != null && !activity.isFinishing()) {
			Intent intent = new Intent(activity, LoginActivity.class);

			// Together these flags remove every earlier screen, so back cannot return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The caller's flag is passed under KEY_EXIT for the login screen to read.
			intent.putExtra(KEY_EXIT, isExit);
			activity.startActivity(intent);
			activity.finish();

		}

	}
	
	public static final void goToHome(Activity activity) {

		if (activity != null && !activity.isFinishing()) {
			Intent intent = new Intent(activity, HomeActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			activity.startActivity(intent);
			activity.finish();

		}
	}
}
