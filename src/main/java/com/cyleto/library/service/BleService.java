package com.cyleto.library.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyleto.library.BaseTransport;
import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.core.ReplyCallback;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * Bluetooth Low Energy transport. Frames are written to characteristic fff2 of service fff0, one
 * at a time, each after the speaker confirmed the one before; packets arrive as notifications on
 * fff1 and go to a ReplyCallback. The DeviceCallback hears, on the main thread, 2 connecting,
 * 0 connected and ready (services found, notifications on) and 1 disconnected.
 */
public class BleService extends BaseTransport {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final ReplyCallback reply;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<byte[]> pending = new ArrayDeque<>();
    private DeviceCallback callback;
    private BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    private boolean writing;

    public BleService(Context context) {
        this.context = context;
        reply = new ReplyCallback(context);
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void connectDevice(BluetoothDevice device) {
        this.device = device;
        reply.setDevice(device);
        report(2);
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * Connects the last device again; false when there is none. The int is not used here.
     */
    public boolean connect(int mode) {
        if (device == null) {
            return false;
        }
        connectDevice(device);
        return true;
    }

    /**
     * Closes the link at once, also while it is still coming up; later callbacks of the closed
     * link are ignored.
     */
    public synchronized void disconnect() {
        BluetoothGatt closing = gatt;
        if (closing == null) {
            return;
        }
        closed();
        closing.disconnect();
        closing.close();
    }

    /**
     * Frames given while no link is ready are dropped.
     */
    @Override
    public synchronized void onData(byte[] data, int code) {
        if (writer == null) {
            return;
        }
        pending.add(data);
        writeNext();
    }

    @Override
    public void onNamedData(String name, byte[] data, int code) {
        onData(data, code);
    }

    private synchronized void writeNext() {
        while (!writing && writer != null && !pending.isEmpty()) {
            writer.setValue(pending.poll());
            writing = true;
            // A refused write is dropped. A confirmed one may arrive before this call returns.
            if (!gatt.writeCharacteristic(writer)) {
                writing = false;
            }
        }
    }

    private synchronized void closed() {
        gatt = null;
        writer = null;
        pending.clear();
        writing = false;
        report(1);
    }

    private void report(final int state) {
        final BluetoothDevice reported = device;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDeviceState(state, reported);
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closed();
                g.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE);
            if (service == null) {
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            synchronized (BleService.this) {
                writer = service.getCharacteristic(WRITE);
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            report(0);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            reply.onData(characteristic.getValue(), 0);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (BleService.this) {
                writing = false;
                writeNext();
            }
        }
    };
}
