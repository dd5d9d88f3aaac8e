/*
 * Checks the exact bytes each command class produces. Each class is attached to a recording
 * DataCallback, its methods are called in turn, and the recorded frames are compared with frames
 * built by frame(). The DataCallback stores each frame as text together with its code. onNamedData
 * throws, so any command that takes the named path fails the test.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol.Command;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.cyleto.library.protocol.Protocol.Command.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class CommandFramesTest {
    private final List<String> frames = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private final DataCallback recorder = new DataCallback() {
        @Override
        public void onData(byte[] data, int code) {
            // Arrays.toString is used because byte[] equals compares identity, not contents; the
            // text form lets the lists be compared by value.
            frames.add(Arrays.toString(data));
            // The code is the second argument of some calls: getMicVolume(1) records 1 and
            // setTreble(5, 2) records 2, while calls without one record 0.
            codes.add(code);
        }

        @Override
        public void onNamedData(String name, byte[] data, int code) {
            throw new AssertionError(name);
        }
    };

    /** The expected frame: the command code, then the bytes given (n first). */
    private static String frame(Command command, int... bytes) {
        // For example, frame(BT_VOLUME, 1, 20) gives [ordinal, 1, 20]. Each int is cast to byte,
        // so 0xFF is stored as -1.
        byte[] frame = new byte[1 + bytes.length];
        frame[0] = (byte) command.ordinal();
        for (int i = 0; i < bytes.length; i++) {
            frame[i + 1] = (byte) bytes[i];
        }
        return Arrays.toString(frame);
    }

    @Test
    public void volume() {
        VolumeCommands volume = new VolumeCommands();
        volume.attach(recorder);
        volume.setVolume(20);
        volume.getBass();
        volume.setTreble(5, 2);
        volume.setMicEcho(3);
        volume.getMicVolume(1);
        // Reads send a length of 0 with no value, while writes send length 1 and then the value.
        assertEquals(asList(frame(BT_VOLUME, 1, 20), frame(BT_VOLUME_BASS, 0), frame(BT_VOLUME_TREBLE, 1, 5),
                frame(BT_MIC_ECHO, 1, 3), frame(BT_MIC_VOLUME, 0)), frames);
        assertEquals(asList(0, 0, 2, 0, 1), codes);
    }

    @Test
    public void equalizer() {
        EqualizerCommands eq = new EqualizerCommands();
        eq.attach(recorder);
        eq.getEqMode();
        eq.setEqMode(3);
        eq.setCustomEq(new int[]{0, 12, 24, 300, -1, 1, 2, 3});
        // The custom frame is a length of 9, a 0xFF marker and the 8 bands. Each band keeps only
        // its low byte: 300 becomes 44 (300 − 256) and -1 becomes 0xFF, with no clamping.
        assertEquals(asList(frame(BT_EQ_MODE, 0), frame(BT_EQ_MODE, 1, 3),
                frame(BT_EQ_MODE, 9, 0xFF, 0, 12, 24, 44, 0xFF, 1, 2, 3)), frames);
    }

    @Test
    public void fmRadio() {
        FmRadioCommands fm = new FmRadioCommands();
        fm.attach(recorder);
        fm.setFrequency(87.5f);
        fm.setFrequency(101.7f);
        fm.getFrequency();
        fm.setFmMode();
        fm.sendKey11();
        fm.sendKey12();
        fm.sendKey16();
        fm.sendKey16Again();
        // Frequencies go out in hundredths of a MHz, high byte first: 87.5 becomes 8750 = 0x222E,
        // and 101.7 becomes 10170 = 0x27BA.
        assertEquals(asList(frame(BT_FM_FREQ, 2, 0x22, 0x2E), frame(BT_FM_FREQ, 2, 0x27, 0xBA), frame(BT_FM_FREQ, 0),
                frame(BT_WORK_MODE, 1, 3), frame(BT_SET_KEY_VAL, 1, 11), frame(BT_SET_KEY_VAL, 1, 12),
                frame(BT_SET_KEY_VAL, 1, 16), frame(BT_SET_KEY_VAL, 1, 16)), frames);
    }

    @Test
    public void lamp() {
        LampCommands lamp = new LampCommands();
        lamp.attach(recorder);
        lamp.getLampStatus(1);
        lamp.setLampStatus(0, 0);
        lamp.setSceneMode(3);
        assertEquals(asList(frame(BT_LAMP_STATUS, 0), frame(BT_LAMP_STATUS, 1, 0), frame(BT_SCENE_MODE, 1, 3)), frames);
        // getLampStatus(1) records code 1, while setLampStatus(0, 0) and setSceneMode record 0.
        assertEquals(asList(1, 0, 0), codes);
    }

    @Test
    public void mode() {
        ModeCommands mode = new ModeCommands();
        mode.attach(recorder);
        mode.setWorkMode4();
        mode.sendKey1();
        assertEquals(asList(frame(BT_WORK_MODE, 1, 4), frame(BT_SET_KEY_VAL, 1, 1)), frames);
    }

    @Test
    public void music() {
        MusicCommands music = new MusicCommands();
        music.attach(recorder);
        music.setWorkMode0();
        music.setWorkMode1();
        music.setWorkMode2();
        // The start and end are each sent as two bytes, high byte first: 1 becomes 0, 1 and 300 =
        // 0x012C becomes 1, 0x2C. A start equal to the end, as in (7, 7), is accepted.
        music.setMusicList(1, 300);
        music.setMusicList(7, 7);
        // The id 258 = 0x0102 goes out as 1, 2.
        music.playMusicId(258);
        music.getModeInfo();
        music.sendKey1();
        music.sendKey4();
        music.sendKey5();
        music.setRepeatMode(2);
        // The boolean is sent as a single byte, 1 for true.
        music.setRhythmStatus(true);
        assertEquals(asList(frame(BT_WORK_MODE, 1, 0), frame(BT_WORK_MODE, 1, 1), frame(BT_WORK_MODE, 1, 2),
                frame(BT_MUSIC_LIST, 4, 0, 1, 1, 0x2C), frame(BT_MUSIC_LIST, 4, 0, 7, 0, 7),
                frame(BT_PLAY_MUSICID, 2, 1, 2), frame(APP_GET_MODE_INFO, 0),
                frame(BT_SET_KEY_VAL, 1, 1), frame(BT_SET_KEY_VAL, 1, 4), frame(BT_SET_KEY_VAL, 1, 5),
                frame(BT_REP_MODE, 1, 2), frame(BT_RHYTHM_STATUS, 1, 1)), frames);
    }

    @Test(expected = RuntimeException.class)
    public void musicListEndingBeforeItsStartIsRefused() {
        MusicCommands music = new MusicCommands();
        music.attach(recorder);
        // An end of 4 before a start of 5 throws.
        music.setMusicList(5, 4);
    }
}
