// Stand-in for com.insigmainc.permissionutil.CheckPermission (permission helper library, not served).
package com.insigmainc.permissionutil;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the runtime permissions the app declares in its manifest, requests the missing ones and
 * reports through {@link CPCallback}. The host forwards onRequestPermissionsResult and
 * onActivityResult here. With a fragment, the request and the settings round trip belong to it;
 * otherwise to the activity.
 */
public class CheckPermission {
    private static final String TAG = CheckPermission.class.getName();

    private static final int PERMISSIONS_REQUESTCODE = 910;
    private static final int APP_SETTINGS_REQUESTCODE = 911;

    /**
     * The runtime permissions the app may use. Only those the manifest requests are checked, since
     * a permission missing from the manifest can never be granted.
     */
    private static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final Activity mActivity;
    private final Fragment mFragment;
    private final CPCallback mCallback;

    public CheckPermission(Activity activity, Fragment fragment, CPCallback callback) {
        mActivity = activity;
        mFragment = fragment;
        mCallback = callback;
    }

    /**
     * Reports isGranted at once when nothing is missing; otherwise requests the missing
     * permissions, and the answer arrives through onRequestPermissionsResult.
     */
    public void IsPermissionsGranted() {
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            mCallback.isGranted();
            return;
        }
        Log.d(TAG, "requesting " + missing);
        String[] permissions = missing.toArray(new String[missing.size()]);
        if (mFragment != null) {
            mFragment.requestPermissions(permissions, PERMISSIONS_REQUESTCODE);
        } else {
            ActivityCompat.requestPermissions(mActivity, permissions, PERMISSIONS_REQUESTCODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUESTCODE) {
            return;
        }
        // An interrupted request delivers no results and changes nothing.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                askAppDetailsPermission();
                return;
            }
        }
        mCallback.isGranted();
    }

    /**
     * Back from the app's settings page: checks again, which reports isGranted or asks again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APP_SETTINGS_REQUESTCODE) {
            IsPermissionsGranted();
        }
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        List<String> requested = new ArrayList<>();
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                requested.addAll(Arrays.asList(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
        for (String permission : RUNTIME_PERMISSIONS) {
            if (requested.contains(permission)
                    && ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * A refused permission: OK opens the app's settings page, No (or back) stops the app through
     * onStopApp.
     */
    private void askAppDetailsPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Permissions");
        builder.setMessage("The app needs these permissions to work. Please allow them in the app settings.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                if (mFragment != null) {
                    mFragment.startActivityForResult(intent, APP_SETTINGS_REQUESTCODE);
                } else {
                    mActivity.startActivityForResult(intent, APP_SETTINGS_REQUESTCODE);
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mCallback.onStopApp();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCallback.onStopApp();
            }
        });
        builder.show();
    }
}
