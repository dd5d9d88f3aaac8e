/*
 * Feeds ReplyCallback raw reply packets and reads what it decodes from the local broadcasts it
 * posts, kept by action name. Packets are built as command ordinal, part number, payload length
 * and then the payload, with part 0 meaning a whole reply. The tests cover song names in GBK sent
 * whole, names in UTF-16LE split over three parts, FM station lists sent whole and split,
 * single-value and array tags, and the Serializable and Parcelable round trips of the model types.
 */
package com.cyleto.library.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.library.model.DevicePair;
import com.cyleto.library.model.MusicInfo;
import com.cyleto.library.model.ScancochipDevice;
import com.cyleto.library.model.SoundSettings;
import com.cyleto.library.protocol.Protocol.Command;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.cyleto.library.protocol.Protocol.Command.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyCallbackTest {
    /**
     * Latest tag per action, filled by the receiver registered in setUp.
     */
    private final Map<String, Object> tags = new HashMap<>();
    private ReplyCallback reply;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DEVICE_MUSIC_NAME", "DEVICE_MUSIC_LIST", "DEVICE_FM_LIST",
                "DEVICE_FM_CURRENT_FREQ", "DEVICE_REP_MODE", "DEVICE_FM_SEARCH", "DEVICE_LAMP_SCENE_MODE",
                "DEVICE_MUTE_STATUS", "DEVICE_MUSIC_INFO", "DEVICE_MODE_ONLINE", "DEVICE_SET_KEY_VAL",
                "DEVICE_EQ_MODE", "DEVICE_VOLUME"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                tags.put(intent.getAction(), ((DevicePair) intent.getSerializableExtra(intent.getAction())).getTag());
            }
        }, filter);
        reply = new ReplyCallback(context);
    }

    /**
     * Builds one packet and passes it straight to onData with code 0; the payload length occupies
     * a single byte.
     */
    private void receive(Command command, int part, byte[] payload) {
        byte[] packet = new byte[3 + payload.length];
        packet[0] = (byte) command.ordinal();
        packet[1] = (byte) part;
        packet[2] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        reply.onData(packet, 0);
    }

    /**
     * Lets a test write bytes as int literals such as 0xF9 without casts, and sends them as a
     * whole reply (part 0).
     */
    private void receive(Command command, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        receive(command, 0, bytes);
    }

    /**
     * Idles the main looper so that broadcasts posted by ReplyCallback are delivered before the
     * map is read.
     */
    private Object tag(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        return tags.get(action);
    }

    /** [encoding][id big-endian][text] */
    private static byte[] text(int encoding, int id, String name, Charset charset) {
        byte[] t = name.getBytes(charset);
        byte[] p = Arrays.copyOf(new byte[]{(byte) encoding, (byte) (id >> 8), (byte) id}, 3 + t.length);
        System.arraycopy(t, 0, p, 3, t.length);
        return p;
    }

    @Test
    public void textWholeInGbkAndInPartsInUtf16() {
        receive(BT_MUSIC_NAME, 0, text(0, 7, "夜曲.mp3", Charset.forName("GBK")));
        MusicInfo name = (MusicInfo) tag("DEVICE_MUSIC_NAME");
        assertEquals(7, name.getTrack());
        assertEquals("夜曲.mp3", name.getName());

        // A sequence cut off before its last part leaves nothing behind.
        receive(BT_MUSIC_LIST, 1, text(0, 5, "cut", Charset.forName("GBK")));
        // 300 songs in; the parts split the characters at odd bytes.
        byte[] p = text(1, 300, "Ünïcødé ♪ title.mp3", StandardCharsets.UTF_16LE);
        receive(BT_MUSIC_LIST, 1, Arrays.copyOfRange(p, 0, 15));
        receive(BT_MUSIC_LIST, 2, Arrays.copyOfRange(p, 15, 30));
        // Parts 1 and 2 alone produce no tag. This also shows the abandoned "cut" sequence posted
        // nothing when the new part 1 restarted.
        assertEquals(null, tag("DEVICE_MUSIC_LIST"));
        // Only after part 3 does the name come out whole, with track 300, which proves the parts
        // were joined in order before decoding.
        receive(BT_MUSIC_LIST, 3, Arrays.copyOfRange(p, 30, p.length));
        MusicInfo song = (MusicInfo) tag("DEVICE_MUSIC_LIST");
        assertEquals(300, song.getTrack());
        assertEquals("Ünïcødé ♪ title.mp3", song.getName());
    }

    @Test
    public void pairSerializesAndScanDeviceParcels() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // writeObject throws NotSerializableException if any field of the pair cannot be
        // serialized, so the test passes by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new DevicePair(new MusicInfo(), device));

        ScancochipDevice found = new ScancochipDevice();
        found.setDevice(device);
        found.setRawData(new byte[]{1, 2});
        Parcel parcel = Parcel.obtain();
        found.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ScancochipDevice copy = ScancochipDevice.CREATOR.createFromParcel(parcel);
        // The parcelled copy equals the original and keeps its raw bytes, while a blank
        // ScancochipDevice compares unequal.
        assertEquals(found, copy);
        assertArrayEquals(new byte[]{1, 2}, copy.getRawData());
        assertNotEquals(found, new ScancochipDevice());
    }

    @Test
    public void fmListWholeAndSplitOverPackets() {
        // count big-endian, then hundredths of MHz little-endian; the tag holds tenths
        receive(BT_FM_LIST, 0x00, 0x01, 0x2E, 0x22);
        assertArrayEquals(new Float[]{875f}, ((SoundSettings) tag("DEVICE_FM_LIST")).getBands());

        // Cleared so that a null result below cannot come from the earlier whole-list tag still
        // sitting in the map.
        tags.clear();
        // Count 3, then 8750; part 2 adds 0x24AE = 9390 and part 3 adds 0x285A = 10330, giving
        // 875, 939 and 1033 tenths.
        receive(BT_FM_LIST, 1, new byte[]{0x00, 0x03, 0x2E, 0x22});
        receive(BT_FM_LIST, 2, new byte[]{(byte) 0xAE, 0x24});
        assertEquals(null, tag("DEVICE_FM_LIST"));
        receive(BT_FM_LIST, 3, new byte[]{0x5A, 0x28});
        assertArrayEquals(new Float[]{875f, 939f, 1033f}, ((SoundSettings) tag("DEVICE_FM_LIST")).getBands());
    }

    @Test
    public void singleValueTags() {
        // Unlike the list entries, the current frequency is big-endian: 0x03F9 = 1017 tenths,
        // which is 101.7 MHz.
        receive(BT_FM_FREQ, 0x03, 0xF9);
        receive(BT_REP_MODE, 2);
        receive(BT_FM_SEEK_STATUS, 1);
        receive(BT_SCENE_MODE, 3);
        // A mute byte of 1 is posted as Boolean true.
        receive(BT_MUTE_STATUS, 1);
        assertEquals(1017f, tag("DEVICE_FM_CURRENT_FREQ"));
        assertEquals(2, tag("DEVICE_REP_MODE"));
        assertEquals(1, tag("DEVICE_FM_SEARCH"));
        assertEquals(3, tag("DEVICE_LAMP_SCENE_MODE"));
        assertEquals(true, tag("DEVICE_MUTE_STATUS"));
    }

    @Test
    public void arrayTags() {
        // The music info arrives as four big-endian pairs: 0x012C = 300, 0x0190 = 400, 0x001E = 30
        // and 0x00D7 = 215.
        receive(BT_MUSIC_INFO, 0x01, 0x2C, 0x01, 0x90, 0x00, 0x1E, 0x00, 0xD7);
        receive(APP_GET_MODE_INFO, 1, 0);
        receive(BT_SET_KEY_VAL, 0x81);
        // The EQ reply is passed through as nine ints: mode 255 followed by eight band values,
        // unchanged.
        receive(BT_EQ_MODE, 255, 0, 3, 6, 9, 12, 15, 18, 24);
        receive(BT_VOLUME, 20);
        assertArrayEquals(new int[]{300, 400, 30, 215}, (int[]) tag("DEVICE_MUSIC_INFO"));
        assertArrayEquals(new int[]{1, 0}, (int[]) tag("DEVICE_MODE_ONLINE"));
        assertArrayEquals(new int[]{0x81}, (int[]) tag("DEVICE_SET_KEY_VAL"));
        assertArrayEquals(new int[]{255, 0, 3, 6, 9, 12, 15, 18, 24}, (int[]) tag("DEVICE_EQ_MODE"));
        assertArrayEquals(new int[]{20}, (int[]) tag("DEVICE_VOLUME"));
        // Exactly five tags means each packet posted one broadcast, and none landed under any
        // other registered action.
        assertEquals(5, tags.size());
    }
}
