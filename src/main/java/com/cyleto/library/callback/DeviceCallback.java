/*
 * Reports a ScancochipDevice info object, and an integer state together with its BluetoothDevice.
 */
package com.cyleto.library.callback;

import android.bluetooth.BluetoothDevice;

import com.cyleto.library.model.ScancochipDevice;

public interface DeviceCallback {
    void onDeviceInfo(ScancochipDevice info);

    void onDeviceState(int state, BluetoothDevice device);
}
