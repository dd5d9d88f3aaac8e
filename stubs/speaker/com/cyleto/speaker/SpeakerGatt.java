/*
 * Stand-in for the speaker (a device): the Robolectric BLE glue that carries the app's frames to
 * Speaker and its packets back. Used by the tests and the start (AppStart).
 */
package com.cyleto.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric glue for the speaker stand-in (register with @Config(shadows = SpeakerGatt.class)).
 * putInRange(speaker, name) gives a BluetoothDevice whose connectGatt reaches the speaker: on the
 * main looper the link comes up with service fff0 (notify fff1 with its 2902 descriptor, write
 * fff2); every frame written goes to Speaker.receive and every packet the speaker sends comes back
 * through the gatt callback's onCharacteristicChanged. advertise(device) answers running LE scans
 * with Speaker.SCAN_RECORD.
 */
@Implements(BluetoothGatt.class)
public class SpeakerGatt extends ShadowBluetoothGatt {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static int devices;

    private Speaker speaker;
    private Speaker.Link link;

    public static BluetoothDevice putInRange(final Speaker speaker, String name) {
        String address = String.format("00:11:22:33:44:%02X", ++devices % 256);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                attach(speaker, gatt);
            }
        });
        return device;
    }

    public static void advertise(BluetoothDevice device) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, Speaker.SCAN_RECORD);
        }
    }

    private static void attach(Speaker speaker, final BluetoothGatt gatt) {
        Object shadow = Shadow.extract(gatt);
        if (!(shadow instanceof SpeakerGatt)) {
            throw new IllegalStateException("register SpeakerGatt with @Config(shadows = SpeakerGatt.class)");
        }
        final SpeakerGatt speakerGatt = (SpeakerGatt) shadow;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        speakerGatt.addDiscoverableService(service);
        speakerGatt.allowCharacteristicNotification(notify);
        speakerGatt.speaker = speaker;
        speakerGatt.link = new Speaker.Link() {
            @Override
            public void send(byte[] packet) {
                notify.setValue(packet);
                speakerGatt.getGattCallback().onCharacteristicChanged(gatt, notify);
            }
        };
        // As on a phone, the link comes up after connectGatt has returned, unless closed before.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!speakerGatt.isClosed()) {
                    speakerGatt.speaker.link = speakerGatt.link;
                    gatt.connect();
                }
            }
        });
    }

    /**
     * Both writeCharacteristic forms end here. The speaker answers before the write is confirmed.
     */
    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (speaker != null && isConnected()) {
            speaker.receive(characteristic.getValue());
        }
        return super.writeIncomingCharacteristic(characteristic);
    }

    /**
     * Once the app closes this link, the speaker's packets no longer go to it.
     */
    @Implementation
    @Override
    protected void close() {
        if (speaker != null && speaker.link == link) {
            speaker.link = null;
        }
        super.close();
    }
}
