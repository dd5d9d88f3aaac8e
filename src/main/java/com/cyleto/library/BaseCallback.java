/*
 * Base for speaker event callbacks. Subclasses override the empty onReady and onDeviceFound hooks,
 * and onCommand, which accepts every command code by returning true. setCallback stores a
 * DeviceCallback.
 */
package com.cyleto.library;

import android.bluetooth.BluetoothDevice;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.callback.DeviceCallback;

/**
 * 音箱返回的回调事件都抽象在该类中。
 */
public abstract class BaseCallback implements DataCallback {

    private DeviceCallback callback;

    /**
     * 就绪回调
     */
    public void onReady() {}

    /**
     * 发现新音箱回调
     * @param device 新音箱
     */
    public void onDeviceFound(BluetoothDevice device) {}

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    /**
     * 收到音箱发来的命令回调
     * @param cmdCode 命令码
     * @return 默认返回true。
     */
    public boolean onCommand(int cmdCode) {
        return true;
    }

}
