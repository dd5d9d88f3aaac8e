/*
 * Runs SdkManager's DeviceManager end to end against a simulated Speaker, with SpeakerGatt
 * shadowing the Bluetooth GATT layer. Connection states are collected from the DeviceCallback in
 * the order they arrive. The decoded replies are caught from local broadcasts and kept by action
 * name. The test connects, sends a batch of requests and a key, checks each reply tag and the
 * speaker's last frame, and then disconnects and reconnects.
 */
package com.cyleto.library;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.core.DeviceManager;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.model.ScancochipDevice;
import com.cyleto.speaker.Speaker;
import com.cyleto.speaker.SpeakerGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cyleto.library.protocol.Protocol.Command.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeakerGatt.class)
public class BleRoundTripTest {
    /**
     * Every state passed to onDeviceState, in arrival order, so whole sequences can be compared.
     */
    private final List<Integer> states = new ArrayList<>();
    private final Map<String, Object> tags = new HashMap<>();

    /**
     * Idles the main looper first so that any queued broadcasts are delivered, then returns the
     * latest tag for the action; a later broadcast replaces an earlier one.
     */
    private Object tag(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        return tags.get(action);
    }

    @Test
    public void connectQueryAndReplyThroughSdkManager() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DEVICE_VOLUME", "DEVICE_MODE_ONLINE", "DEVICE_WORK_MODE",
                "DEVICE_REP_MODE", "DEVICE_MUTE_STATUS"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast carries a DevicePair as an extra named after its action, and only
                // its tag is kept.
                tags.put(intent.getAction(), ((DevicePair) intent.getSerializableExtra(intent.getAction())).getTag());
            }
        }, filter);
        Speaker speaker = new Speaker();
        // The preset values (volume 21, repeat mode 2, work mode 3) are what the replies below
        // must echo, which proves the values travel from the speaker.
        speaker.settings.put(BT_VOLUME, 21);
        speaker.settings.put(BT_REP_MODE, 2);
        speaker.workMode = 3;
        speaker.setSdSongs();
        // Makes the speaker discoverable under the given name and returns the BluetoothDevice that
        // connectDevice uses.
        BluetoothDevice device = SpeakerGatt.putInRange(speaker, "Party speaker");

        SdkManager.getInstance().initialize(context, 1, new DeviceCallback() {
            @Override
            public void onDeviceInfo(ScancochipDevice info) {
            }

            @Override
            public void onDeviceState(int state, BluetoothDevice d) {
                states.add(state);
            }
        });
        DeviceManager protocol = SdkManager.getInstance().getProtocol();
        protocol.connectDevice(device);
        shadowOf(Looper.getMainLooper()).idle();
        // A successful connect reports state 2 and then state 0.
        assertEquals(asList(2, 0), states);

        protocol.requestVolume();
        protocol.requestModeInfo();
        protocol.requestRepeatMode();
        protocol.enterMusicMode();
        protocol.setKeyValue((byte) 0x12);
        assertArrayEquals(new int[]{21}, (int[]) tag("DEVICE_VOLUME"));
        assertArrayEquals(new int[]{1, 0}, (int[]) tag("DEVICE_MODE_ONLINE"));
        assertEquals(2, tag("DEVICE_REP_MODE"));
        // enterMusicMode switches the speaker from work mode 3 to 0, and the reply tag shows [0].
        assertArrayEquals(new int[]{0}, (int[]) tag("DEVICE_WORK_MODE"));
        assertEquals(true, tag("DEVICE_MUTE_STATUS"));
        assertEquals(0, speaker.workMode);
        // The key goes out as command code, length 1, then the value 0x12.
        assertArrayEquals(new byte[]{(byte) BT_SET_KEY_VAL.ordinal(), 1, 0x12}, speaker.lastFrame());

        protocol.disconnect();
        assertEquals(true, protocol.connect(0));
        shadowOf(Looper.getMainLooper()).idle();
        // After a disconnect, connect(0) returns true and adds 1, 2, 0 to the two states recorded
        // earlier.
        assertEquals(asList(2, 0, 1, 2, 0), states);
    }
}
