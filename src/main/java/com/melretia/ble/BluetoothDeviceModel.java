package com.melretia.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by the scan, with the name it advertised (or a fallback name).
 */
public class BluetoothDeviceModel {

    private BluetoothDevice mBluetoothDevice;
    private String mBluetoothName;

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public String getBluetoothName() {
        return mBluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        mBluetoothName = bluetoothName;
    }
}
