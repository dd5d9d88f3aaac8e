/*
 * Describes a scanned Bluetooth device by signal strength, name, mac, a spare string and raw data,
 * and can pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order: an int array, then a string array, then a byte array. The
 * BluetoothDevice itself is not parceled, so a copy read from a Parcel has a null device but keeps
 * the mac.
 */
package com.cyleto.library.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class ScancochipDevice implements Parcelable{
    private int rssi;
    private BluetoothDevice device;
    private String spare;
    private String mac;
    private String deviceName;
    private byte[] rawData;

    public ScancochipDevice() {
    }

    protected ScancochipDevice(Parcel in) {
        // One int, rssi; then four strings: name, mac, spare and an unused slot; then the raw data.
        int[] rssis = new int[1];
        in.readIntArray(rssis);
        setRssi(rssis[0]);
        String[] strings = new String[4];
        in.readStringArray(strings);
        deviceName = strings[0];
        mac = strings[1];
        setSpare(strings[2]);
        setRawData(in.createByteArray());
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
        // The mac is taken from the device here, so a null device throws NullPointerException;
        // equality later depends on this value.
        this.mac = device.getAddress();
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScancochipDevice that = (ScancochipDevice) o;

        // Equality is decided by mac alone. Name, rssi and raw data play no part.
        return mac != null ? mac.equals(that.mac) : that.mac == null;
    }

    @Override
    public int hashCode() {
        // Hashing by mac alone keeps hashCode consistent with equals. Devices with a null mac all
        // hash to 0 and are equal to each other.
        return mac != null ? mac.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ScancochipDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", rssi=" + rssi +
                ", spare='" + spare + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[]{rssi});
        // The fourth slot is written as null so that the reader's four-element array lines up.
        dest.writeStringArray(new String[]{deviceName, mac, spare, null});
        dest.writeByteArray(rawData);
    }

    public static final Creator<ScancochipDevice> CREATOR = new Creator<ScancochipDevice>() {
        @Override
        public ScancochipDevice createFromParcel(Parcel in) {
            return new ScancochipDevice(in);
        }

        @Override
        public ScancochipDevice[] newArray(int size) {
            return new ScancochipDevice[size];
        }
    };

}
