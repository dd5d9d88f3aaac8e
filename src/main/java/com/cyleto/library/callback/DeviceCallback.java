package com.cyleto.library.callback;

import android.bluetooth.BluetoothDevice;

import com.cyleto.library.model.DeviceInfo;

/**
 * DeviceManager passes this to whichever Bluetooth service it creates.
 */
public interface DeviceCallback {
    void onDeviceInfo(DeviceInfo info);

    void onDeviceState(int state, BluetoothDevice device);
}
