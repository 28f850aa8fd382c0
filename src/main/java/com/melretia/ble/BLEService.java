/*
 * Runs a background Android service that, only while LogoutUtils.isEmployee reports true,
 * repeatedly scans for Bluetooth LE advertisers and turns newly seen beacons with a matching
 * address prefix into a server location lookup and a feedback prompt. onStartCommand calls
 * InitBLE, which starts a scan and posts a runnable that, every SCAN_PERIOD, stops the scan,
 * reconciles the current and previous device lists in performRepeatingTask and restarts the scan.
 * Both scan callbacks record each device once per window, and a device missing from the previous
 * list goes through checkValidation, which derives a tag id from its name and starts an
 * AsyncTask_InfoLocation tracked by MAC address in a static map. When the server returns exactly
 * one location with feedback available, FeedbackOpen either opens BeaConActivity or posts a
 * notification leading to FeedbackActivity. Timestamps stored in shared preferences, keyed by
 * location id and by MAC, limit these prompts to once per configured number of hours.
 */
package com.melretia.ble;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melretia.activity.BeaConActivity;
import com.melretia.activity.CocoColaApp;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.config.Config;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.Constant;
import com.melretia.utility.DateUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.webservice.InfoLocation;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * @Module Name: BLEService
 * @Description: This service scans for BLE devices and offers feedback for the locations of matching beacons.
 */
public class BLEService extends Service {

    //Declared the Final Variables
    private static final String TAG = BLEService.class.getName();//Used for Log displaying
    /**
     * Compared case-insensitively with the first 8 characters of a device address in
     * checkValidation, so "1c:ca:e3:..." matches as well as "1C:CA:E3:...".
     */
    private static final String START_ADREESS_WITH = "1C:CA:E3";
    /**
     * Milliseconds between scan cycles; each cycle stops the scan, reconciles the device lists and
     * starts a new scan, so one scan window lasts about 5 seconds.
     */
    private static final long SCAN_PERIOD = 5000;
    // Create the objects of BluetoothAdapter,ScanSettings ,BluetoothLeScanner,Handler and ScanCallback
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null means the scan loop is running: InitBLE returns early while it is set, and
     * onDestoryBLE nulls it so the repeating runnable stops reposting and checkValidation stops
     * posting lookups.
     */
    private static Handler mHandler;
    private static ScanSettings settings;
    private static BluetoothLeScanner mLEScanner;
    /**
     * Kept so stopBLEScan can pass the same instance to stopScan that startBLEScan passed to
     * startScan; startBLEScan replaces it on every call.
     */
    private static GetScanCallback getScanCallback;
    /**
     * Devices seen in earlier scan windows and not yet lost; a device found in this list is not
     * treated as new, so a beacon that stays in range triggers only once.
     */
    private ArrayList<BluetoothDeviceModel> previouslyDiscoveredBluetoothDevices;
    /**
     * Devices reported during the current scan window, each address at most once;
     * performRepeatingTask clears it at the end of every cycle.
     */
    private ArrayList<BluetoothDeviceModel> currentlyDiscoveredBluetoothDevices;
    //initialize the SharedPreferences object
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Static map from MAC address to its running lookup; a null value or missing key means no
     * lookup is in flight for that address. Entries are reset to null, not removed, when a lookup
     * finishes or is cancelled.
     */
    private static HashMap<String, AsyncTask_InfoLocation> asyncTask_InfoLocation_HashMap = new HashMap<String, AsyncTask_InfoLocation>();


    //Scan callback used below API 21.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public synchronized void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                if (IsContains(device, currentlyDiscoveredBluetoothDevices)) {
                    return;
                }
                BluetoothDeviceModel btDeviceInstance = new BluetoothDeviceModel();
                btDeviceInstance.setBluetoothDevice(device);
                String macName = device.getName();
                if (TextUtils.isEmpty(macName)) {
                    // When the system has no name for the device, the name is read from the raw
                    // advertisement bytes instead, and that name later feeds getTagId.
                    btDeviceInstance.setBluetoothName(BleUtil.parseAdertisedData(
                            scanRecord).getName());
                } else
                    btDeviceInstance.setBluetoothName(macName);
                MyBugfender.Log.d(TAG, "BluetoothName : " + btDeviceInstance.getBluetoothName());
                // Passes the device on for the new-versus-known check and, for new devices,
                // validation.
                handleDiscoveredBluetoothDevice(btDeviceInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //called when BLE Service is first created
    @Override
    public void onCreate() {
        super.onCreate();

        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        // In the shown code this field is read only by doInBackground, for the URL prefix index.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        try {
            // Check low energy support
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Get a newer device
                MyBugfender.Log.d(TAG, "BLE Not Supported => " + getClass().getSimpleName());
                stopSelf();
                return;
            }
            // Services started for a user who is not an employee stop at once.
            boolean isemployee = LogoutUtils.isEmployee(getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE));
            if (!isemployee) {
                stopSelf();
                return;
            }
            previouslyDiscoveredBluetoothDevices = new ArrayList<>();
            currentlyDiscoveredBluetoothDevices = new ArrayList<>();
            // Set up BLE
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MyBugfender.Log.d(TAG, "onBind " + getClass().getSimpleName());
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyBugfender.Log.d(TAG, "onStartCommand " + getClass().getSimpleName());

        try {
            // The employee check is repeated on every start command, so a user who has logged out
            // stops the service here.
            boolean isemployee = LogoutUtils.isEmployee(getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE));
            if (!isemployee) {
                stopSelf();
                return START_NOT_STICKY;
            }
            // With no Bluetooth adapter nothing is started, yet START_STICKY is still returned.
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    InitBLE();
                } else {
                    // enable() tries to turn Bluetooth on without asking the user; only when it
                    // returns false is the system request screen shown, and then no scan starts
                    // until a later start command.
                    if (mBluetoothAdapter.enable()) {
                        InitBLE();
                    } else {
                        Intent intentBluetooth_Permission = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Needed because the activity is started from a service context, which has
                        // no task of its own.
                        intentBluetooth_Permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentBluetooth_Permission);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MyBugfender.Log.d(TAG, "onDestroy" + getClass().getSimpleName());

        try {
            // The scan loop is stopped first so no new lookups are posted while the pending ones
            // are cancelled.
            onDestoryBLE();
            if (asyncTask_InfoLocation_HashMap != null) {
                for (Map.Entry<String, AsyncTask_InfoLocation> entry : asyncTask_InfoLocation_HashMap.entrySet()) {
                    AsyncTask_InfoLocation asyncTask_InfoLocation = entry.getValue();
                    String MacAddress = entry.getKey();
                    stopAsyncTask_InfoLocation(asyncTask_InfoLocation);
                    // Setting null on an existing key does not change the map's structure, so the
                    // iteration goes on safely; it also clears the in-flight mark, because a
                    // cancelled AsyncTask calls onCancelled instead of onPostExecute and never
                    // resets its own entry.
                    asyncTask_InfoLocation_HashMap.put(MacAddress, null);
                    MyBugfender.Log.d(TAG, "onDestroy StopAsyncTask_InfoLocation => " + MacAddress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * @param asyncTaskInfoLocation - asyncTaskInfoLocation
     * @return boolean
     * @MethodName : stopAsyncTaskInfoLocation
     * @Description: This method is used to stop AsyncTaskInfoLocation
     * StopAsync Task InfoLocation
     */
    private synchronized boolean stopAsyncTask_InfoLocation(AsyncTask_InfoLocation asyncTaskInfoLocation) {
        // Null or already cancelled AsyncTask returns false
        if (asyncTaskInfoLocation != null) {
            //  Cancel the AsyncTask only if it is not cancelled yet.
            if (!asyncTaskInfoLocation.isCancelled()) {
                // cancel(true) may interrupt the worker thread; the call returns true only when
                // this call marked the task as cancelled.
                asyncTaskInfoLocation.cancel(true);
                return true;
            }
        }
        return false;
    }

    private synchronized void InitBLE() {
        try {
            // A start command while the loop is already running keeps the current scan and loop.
            if (mHandler != null) {
                return;
            }
            // The handler binds to the calling thread's looper; start commands arrive on the main
            // thread, so the loop and the posted lookups run there.
            mHandler = new Handler();
            // The first scan starts immediately, and the first cycle runs SCAN_PERIOD milliseconds
            // later.
            startBLEScan();
            //Timer to Scan the Bluetooth Devices once in every five seconds
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked on every tick so that onDestoryBLE nulling the handler ends
                        // the loop; the runnable reposts itself only while the loop is alive.
                        if (mHandler != null) {
                            performRepeatingTask();
                            mHandler.postDelayed(this, SCAN_PERIOD);
                        }
                    }
                }, SCAN_PERIOD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void onDestoryBLE() {
        try {
            // Cleared before the scan stops, so a runnable already in the queue finds null when it
            // fires and neither restarts the scan nor reposts itself.
            mHandler = null;
            stopBLEScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void startBLEScan() {
        try {
            if (mBluetoothAdapter != null) {
                // Below API 21 the adapter's own LE scan with mLeScanCallback is used; from 21 the
                // BluetoothLeScanner with GetScanCallback is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mLeScanCallback != null) {
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 a scan needs location permission; either fine or coarse is
                        // enough, and if both are denied this cycle skips the scan and the next
                        // cycle tries again.
                        if (ContextCompat.checkSelfPermission(BLEService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(BLEService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            MyBugfender.Log.d(TAG, "Bluetooth ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION PERMISSION NOT GRANTED " + getClass().getSimpleName());
                            return;
                        }
                        MyBugfender.Log.d(TAG, "Bluetooth ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION PERMISSION GRANTED " + getClass().getSimpleName());
                    }

                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    // Low-latency mode scans continuously, and the empty filter list lets every
                    // advertiser through; the prefix check happens later in checkValidation.
                    settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                    List<ScanFilter> filters = new ArrayList<ScanFilter>();
                    if (mLEScanner != null && settings != null) {
                        // A fresh callback is created for each scan; the previous one has already
                        // been stopped by stopBLEScan at the start of performRepeatingTask.
                        getScanCallback = new GetScanCallback();
                        mLEScanner.startScan(filters, settings, getScanCallback);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void stopBLEScan() {
        try {
            // Stopping is attempted only while the adapter is in STATE_ON; in any other state the
            // scan is left as it is.
            if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mLeScanCallback != null) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                } else {
                    if (mLEScanner != null && getScanCallback != null) {
                        mLEScanner.stopScan(getScanCallback);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void notifyObserversOfNewBluetoothDevice(final BluetoothDeviceModel bluetoothDevice) {
        // Reached only for devices absent from the previous list, so this logs each arrival once
        // until the device is lost again.
        MyBugfender.Log.d(TAG, "New => " + bluetoothDevice.getBluetoothDevice().getAddress());
        //validation
        checkValidation(bluetoothDevice);
        RefreshData();
    }

    /**
     * Runs the filters in order: address prefix, a non-empty tag id from the device name, and the
     * employee check. Only then is the lookup posted to the handler, so it runs after the scan
     * callback returns. For example, the address "1C:CA:E3:12:34:56" gives "1C:CA:E3" as its first
     * 8 characters and passes the prefix check.
     */
    private synchronized void checkValidation(final BluetoothDeviceModel bluetoothDevice) {
        //Check the Mac Address Starts With 1C:CA:E3
        if (bluetoothDevice != null && bluetoothDevice.getBluetoothDevice() != null) {
            final String MacAddress = bluetoothDevice.getBluetoothDevice().getAddress();
            if (!TextUtils.isEmpty(MacAddress)) {
                // A length above 9 keeps substring(0, 8) within bounds; shorter addresses are
                // ignored.
                if (MacAddress.length() > 9) {
                    String strAddressPreText = MacAddress.substring(0, 8);
                    MyBugfender.Log.d(TAG, "strAddressPreText => " + strAddressPreText);
                    if (START_ADREESS_WITH.equalsIgnoreCase(strAddressPreText)) {
                        final String TagId = getTagId(bluetoothDevice.getBluetoothName());
                        if (!TextUtils.isEmpty(TagId)) {
                            boolean isemployee = LogoutUtils.isEmployee(getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE));
                            if (!isemployee) {
                                return;
                            }
                            // If the loop has already stopped, the lookup is not posted and is
                            // lost for this sighting.
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Check device reside in once in day based on Mac Address
                                        if (getOnceInADay()) {
                                            //Check ONCE_IN_A_DAY_TIME_STAMP Time greater then 24 hours
                                            long totlaHours = DateUtils.getHours(getDateTimeWithMacAddress(MacAddress), System.currentTimeMillis());
                                            // The hours are measured from the last prompt stored
                                            // for this MAC; getDateTimeWithMacAddress returns 0
                                            // when no prompt has been stored for it.
                                            MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Hours => " + totlaHours);
                                            if (totlaHours >= Config.ONCE_IN_A_DAY_TIME_HOURS) {
                                                MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Greater Then 24 Hours");
                                                // The per-MAC gate runs before any network call, so
                                                // a beacon prompted recently causes no server
                                                // request until Config.ONCE_IN_A_DAY_TIME_HOURS have
                                                // passed.
                                                callAsyncTask_InfoLocation(bluetoothDevice, TagId);
                                            } else {
                                                MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Less Then 24 Hours");
                                            }
                                        } else {
                                            // With the once-a-day setting off, every new sighting
                                            // of a valid beacon goes straight to a lookup.
                                            callAsyncTask_InfoLocation(bluetoothDevice, TagId);
                                        }
                                    }
                                });
                            }
                        } else {
                            MyBugfender.Log.d(TAG, "TagId Not Found for Device => " + bluetoothDevice.getBluetoothName());
                        }
                    }
                }
            }
        }
    }

    private synchronized void notifyObserversOfLostBluetoothDevice(final BluetoothDeviceModel bluetoothDevice) {
        // Called by performRepeatingTask for a device present in the previous list but missing
        // from the last scan window.
        MyBugfender.Log.d(TAG, "Lost => " + bluetoothDevice.getBluetoothDevice().getAddress());
        RefreshData();
    }

    private synchronized void RefreshData() {

    }

    /**
     * Used from API 21; only individual results are handled, and failures and batch results are
     * ignored.
     */
    @RequiresApi(api = 21)
    private class GetScanCallback extends ScanCallback {
        @Override
        public synchronized void onScanResult(int callbackType, ScanResult result) {
            try {
                MyBugfender.Log.d("callbackType", String.valueOf(callbackType));
                MyBugfender.Log.d("result", "" + result.toString());
                BluetoothDevice btDevice = result.getDevice();
                // Repeat reports of an address already recorded in this window are dropped.
                if (IsContains(btDevice, currentlyDiscoveredBluetoothDevices)) {
                    return;
                }
                BluetoothDeviceModel btDeviceInstance = new BluetoothDeviceModel();
                btDeviceInstance.setBluetoothDevice(btDevice);
                String macName = btDevice.getName();
                if (TextUtils.isEmpty(macName)) {
                    // Unlike the pre-21 callback, an empty system name is not recovered from the
                    // advertisement, and this fixed text is used as the name instead.
                    btDeviceInstance.setBluetoothName("Unknown Device");
                } else
                    btDeviceInstance.setBluetoothName(macName);
                MyBugfender.Log.d(TAG, "BluetoothName : " + btDeviceInstance.getBluetoothName());
                handleDiscoveredBluetoothDevice(btDeviceInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }
    }

    private synchronized void handleDiscoveredBluetoothDevice(
            BluetoothDeviceModel bluetoothDevice) {
        // Every device is added to the current window, but only one absent from the previous list
        // goes on to notification and validation.
        currentlyDiscoveredBluetoothDevices.add(bluetoothDevice);
        if (!(IsContains(bluetoothDevice.getBluetoothDevice(), previouslyDiscoveredBluetoothDevices))) {
            notifyObserversOfNewBluetoothDevice(bluetoothDevice);
        }
    }

    private synchronized void callAsyncTask_InfoLocation(final BluetoothDeviceModel bluetoothDeviceModel, final String TagId) {
        final String MacAddress = bluetoothDeviceModel.getBluetoothDevice().getAddress();
        // A lookup starts only when this MAC has none in flight and the network is available; if
        // there is no network, nothing is stored, and because the device is still moved into the
        // previous list, the next attempt waits until the device leaves range for a cycle and
        // reappears.
        if (asyncTask_InfoLocation_HashMap.get(MacAddress) == null) {
            if (CommonUtils.CheckNetworkNoMessage(BLEService.this)) {
                AsyncTask_InfoLocation asyncTask_InfoLocation = new AsyncTask_InfoLocation(bluetoothDeviceModel, TagId);
                asyncTask_InfoLocation_HashMap.put(MacAddress, asyncTask_InfoLocation);
                // The thread pool executor lets lookups for different beacons run in parallel
                // instead of waiting on the default serial executor.
                asyncTask_InfoLocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoLocation");
                MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation Start => " + MacAddress);
            } else {
                MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation in Queue => " + MacAddress);
            }
        } else {
            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation in Queue => " + MacAddress);
        }
    }

    /**
     * Linear search that matches devices by their address string, not by object identity.
     */
    private synchronized boolean IsContains(BluetoothDevice device, List<BluetoothDeviceModel> bluetoothDevices) {
        for (BluetoothDeviceModel currentDevice : bluetoothDevices) {
            if (device.getAddress().equals(currentDevice.getBluetoothDevice().getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends one scan window. For example, with previous {A, B} and current {B, C}, A is reported
     * lost, previous becomes {B, C}, current is cleared and a new scan starts.
     */
    private synchronized void performRepeatingTask() {
        // The scan is stopped before the lists are reconciled, so no callback adds to the current
        // list while it is being read and cleared.
        stopBLEScan();
        boolean isemployee = LogoutUtils.isEmployee(getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE));
        if (!isemployee) {
            stopSelf();
            return;
        }
        // Lost devices are removed from a copy, because removing from the list being iterated
        // would throw ConcurrentModificationException.
        ArrayList<BluetoothDeviceModel> aCloned_previouslyDiscoveredBluetoothDevices = (ArrayList<BluetoothDeviceModel>) previouslyDiscoveredBluetoothDevices.clone();
        for (BluetoothDeviceModel bluetoothDevice : previouslyDiscoveredBluetoothDevices) {
            if (!(IsContains(bluetoothDevice.getBluetoothDevice(), currentlyDiscoveredBluetoothDevices))) {
                aCloned_previouslyDiscoveredBluetoothDevices.remove(bluetoothDevice);
                // Notify observers of any bluetooth device no longer in range
                notifyObserversOfLostBluetoothDevice(bluetoothDevice);
            }
        }
        // Previous now holds only devices that were seen again in this window.
        previouslyDiscoveredBluetoothDevices = (ArrayList<BluetoothDeviceModel>) aCloned_previouslyDiscoveredBluetoothDevices.clone();
        for (BluetoothDeviceModel bluetoothDevice : currentlyDiscoveredBluetoothDevices) {
            if (!(IsContains(bluetoothDevice.getBluetoothDevice(), previouslyDiscoveredBluetoothDevices))) {
                // Devices new in this window join the previous list, so they will not trigger
                // again in the next cycle.
                previouslyDiscoveredBluetoothDevices.add(bluetoothDevice);
            }
        }
        currentlyDiscoveredBluetoothDevices.clear();
        startBLEScan();
    }

    /**
     * Builds a tag id from the last 8 characters of the device name, split 4 and 4 behind a fixed
     * prefix. For example, "DEV-00AB12CD" becomes the prefix followed by "-00AB-12CD". Names of 10
     * characters or fewer give an empty string, which checkValidation treats as having no tag.
     */
    private String getTagId(String strTagId) {
        String TagId = "";
        if (!TextUtils.isEmpty(strTagId)) {
            if (strTagId.length() > 10) {
                TagId = "48F8C9EF-AEF9-482D-987F-3752F1C51DA1-" + strTagId.substring(strTagId.length() - 8, strTagId.length() - 4) + "-" +
                        strTagId.substring(strTagId.length() - 4, strTagId.length());
                MyBugfender.Log.d(TAG, "TAGID => " + TagId);
            }
        }
        return TagId;
    }


    //This method is used to open the Activity
    //if its previous instance is not in foreground,
    // and If the activity is in foreground then notification will be opened.
    private synchronized void FeedbackOpen(LocationModel locModel, String MacAddress, boolean isActivityInForeground) {
        //If the feedback activity is in foreground nothing is opened.
        //Otherwise go for beacon activity or notification.
        boolean activityFeedbackInForeground = ((CocoColaApp) getApplicationContext()).isActivityFeedbackInForeground();
        // While the feedback screen is showing, the result is dropped and no timestamp is stored,
        // so the beacon can prompt again on a later lookup.
        if (!activityFeedbackInForeground) {
            MyBugfender.Log.d(TAG, "ActivityFeedbackInForeground False");
            //check the current activity is in foreground then Open Beaon activity.
            //Otherwise go for generate notification.
            if (isActivityInForeground) {
                MyBugfender.Log.d(TAG, "isActivityInForeground True");
                goToBeaCon(locModel, MacAddress);
            } else {
                MyBugfender.Log.d(TAG, "isActivityInForeground False");
                generateNotification(locModel, MacAddress);
            }
        } else {
            MyBugfender.Log.d(TAG, "ActivityFeedbackInForeground True");
        }
    }

    //opens the Beacon Activity if noActivity is opened previously for this locationId
    private synchronized void goToBeaCon(final LocationModel locModel, final String MacAddress) {
        // Nothing opens while a beacon screen is already in front, or when the application reports
        // one already opened for this location id.
        boolean isActivityBeaConInForeground = ((CocoColaApp) getApplicationContext()).isActivityBeaConActivityInForeground();
        if (locModel != null && !isActivityBeaConInForeground) {
            boolean beaconOpened = ((CocoColaApp) getApplicationContext()).getBeaconActivityState(locModel.getLocationId());
            //remove duplicate beaconActivity
            if (!beaconOpened) {
                //Sets the state of Beacon Activity to visible
                ((CocoColaApp) getApplicationContext()).setActivityBeaConActivityInForeground(true);
                //Sets the dateTime of Beacon Activity
                storeDateTimeWithLocationId(locModel.getLocationId());
                storeDateTimeWithMacAddress(MacAddress);
                MyBugfender.Log.d(TAG, "Activity Open Mac = > " + MacAddress);
                // Open the Beacon Activity
                Intent iBeacon = new Intent(BLEService.this, BeaConActivity.class);
                iBeacon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                iBeacon.putExtra("key_locationmodel", locModel);
                startActivity(iBeacon);
            } else {
                MyBugfender.Log.d(TAG, "Sorry Duplicate BeaConActivity => " + locModel.getLocationId());
            }
        }
    }

    //Set the DateTime by LocationId
    private synchronized void storeDateTimeWithLocationId(int locationId) {
        SharedPreferences sp = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editorSharedPreferences = sp.edit();
            // The key is "splid" followed by the location id, for example "splid42" for location
            // 42.
            editorSharedPreferences.putLong(String.format("splid%s", locationId), System.currentTimeMillis());
            editorSharedPreferences.apply();
        }
    }

    //Get the DateTime by LocationId
    private synchronized Long getDateTimeWithLocationId(int locationId) {
        SharedPreferences sp = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        if (sp != null)
            return sp.getLong(String.format("splid%s", locationId), 0);
        return 0L;
    }

    //Get the Mac Address without colons, with the "Mac" prefix
    private synchronized String getMacWithoutComma(String macAddress) {
        MyBugfender.Log.d(TAG, "Mac With Comma => " + macAddress);
        // Colons are removed and "Mac" is added in front, so "1C:CA:E3:12:34:56" becomes
        // "Mac1CCAE3123456", the preference key used for that device.
        String macWithOutComma = "Mac" + macAddress.replace(":", "");
        MyBugfender.Log.d(TAG, "Mac Without Comma => " + macWithOutComma);
        return macWithOutComma;
    }

    //Set the DateTime by Mac Address
    private synchronized void storeDateTimeWithMacAddress(String macAddress) {
        SharedPreferences sp = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editorSharedPreferences = sp.edit();
            editorSharedPreferences.putLong(getMacWithoutComma(macAddress), System.currentTimeMillis());
            editorSharedPreferences.apply();
        }
    }

    //Get the DateTime by Mac Address
    private synchronized Long getDateTimeWithMacAddress(String macAddress) {
        SharedPreferences sp = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        if (sp != null)
            return sp.getLong(getMacWithoutComma(macAddress), 0L);
        return 0L;
    }

    //Get the once in a day status from sharedPreferences
    private boolean getOnceInADay() {
        boolean isOnceInADay = true;
        SharedPreferences sp = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        if (sp != null)
            isOnceInADay = sp.getBoolean("sp_onceinaday", true);
        return isOnceInADay;
    }

    //Generates the notification that opens the Feedback Activity for this location
    private synchronized void generateNotification(LocationModel locModel, String MacAddress) {
        MyBugfender.Log.d(TAG, "Notification Open Mac = > " + MacAddress);
        //Sets the Current DateTime with LocationId
        storeDateTimeWithLocationId(locModel.getLocationId());
        storeDateTimeWithMacAddress(MacAddress);
        //intent for the Feedback Activity
        Intent intentFeedback = new Intent(getApplicationContext(), FeedbackActivity.class);
        intentFeedback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentFeedback.putExtra("key_beacon", true);
        intentFeedback.putExtra("key_locationmodel", locModel);

        SharedPreferences sharedPreferences = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        //Generates the notification for the Feedback Activity.
        Notification notification = getTextNotification(getApplicationContext(),
                R.drawable.ic_smallappicon, R.drawable.ic_appicon,
                getString(R.string.app_name), String.format(getApplicationContext().getString(R.string.beacon_notification_alert_message), sharedPreferences.getString("sp_firstname", ""), locModel.getLocationName()), intentFeedback);
        // The location id is used as the notification id, so a newer prompt for the same location
        // replaces the earlier notification instead of adding another.
        CreateNotification(getApplicationContext(), locModel.getLocationId(), notification);
    }

    //creates the notification with intent and identifier.
    private static synchronized void CreateNotification(Context context, int identifier, Notification notification) {
        if (notification != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(identifier, notification);
            }
        }
    }

    //generates the text type notification.
    private static synchronized Notification getTextNotification(Context context, int smallIconID, int largeIconID,
                                                                 String title, String message,
                                                                 Intent intent) {
        // From API 26 a notification needs a channel; creating a channel again with the same id
        // does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "DATA_UPLOADING_NOTIFICATION"; // The id of the channel.
            CharSequence name = Constant.NotificationChannelConstants.NOTIFICATION_CHANNEL_NAME;// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription("Shows notifications whenever work starts");
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        Notification notification = null;
        try {
            // The channel id here must match the one created above, or on API 26 and later the
            // notification is not shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "DATA_UPLOADING_NOTIFICATION");
            notificationBuilder.setSmallIcon(smallIconID);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setColor(0);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconID));
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(true);
            // A distinct request code gives each notification its own PendingIntent, so each keeps
            // the extras of its own location.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Runs one location lookup for one beacon: it builds the form on the calling thread, posts it
     * in the background and handles the result on the main thread. Finishing always clears this
     * beacon's entry in the shared task map.
     */
    private class AsyncTask_InfoLocation extends AsyncTask<String, String, Object> {
        private BluetoothDeviceModel bluetoothDeviceModel;
        private String MacAddress, TagId;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        public AsyncTask_InfoLocation(BluetoothDeviceModel bluetoothDeviceModel, String TagId) {
            this.bluetoothDeviceModel = bluetoothDeviceModel;
            this.MacAddress = bluetoothDeviceModel.getBluetoothDevice().getAddress();
            this.TagId = TagId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SharedPreferences sharedPreferences = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // An empty token is sent when none is stored.
            formBuilder.add("authToken", sharedPreferences.getString("sp_authtoken", ""));
            formBuilder.add("IsByTagId", String.valueOf(1));
            formBuilder.add("OutletCode", String.valueOf(0));
            formBuilder.add("TagId", TagId);
            formBody = formBuilder.build();
            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation onPreExecute => " + MacAddress);
        }

        @Override
        protected Object doInBackground(String... strings) {
            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation doInBackground => " + MacAddress);
            CommonUtils commonUtils = new CommonUtils();
            // The base URL is chosen by the stored prefix index, 0 by default, with the
            // "info/location" path appended.
            String response = commonUtils.OKHTTP_PostConnection(InfoLocation.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/location"), formBody);
            if (!TextUtils.isEmpty(response)) {
                try {
                    // A no-permission response becomes an unsuccessful model with a message, so
                    // onPostExecute logs it instead of treating it as a parse error.
                    if (WebConfig.NoPermission(response)) {
                        LocationListModel infoLocationModel = new LocationListModel();
                        infoLocationModel.setSuccess(false);
                        infoLocationModel.setMessage("Token not valid");
                        return infoLocationModel;
                    }
                    // A response that is not a JSON object throws here and yields null, which
                    // onPostExecute ignores apart from clearing the map entry.
                    JSONObject reader = new JSONObject(response);
                    jsonResponse = reader.toString();
                    return new Gson().fromJson(jsonResponse, LocationListModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation onPostExecute => " + MacAddress);
            if (o != null) {
                try {
                    if (o instanceof LocationListModel) {
                        LocationListModel locationListModel = (LocationListModel) o;
                        if (locationListModel.getSuccess()) {

                            // JSON Parsing
                            if (locationListModel.getLocations() != null) {

                                // Exactly one location counts as a match; zero locations or more
                                // than one are treated as a tag not linked on the server.
                                if (locationListModel.getLocations().size() == 1) {
                                    for (int i = 0; i < locationListModel.getLocations().size(); i++) {
                                        LocationModel models = locationListModel.getLocations().get(i);
                                        if (models != null) {
                                            if (models.getIsFeedbackAvailable()) {
                                                //Receive feedback only if FeedbackAvailableFrom is empty
                                                if (TextUtils.isEmpty(models.getFeedbackAvailableFrom())) {
                                                    if (getOnceInADay()) {
                                                        // This per-location gate is separate from the
                                                        // per-MAC gate, so several beacons at the same
                                                        // location still prompt at most once in the
                                                        // configured window.
                                                        long timeHours = DateUtils.getHours(getDateTimeWithLocationId(models.getLocationId()), System.currentTimeMillis());
                                                        if (timeHours >= Config.ONCE_IN_A_DAY_TIME_HOURS) {
                                                            MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Greater Then 24 Hours");
                                                            FeedbackOpen(models, MacAddress, ((CocoColaApp) getApplicationContext()).isActivityInForeground());
                                                        } else {
                                                            MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Less Then 24 Hours");
                                                        }
                                                    } else {
                                                        FeedbackOpen(models, MacAddress, ((CocoColaApp) getApplicationContext()).isActivityInForeground());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    MyBugfender.Log.d(TAG, "Device TagId wrong because not associate with backend.");
                                    MyBugfender.Log.d(TAG, "LocationModel Record Not Available So Store DateTime for 24 Hours based on Mac.");
                                    // Storing the MAC timestamp makes checkValidation skip this
                                    // beacon for Config.ONCE_IN_A_DAY_TIME_HOURS, so an unlinked
                                    // tag does not call the server on each sighting.
                                    storeDateTimeWithMacAddress(MacAddress);
                                }
                            } else {
                                MyBugfender.Log.d(TAG, "LocationModel Record Not Available So Store DateTime for 24 Hours based on Mac.");
                                storeDateTimeWithMacAddress(MacAddress);
                            }
                            MyBugfender.Log.d(TAG, "InfoLocation Parsing Successfully.");
                        } else {
                            MyBugfender.Log.d(TAG, "Error => " + locationListModel.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reset on every completion, successful or not, so the next sighting of this MAC can
            // start a new lookup.
            if (asyncTask_InfoLocation_HashMap != null)
                asyncTask_InfoLocation_HashMap.put(MacAddress, null);
        }
    }
}
