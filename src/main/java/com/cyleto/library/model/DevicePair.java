/*
 * Pairs a Bluetooth device with an optional tag. The device field is transient, so after Java
 * serialization only the tag survives, and a non-null tag must itself be serializable.
 */
package com.cyleto.library.model;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DevicePair implements Serializable{

    private transient BluetoothDevice device;
    private Object tag;

    public DevicePair(BluetoothDevice device) {
        this.device = device;
    }

    public DevicePair(Object tag, BluetoothDevice device) {
        this.tag = tag;
        this.device = device;
    }

    public Object getTag() {
        return tag;
    }
}
