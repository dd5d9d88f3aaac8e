/*
 * Drives the SDK end to end over a Robolectric Bluetooth socket, with Speaker standing in for the
 * device. frame reads each frame the app writes to the socket's output sink, and Speaker.receive
 * answers it. The speaker's packets go into the socket's input feeder, and the app's replies come
 * back as local broadcasts whose tags await collects. The steps must run in order: connect and
 * check the state callbacks, query the volume, fetch one song list entry, then disconnect.
 */
package com.cyleto.library.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.library.SdkManager;
import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.command.MusicCommands;
import com.cyleto.library.core.DeviceManager;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.model.MusicInfo;
import com.cyleto.library.model.ScancochipDevice;
import com.cyleto.speaker.Speaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.cyleto.library.protocol.Protocol.Command.BT_VOLUME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassicTransportTest {
    /**
     * Filled by the device callback, which may run off the test thread, hence a copy-on-write
     * list; the asserts compare its whole sequence.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * Maps each broadcast action to the DevicePair tag it carried; await removes the entry, so
     * each reply is consumed once.
     */
    private final Map<String, Object> tags = new ConcurrentHashMap<>();

    /** Runs the main looper until the reader thread's packet has been broadcast. */
    private Object await(String action) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; idling the main looper lets queued
        // broadcasts reach the receiver. On timeout remove returns null, and the caller's assert
        // fails.
        for (int i = 0; i < 500 && !tags.containsKey(action); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tags.remove(action);
    }

    /** One frame the app wrote: [cmd][n] and n bytes. */
    private static byte[] frame(DataInputStream sink) throws IOException {
        byte[] head = new byte[2];
        sink.readFully(head);
        // Blocks until the whole frame has arrived: a head of {cmd, 3} gives a 5-byte array whose
        // last three bytes are read here.
        byte[] frame = Arrays.copyOf(head, 2 + head[1]);
        sink.readFully(frame, 2, head[1]);
        return frame;
    }

    @Test
    public void modeTwoCarriesFramesAndRepliesOverTheSocket() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("DEVICE_VOLUME");
        filter.addAction("DEVICE_MUSIC_LIST");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The extra is keyed by the action name itself.
                tags.put(intent.getAction(), ((DevicePair) intent.getSerializableExtra(intent.getAction())).getTag());
            }
        }, filter);
        SdkManager.getInstance().initialize(context, 2, new DeviceCallback() {
            @Override
            public void onDeviceInfo(ScancochipDevice info) {
            }

            @Override
            public void onDeviceState(int state, BluetoothDevice device) {
                states.add(state);
            }
        });
        DeviceManager protocol = SdkManager.getInstance().getProtocol();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        protocol.connectDevice(device);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        // Same polling as await, until the callback has reported state 0.
        for (int i = 0; i < 500 && !states.contains(0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(2, 0), states);

        final OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        DataInputStream sink = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        Speaker speaker = new Speaker();
        // 9 differs from the speaker's default of 16, so the assert shows the value came from the
        // speaker.
        speaker.settings.put(BT_VOLUME, 9);
        // This runs before link is set, so the mode-info packet it triggers goes nowhere. The name
        // is 36 GBK bytes; with the 3-byte encoding and id prefix, the 39-byte payload leaves the
        // speaker as parts 1, 2 and 3 of 16, 16 and 7 bytes, which the app must join.
        speaker.setUsbSongs("一首名字很长很长的歌，比一个包长.mp3");
        speaker.link = new Speaker.Link() {
            @Override
            public void send(byte[] packet) {
                try {
                    feeder.write(packet);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };

        protocol.requestVolume();
        // receive answers synchronously through link, so the reply is already in the feeder when
        // await starts polling.
        speaker.receive(frame(sink));
        assertArrayEquals(new int[]{9}, (int[]) await("DEVICE_VOLUME"));

        SdkManager.getInstance().attach(new MusicCommands()).setMusicList(1, 1);
        speaker.receive(frame(sink));
        assertEquals("一首名字很长很长的歌，比一个包长.mp3", ((MusicInfo) await("DEVICE_MUSIC_LIST")).getName());

        // Idling the looper delivers the state change that follows disconnect.
        protocol.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2, 0, 1), states);
    }
}
