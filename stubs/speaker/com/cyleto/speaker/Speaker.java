/*
 * Stand-in for the speaker (a device): plain Java state that answers each frame the app sends.
 * Used by the tests and the start (AppStart).
 */
package com.cyleto.speaker;

import com.cyleto.library.protocol.Protocol.Command;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static com.cyleto.library.protocol.Protocol.Command.*;

/**
 * Stand-in for the speaker (a device), for tests and the host start. Plain Java state that
 * answers each command frame [cmd][n][n bytes] with packets [cmd][part][n][n bytes] computed from
 * what it was sent and what the run gave it; text and FM lists longer than 16 bytes go in parts
 * (1 first, 2 middle, 3 last). SpeakerGatt carries frames and packets over Robolectric's BLE;
 * elsewhere set link and call receive yourself (e.g. over a BluetoothSocket's streams).
 *
 * API:
 *   new Speaker()              mode 0, USB stick and SD card inserted with 15 songs each, 4 stations
 *   settings                   one-byte values by command: VOLUME, VOLUME_BASS, VOLUME_TREBLE,
 *                              MIC_VOLUME, MIC_ECHO, MIC_TREBLE, MIC_BASS, REP_MODE, LAMP_STATUS,
 *                              SCENE_MODE, RHYTHM_STATUS
 *   workMode, eqMode (255 = custom), customEq[8], eqAdjustable, micAdjustable, fmFrequency
 *   (hundredths of MHz), stations (hundredths), searching, muted, playing, track (from 1),
 *   songSeconds                plain state fields, read or set them
 *   usbSongs, sdSongs          song names; empty = no medium
 *   setUsbSongs(names...), setSdSongs(names...)   put in (no names: pull out) and tell the app
 *   receive(frame)             one frame from the app; the answer goes to link
 *   frames, lastFrame()        every frame received, in order
 *   pressKey(key)              a key on the speaker: 0x81 play, 0x82 previous, 0x83 next, 0x93 stop
 *   finishSearch()             the FM search started by key 16 ends: FM_LIST, FM_SEEK_STATUS 0
 *   link                       gets every packet sent (SpeakerGatt sets it while connected)
 *   SCAN_RECORD                its advertisement, holding "rccontrol"
 */
public class Speaker {

    public interface Link {
        void send(byte[] packet);
    }

    public static final byte[] SCAN_RECORD = scanRecord();
    private static final int MAX_PAYLOAD = 16;
    private static final Charset GBK = Charset.forName("GBK");

    public final Map<Command, Integer> settings = new EnumMap<>(Command.class);
    public int workMode;
    public int eqMode;
    public int[] customEq = {12, 12, 12, 12, 12, 12, 12, 12};
    public boolean eqAdjustable = true;
    public boolean micAdjustable = true;
    public int fmFrequency = 8750;
    public final List<Integer> stations = new ArrayList<>(Arrays.asList(8750, 9390, 10170, 10430));
    public boolean searching;
    public boolean muted;
    public boolean playing;
    public int track = 1;
    public int songSeconds = 215;
    public final List<String> usbSongs = new ArrayList<>();
    public final List<String> sdSongs = new ArrayList<>();
    public final List<byte[]> frames = new ArrayList<>();
    public Link link;

    public Speaker() {
        for (Command c : new Command[]{BT_VOLUME, BT_MIC_VOLUME}) {
            settings.put(c, 16);
        }
        for (Command c : new Command[]{BT_VOLUME_BASS, BT_VOLUME_TREBLE, BT_MIC_ECHO, BT_MIC_TREBLE,
                BT_MIC_BASS, BT_REP_MODE, BT_RHYTHM_STATUS}) {
            settings.put(c, 0);
        }
        settings.put(BT_LAMP_STATUS, 1);
        settings.put(BT_SCENE_MODE, 1);
        for (int i = 1; i <= 15; i++) {
            usbSongs.add("USB song " + i + ".mp3");
            sdSongs.add("SD song " + i + ".mp3");
        }
    }

    public byte[] lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public void setUsbSongs(String... names) {
        usbSongs.clear();
        usbSongs.addAll(Arrays.asList(names));
        send(APP_GET_MODE_INFO, modeInfo());
    }

    public void setSdSongs(String... names) {
        sdSongs.clear();
        sdSongs.addAll(Arrays.asList(names));
        send(APP_GET_MODE_INFO, modeInfo());
    }

    public void pressKey(int key) {
        send(BT_SET_KEY_VAL, new byte[]{(byte) key});
    }

    public void finishSearch() {
        searching = false;
        send(BT_FM_LIST, fmList());
        send(BT_FM_SEEK_STATUS, new byte[]{0});
    }

    public void receive(byte[] frame) {
        frames.add(frame);
        Command command = Command.fromCode(frame[0] & 0xFF);
        byte[] p = Arrays.copyOfRange(frame, 2, Math.min(frame.length, 2 + (frame[1] & 0xFF)));
        if (command == null) {
            return;
        }
        if (settings.containsKey(command)) {
            if (p.length > 0) {
                settings.put(command, p[0] & 0xFF);
            }
            send(command, new byte[]{settings.get(command).byteValue()});
            return;
        }
        switch (command) {
            case BT_WORK_MODE:
                if (p.length > 0) {
                    enterMode(p[0]);
                } else {
                    send(BT_WORK_MODE, new byte[]{(byte) workMode});
                }
                break;
            case BT_EQ_MODE:
                // A setting changes the state unanswered; a query gets the mode and bands.
                if (p.length == 0) {
                    send(BT_EQ_MODE, eqPayload());
                    break;
                }
                eqMode = p[0] & 0xFF;
                for (int i = 1; i < p.length && i <= customEq.length; i++) {
                    customEq[i - 1] = p[i] & 0xFF;
                }
                break;
            case BT_SUB_CFG:
                send(BT_SUB_CFG, new byte[]{(byte) (eqAdjustable ? 1 : 0), (byte) (micAdjustable ? 1 : 0)});
                break;
            case APP_GET_MODE_INFO:
                send(APP_GET_MODE_INFO, modeInfo());
                break;
            case BT_DEVICE_STATUS:
            case BT_PLAY_STATUS:
                sendStatus();
                break;
            case BT_MUSIC_LIST:
                List<String> songs = songs();
                for (int id = word(p, 0); id <= word(p, 2) && id <= songs.size(); id++) {
                    send(BT_MUSIC_LIST, text(id, songs.get(id - 1)));
                }
                send(BT_LIST_OVER, new byte[0]);
                break;
            case BT_PLAY_MUSICID:
                if (word(p, 0) >= 1 && word(p, 0) <= songs().size()) {
                    track = word(p, 0);
                    playing = true;
                }
                sendSong();
                break;
            case BT_MUSIC_INFO:
            case BT_MUSIC_NAME:
                sendSong();
                break;
            case BT_SET_KEY_VAL:
                key(p.length > 0 ? p[0] : 0);
                break;
            case BT_FM_FREQ:
                if (p.length >= 2) {
                    fmFrequency = word(p, 0);
                }
                sendFrequency();
                break;
            case BT_FM_LIST:
                send(BT_FM_LIST, fmList());
                break;
            default:
                send(BT_ACK, new byte[]{frame[0]});
                break;
        }
    }

    private void enterMode(int mode) {
        // A medium that is not there cannot be played: the mode stays.
        if ((mode == 1 && usbSongs.isEmpty()) || (mode == 2 && sdSongs.isEmpty())) {
            mode = workMode;
        }
        if (mode != workMode && (mode == 1 || mode == 2)) {
            track = 1;
            playing = true;
        }
        workMode = mode;
        send(BT_WORK_MODE, new byte[]{(byte) workMode});
        if (workMode == 1 || workMode == 2) {
            sendSong();
        } else {
            sendStatus();
        }
    }

    private void key(int key) {
        List<String> songs = songs();
        switch (key) {
            case 4:
            case 5:
                if ((workMode == 1 || workMode == 2) && !songs.isEmpty()) {
                    track = key == 4 ? track % songs.size() + 1 : (track + songs.size() - 2) % songs.size() + 1;
                    playing = true;
                    sendSong();
                    return;
                }
                break;
            case 11:
            case 12:
                tuneToStation(key == 11);
                return;
            case 16:
                if (searching) {
                    finishSearch();
                } else {
                    searching = true;
                    send(BT_FM_SEEK_STATUS, new byte[]{1});
                }
                return;
            case 0x12:
                muted = !muted;
                send(BT_MUTE_STATUS, new byte[]{(byte) (muted ? 1 : 0)});
                break;
            case 1:
                playing = !playing;
                break;
        }
        sendStatus();
    }

    private void tuneToStation(boolean up) {
        Integer best = null;
        for (int s : stations) {
            if (up ? s > fmFrequency && (best == null || s < best) : s < fmFrequency && (best == null || s > best)) {
                best = s;
            }
        }
        if (best != null) {
            fmFrequency = best;
        }
        sendFrequency();
    }

    private List<String> songs() {
        return workMode == 2 ? sdSongs : usbSongs;
    }

    private byte[] modeInfo() {
        return new byte[]{(byte) (usbSongs.isEmpty() ? 0 : 1), (byte) (sdSongs.isEmpty() ? 0 : 1)};
    }

    private byte[] eqPayload() {
        if (eqMode != 255) {
            return new byte[]{(byte) eqMode};
        }
        byte[] p = new byte[1 + customEq.length];
        p[0] = (byte) 255;
        for (int i = 0; i < customEq.length; i++) {
            p[i + 1] = (byte) customEq[i];
        }
        return p;
    }

    /**
     * [0..1] the count big-endian, then each station's hundredths of MHz little-endian.
     */
    private byte[] fmList() {
        byte[] p = new byte[2 + 2 * stations.size()];
        p[0] = (byte) (stations.size() >> 8);
        p[1] = (byte) stations.size();
        for (int i = 0; i < stations.size(); i++) {
            p[2 + 2 * i] = (byte) (int) stations.get(i);
            p[3 + 2 * i] = (byte) (stations.get(i) >> 8);
        }
        return p;
    }

    /**
     * [encoding: 0 GBK, 1 UTF-16LE][id big-endian][text]; GBK when the text fits it.
     */
    private static byte[] text(int id, String name) {
        boolean gbk = GBK.newEncoder().canEncode(name);
        byte[] t = name.getBytes(gbk ? GBK : StandardCharsets.UTF_16LE);
        byte[] p = new byte[3 + t.length];
        p[0] = (byte) (gbk ? 0 : 1);
        p[1] = (byte) (id >> 8);
        p[2] = (byte) id;
        System.arraycopy(t, 0, p, 3, t.length);
        return p;
    }

    private void sendSong() {
        List<String> songs = songs();
        if ((workMode == 1 || workMode == 2) && !songs.isEmpty()) {
            int[] info = {track, songs.size(), 0, songSeconds};
            byte[] p = new byte[8];
            for (int i = 0; i < 4; i++) {
                p[2 * i] = (byte) (info[i] >> 8);
                p[2 * i + 1] = (byte) info[i];
            }
            send(BT_MUSIC_INFO, p);
            send(BT_MUSIC_NAME, text(track, songs.get(track - 1)));
        }
        sendStatus();
    }

    /**
     * [work mode][0 playing, 1 paused; in FM 1 muted].
     */
    private void sendStatus() {
        boolean stopped = workMode == 3 ? muted : !playing;
        send(BT_PLAY_STATUS, new byte[]{(byte) workMode, (byte) (stopped ? 1 : 0)});
    }

    private void sendFrequency() {
        int tenths = fmFrequency / 10;
        send(BT_FM_FREQ, new byte[]{(byte) (tenths >> 8), (byte) tenths});
    }

    private void send(Command command, byte[] payload) {
        if (payload.length <= MAX_PAYLOAD) {
            packet(command, 0, payload);
            return;
        }
        for (int at = 0; at < payload.length; at += MAX_PAYLOAD) {
            int end = Math.min(payload.length, at + MAX_PAYLOAD);
            packet(command, at == 0 ? 1 : end == payload.length ? 3 : 2, Arrays.copyOfRange(payload, at, end));
        }
    }

    private void packet(Command command, int part, byte[] payload) {
        byte[] packet = new byte[3 + payload.length];
        packet[0] = (byte) command.ordinal();
        packet[1] = (byte) part;
        packet[2] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 3, payload.length);
        if (link != null) {
            link.send(packet);
        }
    }

    private static int word(byte[] p, int i) {
        return p.length < i + 2 ? 0 : ((p[i] & 0xFF) << 8) + (p[i + 1] & 0xFF);
    }

    /**
     * Flags, then manufacturer data (company 0xFFFF) holding the marker, padded to 31 bytes.
     */
    private static byte[] scanRecord() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] marker = "rccontrol".getBytes(StandardCharsets.US_ASCII);
        record.write(new byte[]{2, 0x01, 0x06, (byte) (marker.length + 3), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0, 7);
        record.write(marker, 0, marker.length);
        return Arrays.copyOf(record.toByteArray(), 31);
    }
}
