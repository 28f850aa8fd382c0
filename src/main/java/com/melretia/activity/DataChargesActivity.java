/*
 * Routing screen with no layout of its own. When created, it reads the login state from the shared
 * preferences and opens either the home screen or the login screen.
 */
package com.melretia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;

import com.melretia.utility.LogoutUtils;
import com.melretia.utility.OpenActivity;

public class DataChargesActivity extends AppCompatActivity {

    private static final String TAG = DataChargesActivity.class.getName();

    private SharedPreferences mSharedPreferences_Private = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        // The same preferences file that BeaConActivity reads; LogoutUtils decides the login state
        // from it.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        goToNext();
    }

    private void goToNext(){

        // A logged-in user goes to the home screen; any other user goes to the login screen.
        if(LogoutUtils.isLogin(mSharedPreferences_Private)){
            OpenActivity.goToHome(this);
        } else {
            OpenActivity.goToLogin(this, false);
        }
    }
}
