/*
 * Wraps either a BleService or a ClassicService, chosen once in the constructor from the mode
 * argument, and routes connect, connectDevice and disconnect to that service. Each request method
 * builds a packet with CommandBuilder from a Command's ordinal, plus an optional payload. It then
 * hands the packet to sender.onData along with a caller-supplied code, which the no-argument
 * overloads set to 0. Because sender is the same object as the chosen service, every request goes
 * out over whichever transport the constructor picked. The two string caches are touched only in
 * connect, where a failed BLE connect empties both.
 */
package com.cyleto.library.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.protocol.Protocol.Command;
import com.cyleto.library.util.ByteUtils;
import com.cyleto.library.util.CommandBuilder;
import com.cyleto.library.service.BleService;
import com.cyleto.library.service.ClassicService;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    /**
     * Public and set in every constructor branch to the active service, so any caller can push raw
     * packets through the same path the request methods use.
     */
    public DataCallback sender;
    private BleService bleService;
    private ClassicService classicService;
    // 0 or 1: Bluetooth Low Energy, 2: classic Bluetooth
    private int mode = 0;
    private DeviceCallback callback;
    /**
     * Emptied together with keyCache when bleService.connect reports failure; no other shown
     * method reads or writes either map.
     */
    private Map<String, String> valueCache = new HashMap<>();
    private Map<String, String> keyCache = new HashMap<>();

    public DeviceManager(Context context, int mode, DeviceCallback cb) {
        this.mode = mode;
        this.callback = cb;
        // Only 2 selects classic Bluetooth; 1 and every other value, including the default 0,
        // build a BleService.
        switch (mode) {
            case 2:
                classicService = new ClassicService(context);
                sender = classicService;
                classicService.setCallback(callback);
                break;
            case 1:
                // JELLY_BEAN_MR2 is API 18, the first Android level with Bluetooth Low Energy
                // APIs, so construction fails outright rather than leaving bleService null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    throw new RuntimeException("This phone nonsupport Bluetooth Low Energy device");
                }
                bleService = new BleService(context);
                sender = bleService;
                bleService.setCallback(callback);
                break;
            default:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    throw new RuntimeException("This phone nonsupport Bluetooth Low Energy device");
                }
                bleService = new BleService(context);
                sender = bleService;
                bleService.setCallback(callback);
                break;
        }
    }

    public void setKeyValue(byte key) {
        setKeyValue(key, 0);
    }

    public void setKeyValue(byte key, int code) {
        // The key is wrapped by ByteUtils.toBytes as the payload of BT_SET_KEY_VAL, whose command
        // byte is ordinal 25; code is passed through unchanged.
        sender.onData(CommandBuilder.build((byte) Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes(key)), code);
    }

    public void connectDevice(BluetoothDevice device) {
        if (mode == 0 || mode == 1) {
            // This mirrors the constructor's API 18 check, which already throws for BLE modes, so
            // an existing BLE instance always reaches the call below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            bleService.connectDevice(device);
        } else {
            classicService.connectDevice(device);
        }
    }

    public boolean connect() {
        return connect(0);
    }

    /**
     * The parameter shadows the field: this.mode picks the transport while the argument is
     * forwarded to the service's connect.
     */
    public boolean connect(int mode) {
        if (this.mode == 0 || this.mode == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return true;
            }
            // Only a false result from the BLE service clears the caches; the classic service's
            // result is ignored, and this method returns true on every path.
            if (!bleService.connect(mode)) {
                keyCache.clear();
                valueCache.clear();
            }
        } else {
            classicService.connect(mode);
        }
        return true;
    }

    public void disconnect() {
        if (mode == 0 || mode == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            bleService.disconnect();
        } else {
            classicService.disconnect();
        }
    }

    public void requestVoltage(int code) {
        // BT_DEV_VOLTAGE has ordinal 8, so the packet carries command byte 8 with no payload
        // argument.
        sender.onData(CommandBuilder.build((byte) Command.BT_DEV_VOLTAGE.ordinal()), code);
    }

    public void requestVoltage() {
        requestVoltage(0);
    }

    public void requestA2dpStatus(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_A2DP_STATUS.ordinal()), code);
    }

    public void requestA2dpStatus() {
        requestA2dpStatus(0);
    }

    public void requestDeviceStatus(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_DEVICE_STATUS.ordinal()), code);
    }

    public void requestDeviceStatus() {
        requestDeviceStatus(0);
    }

    public void requestWorkMode(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_WORK_MODE.ordinal()), code);
    }

    public void requestWorkMode() {
        requestWorkMode(0);
    }

    public void requestVolume(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_VOLUME.ordinal()), code);
    }

    public void requestVolume() {
        requestVolume(0);
    }

    public void requestModeInfo(int code) {
        // Unlike the query methods built from the command byte alone, this one and
        // requestSubConfig pass an explicit null payload. APP_GET_MODE_INFO is ordinal 54 and
        // BT_SUB_CFG is 66.
        sender.onData(CommandBuilder.build((byte) Command.APP_GET_MODE_INFO.ordinal(), null), code);
    }

    public void requestModeInfo() {
        requestModeInfo(0);
    }

    public void requestSubConfig(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_SUB_CFG.ordinal(), null), code);
    }

    public void requestSubConfig() {
        requestSubConfig(0);
    }

    public void requestRepeatMode(int code) {
        sender.onData(CommandBuilder.build((byte) Command.BT_REP_MODE.ordinal()), code);
    }

    public void requestRepeatMode() {
        requestRepeatMode(0);
    }

    /**
     * Sends work mode 0, as MusicCommands.setWorkMode0 does.
     */
    public void enterMusicMode(int code) {
        // Uses the same command byte as requestWorkMode (BT_WORK_MODE, ordinal 22); the only
        // difference is the int payload 0 handed to CommandBuilder.
        sender.onData(CommandBuilder.build((byte) Command.BT_WORK_MODE.ordinal(), 0), code);
    }

    public void enterMusicMode() {
        enterMusicMode(0);
    }
}
