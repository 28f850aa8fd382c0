/*
 * Base activity that loads the shared Language instance in onCreate and listens for connectivity
 * broadcasts for the activity's lifetime, only logging whether the network is reachable. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired. Helpers clear logout preferences and stop RewardDataUploadService, or start that service
 * when it isn't already running.
 */
package com.melretia.abstractclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.melretia.language.Language;
import com.melretia.service.RewardDataUploadService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;

public abstract class BaseActivity extends AppCompatActivity {

  protected Language mLanguage;
  private ConnectivityManager mConnectivityManager;
  /**
   * onReceive checks the network through CommonUtils.CheckNetworkNoMessage and only logs the
   * result. Any exception is printed rather than rethrown, so a failing check does not crash
   * broadcast delivery.
   */
  private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {

        if (CommonUtils.CheckNetworkNoMessage(context)) {
          MyBugfender.Log.d(BaseActivity.class.getSimpleName(), "Internet connected");
        } else {
          MyBugfender.Log.d(BaseActivity.class.getSimpleName(), "Not connected to Internet");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mLanguage = Language.getInstance();
    mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // Unregistering a receiver that was never registered throws IllegalArgumentException, so this
    // registration must stay matched with the unregister call in onDestroy.
    registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mConnectivityReceiver != null) {
      unregisterReceiver(mConnectivityReceiver);
    }
  }

  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Preferences are cleared first. The service is stopped only if CommonUtils reports it running.
   * The application context is used so the stop does not depend on this activity still being
   * alive.
   */
  public void clearPreferenceAndStopServiceIfRequired() {
    LogoutUtils.doClearLogoutPreferences(this);

    if (CommonUtils.isServiceRunning(getApplicationContext(), RewardDataUploadService.class.getName())) {
      Intent stopIntent = new Intent(getApplicationContext(), RewardDataUploadService.class);
      getApplicationContext().stopService(stopIntent);
    }
  }

  private void startSmartRewardServiceIfNeeded() {
    if (!CommonUtils.isServiceRunning(this, RewardDataUploadService.class.getName())) {
      // From API 26 (O) background service starts are restricted, so startForegroundService is
      // used there, and the service must then call startForeground promptly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(new Intent(this, RewardDataUploadService.class));
      } else {
        startService(new Intent(this, RewardDataUploadService.class));
      }
    }
  }
}
