package galvoRix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.bugfender.MyBugfender;

/**
 * Bluetooth state of the device: whether it has Bluetooth LE, whether Bluetooth is on, and the
 * system prompt to turn it on.
 */
public class BluetoothUtils {
    private static final String TAG = BluetoothUtils.class.getName();
    private static final int REQUEST_ENABLE_BLUETOOTH = 3001;

    private final Activity mActivity;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothUtils(Activity activity) {
        mActivity = activity;
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    public boolean isBluetoothLeSupported() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Shows the system prompt to turn Bluetooth on when the device has it and it is off.
     */
    public void askUserToEnableBluetoothIfNeeded(Activity activity) {
        if (mBluetoothAdapter != null && isBluetoothLeSupported() && !isBluetoothOn()) {
            MyBugfender.Log.d(TAG, "asking to enable Bluetooth");
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }
}
