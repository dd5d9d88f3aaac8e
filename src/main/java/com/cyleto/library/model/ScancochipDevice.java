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
        // Only one int is read, and it becomes rssi.
        int[] rssis = new int[1];
        in.readIntArray(rssis);
        setRssi(rssis[0]);
        String[] spares = new String[4];
        // Of the four strings read, only the one at index 2 is kept, as spare.
        in.readStringArray(spares);
        setSpare(spares[2]);
        in.readByteArray(getRawData());
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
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

        // Equality is decided by mac alone, so mac must be set on both objects. Name, rssi and raw
        // data play no part.
        return mac.equals(that.mac);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so there are no flags to report.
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
        int[] rssis = new int[1];
        dest.readIntArray(rssis);
        setRssi(rssis[0]);
        String[] spares = new String[4];
        dest.readStringArray(spares);
        setSpare(spares[2]);
        dest.readByteArray(getRawData());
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
