/*
 * Runs Bluetooth LE scans through the adapter's startLeScan callback and keeps the devices that
 * pass a filter chosen for each scan. scanLeDevice records the scan type, clears the shared device
 * store and can post a timed stop. onLeScan checks each advertisement against that type, adds
 * matches to the store and reports each to the ScannerCallback. stopScan ends the active scan,
 * cancels any pending timeout and hands the store to onScanFinished. The mScanning flag makes a
 * start request a no-op while a scan is running.
 */
package galvoRix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BluetoothLeScanner implements BluetoothAdapter.LeScanCallback {
    private static final String TAG = BluetoothLeScanner.class.getName();

    private final ScannerCallback mScanInterface;
    private final BluetoothUtils mBluetoothUtils;
    private BluetoothLeDeviceStore mDeviceStore;
    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that constructs the
     * scanner; that thread must have one, and the timed stopScan runs on it.
     */
    private final Handler mHandler = new Handler();
    private boolean mScanning;
    private Context appContext;

    /**
     * Read by onLeScan for every result; scanLeDevice sets it before the adapter starts, which
     * matters because a switch on a null enum throws.
     */
    private ScanType mScanType;

    public BluetoothLeScanner(final ScannerCallback callback, final BluetoothUtils bluetoothUtils, Context context) {
        mScanInterface = callback;
        mBluetoothUtils = bluetoothUtils;
        mDeviceStore = new BluetoothLeDeviceStore();
        appContext = context;
    }

    public ScanType getScanType() {
        return mScanType;
    }

    public void setScanType(ScanType mScanType) {
        this.mScanType = mScanType;
    }

    public BluetoothLeDeviceStore getDeviceStore() {
        return mDeviceStore;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void stopScan() {
        // Returns early when no scan is active, so repeated calls do not stop the adapter again or
        // call onScanFinished a second time.
        if (!mScanning) {
            return;
        }
        MyBugfender.Log.d(TAG, "~ Stopping Scan");
        mScanning = false;
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothUtils.getBluetoothAdapter().stopLeScan(BluetoothLeScanner.this);
        mScanInterface.onScanFinished(BluetoothLeScanner.this, mDeviceStore);
    }

    public void scanLeDevice(final int timeoutMillis, final boolean enable, ScanType scanType) {
        if (enable) {
            // A start request during an active scan is ignored, keeping the earlier scan type,
            // timeout and store contents.
            if (mScanning) {
                return;
            }
            mScanType=scanType;
            // Cleared at each start so the store holds only devices from this scan; anyone holding
            // the store from getDeviceStore sees it emptied.
            mDeviceStore.clear();
            MyBugfender.Log.d(TAG, "~ Starting Scan");

            // A timeout of 0 or less scans until stopped. The posted stop is removed when the scan
            // stops, so it only ends the scan it was posted for.
            if (timeoutMillis > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                }, timeoutMillis);
            }
            mScanning = true;
            mBluetoothUtils.getBluetoothAdapter().startLeScan(BluetoothLeScanner.this);

        } else {
            stopScan();
        }
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        final String deviceName = SmartDevice.getDeviceName(device, scanRecord);
        boolean isEligibleDevice = false;

        // Names that are null, empty or contain "FFA" bypass the type filter and are kept whenever
        // SmartDevice.isValid accepts them, whatever the scan type.
        if (deviceName != null && deviceName.length() != 0 && !deviceName.contains("FFA")) {
            switch (mScanType) {
                case All:
                    isEligibleDevice = true;
                    break;
                case SmartDevices:
                    isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                    break;
                // Gives the same result as SmartDevices.
                case NewDevices:
                    if (SmartDevice.isValid(device, scanRecord)) {
                        isEligibleDevice = true;
                    }
                    break;
                case WhitelistDevices:
                    // Kept only if the MAC address is in the white list table and the device is
                    // valid; in this mode every result runs a database query.
                    if (new SqLiteWhiteListDeviceModel().load(appContext, " MacAddress = ? ", new String[]{device.getAddress()}).size() != 0) {
                        isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                    }
                    break;
                case DfuDevices:
                    // Compares the first three characters of the name with Utils.dfuDeviceName,
                    // ignoring case; shorter names are rejected.
                    if (deviceName.length() >= 3 && Utils.dfuDeviceName.equalsIgnoreCase(deviceName.substring(0, 3))) {
                        isEligibleDevice = true;
                    }
                    break;
                case SmartTagInstallation:
                    // The three installation modes share this unassigned-device lookup, which
                    // excludes type ids 4 and 27. Each mode then requires one of its two name
                    // fragments before the validity check.
                    if (new SqLiteUnassignedDeviceModel().load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() != 0) {
                        if (deviceName != null && (deviceName.indexOf("SBC-ST") > -1 || deviceName.indexOf("SBB-ST") > -1)) {
                            isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                        }
                    }
                    break;
                case SmartBeaconInstallation:
                    if (new SqLiteUnassignedDeviceModel().load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() != 0) {
                        if (deviceName != null && (deviceName.indexOf("SBC-SB") > -1 || deviceName.indexOf("SBB-SB") > -1)) {
                            isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                        }
                    }
                    break;
                case SmartVisionInstallation:
                    if (new SqLiteUnassignedDeviceModel().load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() != 0) {
                        if (deviceName != null && (deviceName.indexOf("SBC-SV") > -1 || deviceName.indexOf("SBB-SV") > -1)) {
                            isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                        }
                    }
                    break;
                case SmartHubInstallation:
                    // This mode takes the opposite rows: the unassigned row must have type id 4 or
                    // 27, and no name fragment is required.
                    if (new SqLiteUnassignedDeviceModel().load(appContext, " MacAddress = ? AND (SmartDeviceTypeId = ? OR SmartDeviceTypeId = ?)", new String[]{device.getAddress(),"4","27"}).size() != 0) {
                        isEligibleDevice = SmartDevice.isValid(device, scanRecord);
                    }
                    break;
                // Any other scan type leaves the device rejected.
                default:
            }
        } else {
            isEligibleDevice = SmartDevice.isValid(device, scanRecord);
        }

        // Each eligible advertisement is stamped with the current time, added to the store and
        // reported to onDeviceFound, including repeat advertisements from the same device.
        if (isEligibleDevice) {
            final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
            mDeviceStore.addDevice(deviceLe);
            mScanInterface.onDeviceFound(BluetoothLeScanner.this, mDeviceStore, deviceLe);
        }
    }
}
