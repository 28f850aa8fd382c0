/*
 * Wraps the platform LocationManager for one activity or fragment. It checks or requests the fine
 * and coarse location permissions, and seeds latitude and longitude from the last known fix or
 * from values saved in shared preferences. It then registers a listener on the network provider,
 * and each fix updates the fields, the preferences and an optional callback. The host calls
 * onCreate to start, forwards onActivityResult and onRequestPermissionsResult so the flow resumes
 * after prompts or settings screens, and calls onDestroy to unregister. Static helpers compute
 * distances, reverse-geocode with a web fallback and open map directions.
 */
package com.melretia.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.melretia.webservice.WebConfig;
import com.melretia.activity.R;
import com.melretia.geocoder.MapGeocoderModel;
import com.melretia.geocoder.ResultModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GetLocationUtils {
    private static final String TAG = GetLocationUtils.class.getName();

    /**
     * Request codes that tell this helper's permission prompt apart from the two settings screens.
     * The host must pass these codes back unchanged through onRequestPermissionsResult and
     * onActivityResult, which ignore any other code.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUESTCODE = 900;
    private static final int LOCATION_ENABLE_REQUESTCODE = 901;
    private static final int LOCATION_PERMISSION_ENABLE_REQUESTCODE = 902;

    /**
     * Preferences file that holds the last fix as strings under KEY_LATITUDE and KEY_LONGITUDE. It
     * is written on every fix and read back when the system has no cached location.
     */
    public static final String SHAREDPREFERENCES = "LocationSharedpreferences";
    private SharedPreferences mSharedPreferences = null;

    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * When true, refusing or cancelling either settings dialog finishes the activity.
     */
    private boolean mustLocationEnable = false;
    /**
     * When false, the listener is removed after the first live fix, so updates stop until
     * LocationUpdateRequest runs setup again.
     */
    private boolean continueFetchlocation = false;
    /**
     * When true, a provider-disabled event tears down and re-runs initLocation, which finds the
     * provider off and shows the enable-location dialog again.
     */
    private boolean locationalwaysenable = false;
    private LocationListenerUtils locationListenerUtils = null;
    /**
     * Set after the first live fix; LocationUpdateRequest re-initialises only once this is true.
     */
    private boolean IsLocationChangedCalled = false;

    public static final String KEY_LATITUDE = "sp_latitude";
    public static final String KEY_LONGITUDE = "sp_longitude";

    public static final boolean LOCATION_TEST_ENABLE = false;
    //test location latitude
    public static final double TEST_LAT = 10.73774;
    //test location longitude
    public static final double TEST_LONG = 106.72958;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    /**
     * Static, so the instance setup and the static distance helper use the same provider name;
     * only the network provider is ever requested.
     */
    private static String provider = LocationManager.NETWORK_PROVIDER;

    //  min time After how much time, it refreshes to get the location
    //  1000 ==> 1 second
    public static final long LOCATIONMANAGER_MINTIME = 100;

    //  min distance Relocate after how many meters from the old location
    public static final float LOCATIONMANAGER_MINDISTANCE = 0;

    /**
     * Zero stands for no fix yet, and isLocationAvailable relies on that, so a fix with exactly
     * 0.0 in either coordinate reads as unavailable.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * activity must be non-null because preferences are opened here. fragment may be null, in
     * which case permission prompts and settings screens are launched from the activity and their
     * results arrive there.
     */
    public GetLocationUtils(Activity activity, Fragment fragment, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.activity = activity;
        this.fragment = fragment;
        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        this.mSharedPreferences = activity.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
        this.IsLocationChangedCalled = false;
    }

    /**
     * Optional callback that receives each live fix and provider enable or disable events. They
     * are forwarded from the inner listener after the fields and preferences have been updated.
     */
    public interface LocationListenerUtils {
        void onLocationChanged(Location location);

        void onProviderEnabled(String provider);

        void onProviderDisabled(String provider);
    }

    public void setLocationListenerUtils(LocationListenerUtils locationListenerUtils) {
        this.locationListenerUtils = locationListenerUtils;
    }

    /**
     * Function to get latitude or longitude as text
     *
     * @param latLng double latitude or longitude
     * @return latitude or longitude as plain text
     */
    public static final String ConvertToSixDigitFormat(double latLng) {
        // Returns Java's default text for the double with no rounding or padding; for example
        // 10.73774 gives "10.73774".
        return String.valueOf(latLng);
    }

    public void onCreate() {
        // Entry point; runs the permission check, then the provider check, then listener
        // registration.
        initLocation();
    }

    public void LocationUpdateRequest() {
        // Re-runs setup only after a live fix has arrived; before that a permission request or
        // registration may still be pending.
        if (IsLocationChangedCalled) {
            initLocation();
        }
    }

    //region Init Location

    private void initLocation() {
        // Unregisters any current listener and, when it does, clears locationManager, so the null
        // checks below let setup run again.
        RemoveLocationManager();
        // On API 23 and above, location permissions are granted at runtime and must be checked
        // before the manager is used; older versions take the else branch without checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int COARSE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Setup proceeds only when both fine and coarse are granted; if either is missing,
            // only the missing ones are requested below.
            if (FINE_LOCATION == PackageManager.PERMISSION_GRANTED && COARSE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                if (locationManager == null) {
                    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

                    // A disabled provider clears the manager and asks the user to turn location
                    // on; returning from that screen re-enters here through onActivityResult.
                    if (getLocationManager_Status()) {
                        //region Get The Last known Location
                        Location location = locationManager.getLastKnownLocation(provider);
                        // Prefers the system's cached fix and stores it. With no cached fix, it
                        // falls back to the pair saved in preferences, so callers have a value
                        // before the first live update.
                        if (location != null) {
                            MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude() + " LastKnown Longitude => " + location.getLongitude());
                            setLatitude(location.getLatitude());
                            setLongitude(location.getLongitude());
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                            editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                            // commit writes both keys synchronously on the calling thread.
                            editor.commit();
                        } else {
                            String Latitude = mSharedPreferences.getString(KEY_LATITUDE, "");
                            String Longitude = mSharedPreferences.getString(KEY_LONGITUDE, "");
                            // Values are applied only when both strings are present; otherwise the
                            // fields keep their current values, which are zero on first use.
                            if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(Longitude)) {
                                setLatitude(Double.parseDouble(Latitude));
                                setLongitude(Double.parseDouble(Longitude));
                            }
                        }
                        //endregion
                        AddLocationManager();
                    } else {
                        locationListener = null;
                        locationManager = null;
                        showLocationDialog();
                    }
                }
            } else {
                // Request the missing location permissions.
                List<String> permissionList = new ArrayList<>();
                if (FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                // At least one permission failed the check above, so the list holds one or two
                // entries. The answer comes back through onRequestPermissionsResult with
                // MULTIPLE_PERMISSIONS_REQUESTCODE.
                if (!permissionList.isEmpty()) {
                    if (fragment != null) {
                        // Asking through the fragment delivers the answer to the fragment's
                        // callback, so that callback must forward it here.
                        fragment.requestPermissions(permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    } else {
                        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    }
                }
            }
        } else {
            // Same flow as the granted branch above, without runtime permission checks.
            if (locationManager == null) {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

                if (getLocationManager_Status()) {
                    //region Get The Last known Location
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude() + " LastKnown Longitude => " + location.getLongitude());
                        setLatitude(location.getLatitude());
                        setLongitude(location.getLongitude());
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                        editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                        editor.commit();
                    } else {
                        String Latitude = mSharedPreferences.getString(KEY_LATITUDE, "");
                        String Longitude = mSharedPreferences.getString(KEY_LONGITUDE, "");
                        if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(Longitude)) {
                            setLatitude(Double.parseDouble(Latitude));
                            setLongitude(Double.parseDouble(Longitude));
                        }
                    }
                    //endregion //
                    AddLocationManager();
                } else {
                    locationListener = null;
                    locationManager = null;
                    showLocationDialog();
                }
            }
        }
    }

    /**
     * Offers the system location settings screen. OK launches it for a result, and
     * onActivityResult then re-runs initLocation whatever the user changed.
     */
    private void showLocationDialog() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.location_title));
            dialogBuilder.setMessage(activity.getString(R.string.location_message));
            //  Event yes
            dialogBuilder.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, LOCATION_ENABLE_REQUESTCODE);
                        } else {
                            activity.startActivityForResult(intent, LOCATION_ENABLE_REQUESTCODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //  Event no
            dialogBuilder.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        // Refusal closes the activity only when location is mandatory and the
                        // activity is not already finishing.
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancelling with Back is handled the same as pressing NO.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCancelable(true);
            // Back can still cancel the dialog, but a touch outside it does not dismiss it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion //

    //region startActivityForResult & onRequestPermissionsResult

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyBugfender.Log.d(TAG, "GetLocationUtils onActivityResult requestCode => " + requestCode);
        switch (requestCode) {
            // Both settings screens lead back to initLocation, which re-checks permission and
            // provider state rather than reading resultCode.
            case LOCATION_ENABLE_REQUESTCODE:
                initLocation();
                break;
            case LOCATION_PERMISSION_ENABLE_REQUESTCODE:
                initLocation();
                break;
            default:
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUESTCODE:
                // An empty result array is ignored, and no new request is made.
                if (grantResults != null && grantResults.length > 0) {
                    boolean permissionaccess = false;
                    // The first denied location permission shows the app-settings dialog and stops
                    // the loop; otherwise the flag ends as the last granted one set it. For
                    // example, fine granted then coarse denied gives false and the dialog, while
                    // both granted gives true and setup restarts.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_DENIED");
                                askAppDetailsPermission();
                                permissionaccess = false;
                                break;
                            } else {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                                permissionaccess = true;
                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_DENIED");
                                askAppDetailsPermission();
                                permissionaccess = false;
                                break;
                            } else {
                                MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                                permissionaccess = true;
                            }
                        }
                    }
                    // Setup resumes only when the loop ended on a granted location permission.
                    if (permissionaccess) {
                        initLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user to this app's details screen to grant permissions by hand. The result returns
     * with LOCATION_PERMISSION_ENABLE_REQUESTCODE and re-runs initLocation.
     */
    private void askAppDetailsPermission() {
        try {
            AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(activity);
            dialogBuilder1.setTitle(activity.getString(R.string.permissions_title));
            dialogBuilder1.setMessage(activity.getString(R.string.permissions_message));
            //  Event yes
            dialogBuilder1.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
                        // back stack and the recent tasks list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        } else {
                            activity.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the settings screen cannot be opened, a toast at the top asks the
                        // user to enable location instead.
                        CommonUtils.ShowToast(activity, activity.getString(R.string.location_services_enable_message),
                                Toast.LENGTH_LONG, Gravity.TOP,
                                activity.getResources().getDimension(R.dimen.yOffset));
                    }
                }
            });
            //  Event no
            dialogBuilder1.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        // Same finish rule as the location dialog: this happens only when location
                        // is mandatory.
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialogBuilder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alertDialog1 = dialogBuilder1.create();
            alertDialog1.setCancelable(true);
            alertDialog1.setCanceledOnTouchOutside(false);
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion //

    //region Add/Remove LocationManager #################################################

    public boolean getLocationManager_Status() {
        // Reports whether the provider is on. With no manager, the assignment expression yields
        // null, so the comparison gives false and callers treat location as off.
        boolean enable = locationManager != null
                ? locationManager.isProviderEnabled(provider)
                : (locationManager = null) != null;
        MyBugfender.Log.d(TAG, provider + " : getLocationManager_Status : " + enable);
        return enable;
    }

    /**
     * Creates a fresh listener and asks for updates every 100 ms with no minimum distance. Without
     * a manager, nothing is registered.
     */
    private void AddLocationManager() {
        if (locationManager != null) {
            locationListener = new MyLocationListener();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The early return happens only when both permissions are denied; with either one
                // granted, registration proceeds.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            locationManager.requestLocationUpdates(provider, LOCATIONMANAGER_MINTIME, LOCATIONMANAGER_MINDISTANCE, locationListener);
        } else {
            locationManager = null;
        }
    }

    /**
     * Unregisters the listener and drops both references so the next initLocation rebuilds them.
     * If either reference is null, it does nothing and locationManager keeps its value.
     */
    private void RemoveLocationManager() {
        if (locationListener != null && locationManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    /**
     * Receives live fixes from the network provider and keeps the fields, the preferences and the
     * callback in step.
     */
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyBugfender.Log.d(TAG, "onLocationChanged Latitude => " + location.getLatitude() + "  Longitude => " + location.getLongitude());
                setLatitude(location.getLatitude());
                setLongitude(location.getLongitude());
                // Each fix overwrites the stored pair, which later setups use when the system has
                // no cached location.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(KEY_LATITUDE, String.valueOf(location.getLatitude()));
                editor.putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
                editor.commit();
                if (locationListenerUtils != null) {
                    locationListenerUtils.onLocationChanged(location);
                }
                // Marks that a live fix has been seen, which enables LocationUpdateRequest.
                IsLocationChangedCalled = true;
                // In one-shot mode the listener is removed after its first fix.
                if (!continueFetchlocation) {
                    RemoveLocationManager();
                }
            }
        }

        public void onProviderDisabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderDisabled => " + provider);
            if (locationListenerUtils != null) {
                locationListenerUtils.onProviderDisabled(provider);
            }
            // Re-running setup here finds the provider off and shows the enable-location dialog.
            if (locationalwaysenable) {
                RemoveLocationManager();
                initLocation();
            }
        }

        public void onProviderEnabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderEnabled => " + provider);
            if (locationListenerUtils != null) {
                locationListenerUtils.onProviderEnabled(provider);
            }
        }

        /**
         * Status changes are ignored.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    //endregion //

    //region Get & Set Location Latitude & Longitude

    public double getLatitude() {
        return latitude;
    }

    public String getLatitudeText() {
        // Formats the current value, which is "0.0" before any fix.
        return ConvertToSixDigitFormat(latitude);
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLongitudeText() {
        return ConvertToSixDigitFormat(longitude);
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isLocationAvailable() {
        // Reports a fix only when both coordinates are non-zero, so either one at exactly zero
        // gives false.
        return getLatitude() != 0.0d && getLongitude() != 0.0d;
    }

    public void onDestroy() {
        // The host must call this to stop updates; otherwise the listener stays registered with
        // the system.
        RemoveLocationManager();
    }

    //endregion //

    //region Static Function

    public static final synchronized float getDistanceInMeters(double latfrom, double lngfrom, double latto, double lngto) {
        // Builds two Location objects and returns distanceTo in metres. Any exception yields 0.
        // Like the other static helpers, it holds the class lock, so concurrent calls run one at a
        // time.
        float dist = 0;
        try {
            Location loc1 = new Location(provider);
            loc1.setLatitude(latfrom);
            loc1.setLongitude(lngfrom);
            Location loc2 = new Location(provider);
            loc2.setLatitude(latto);
            loc2.setLongitude(lngto);
            dist = loc1.distanceTo(loc2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dist;
    }

    /**
     * Reverse-geocodes with the platform Geocoder in English and joins the first result's address
     * lines with newlines. If that yields nothing or throws, it queries the web geocoding URL from
     * WebConfig and takes the first result's formatted address when the status is OK. It returns
     * an empty string when both fail. The Geocoder lookup blocks, so this should run off the main
     * thread.
     */
    public static final synchronized String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);
                    if (returnedAddress != null) {
                        StringBuilder strReturnedAddress = new StringBuilder("");
                        // getMaxAddressLineIndex is inclusive, so the loop runs to <=. For
                        // example, a max index of 1 gives "line0\nline1" with no trailing newline.
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == returnedAddress.getMaxAddressLineIndex()) {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                            } else {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                            }
                        }
                        strAdd = strReturnedAddress.toString();
                        MyBugfender.Log.d(TAG, "" + strReturnedAddress.toString());
                    }
                }
            } else {
                MyBugfender.Log.d(TAG, "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.d(TAG, "Canont get Address!");
        }
        try {
            if (TextUtils.isEmpty(strAdd)) {
                // The URL template receives latitude and then longitude as format arguments.
                String response = new CommonUtils().OKHTTP_GetConnection(String.format(WebConfig.getMapGeocodeURL(), LATITUDE, LONGITUDE));
                if (!TextUtils.isEmpty(response)) {
                    // Parsing into JSONObject first means malformed text throws here and is caught
                    // below, leaving strAdd empty.
                    JSONObject jsonObject = new JSONObject(response);
                    String jsonStr = jsonObject.toString();
                    MapGeocoderModel mapGeocoderModel = (new Gson()).fromJson(jsonStr, MapGeocoderModel.class);
                    if (mapGeocoderModel != null
                            && !TextUtils.isEmpty(mapGeocoderModel.getStatus())
                            && mapGeocoderModel.getStatus().equalsIgnoreCase("OK")
                            && mapGeocoderModel.getResults() != null
                            && mapGeocoderModel.getResults().size() > 0
                            ) {

                        ResultModel resultModel = mapGeocoderModel.getResults().get(0);
                        if (resultModel != null && !TextUtils.isEmpty(resultModel.getFormattedAddress())) {
                            strAdd = resultModel.getFormattedAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    public static final synchronized void MapDirection(Context context, double sla, double slo, double dla, double dlo) {
        try {
            // Builds a maps directions URL from the start and destination coordinates, formatted
            // as Java's default double text, and opens it with ACTION_VIEW. If no app can handle
            // it, the exception is caught and nothing happens.
            String uri = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", sla, slo, dla, dlo);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion Static Function
}
