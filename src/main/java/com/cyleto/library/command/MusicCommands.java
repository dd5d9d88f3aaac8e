/*
 * Builds music playback frames and passes each, with a speaker id, to the data channel stored by
 * attach, which must run before any send. The frames cover work modes 0 to 2, a track range, a
 * track to play, repeat and rhythm settings, key values 1, 4 and 5, and a mode info query. Every
 * overload without an id sends to speaker 0. Numbers are packed high byte first, two bytes per
 * number.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.ByteUtils;
import com.cyleto.library.util.CommandBuilder;

public class MusicCommands implements MusicApi {

    private DataCallback transport;

    public void setWorkMode0() {
        setWorkMode0(0);
    }

    public void setWorkMode0(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_WORK_MODE.ordinal(), 0), id);
    }

    public void setMusicList(int musicBegin, int musicEnd) {
        setMusicList(musicBegin, musicEnd, 0);
    }

    public void setMusicList(int musicBegin, int musicEnd, int id) {
        // An end equal to begin is allowed and sends a one-track range. Only a smaller end throws,
        // and it does so before anything is sent.
        if (musicEnd < musicBegin) {
            // RuntimeException is unchecked, so callers are not forced to handle an inverted
            // range.
            throw new RuntimeException("the end number less than start number");
        }
        byte[] list = new byte[4];
        // Example: begin 1 and end 300 give bytes 00 01 01 2C; numbers above 65535 lose their
        // upper bits.
        list[1] = (byte) (musicBegin % 256);
        list[0] = (byte) ((musicBegin >> 8) % 256);
        list[3] = (byte) (musicEnd % 256);
        list[2] = (byte) ((musicEnd >> 8) % 256);
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MUSIC_LIST.ordinal(), list), id);
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }

    /**
     * 设置节奏状态
     *
     * @param on 节奏状态
     */
    public void setRhythmStatus(boolean on) {
        setRhythmStatus(on, 0);
    }

    /**
     * 设置节奏状态
     *
     * @param on 节奏状态
     * @param id 音箱编号
     */
    public void setRhythmStatus(boolean on, int id) {
        if (on) {
            transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_RHYTHM_STATUS.ordinal(), 1), id);
        } else {
            transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_RHYTHM_STATUS.ordinal(), 0), id);
        }

    }

    public void sendKey1() {
        sendKey1(0);
    }

    public void sendKey1(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte) 1)), id);
    }

    public void playMusicId(int musicID, int id) {
        byte[] data = new byte[2];
        // Track 258 is sent as 0x01 0x02, high byte first.
        data[1] = (byte) (musicID % 256);
        data[0] = (byte) ((musicID >> 8) % 256);
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_PLAY_MUSICID.ordinal(), data), id);
    }

    public void sendKey4() {
        sendKey4(0);
    }

    public void sendKey4(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte) 4)), id);
    }

    public void setRepeatMode(int mode, int id) {
        // The repeat mode integer goes to build unchanged, with no range check here.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_REP_MODE.ordinal(), mode), id);
    }

    public void sendKey5() {
        sendKey5(0);
    }

    public void sendKey5(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte) 5)), id);
    }

    public void setWorkMode2() {
        setWorkMode2(0);
    }

    public void setWorkMode2(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_WORK_MODE.ordinal(), 2), id);
    }

    public void setWorkMode1() {
        setWorkMode1(0);
    }

    public void setWorkMode1(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_WORK_MODE.ordinal(), 1), id);
    }

    public void getModeInfo() {
        getModeInfo(0);
    }

    public void playMusicId(int musicID) {
        playMusicId(musicID, 0);
    }

    public void setRepeatMode(int mode) {
        setRepeatMode(mode, 0);
    }

    public void getModeInfo(int id) {
        // This query passes an explicit null payload, where the queries in other modules call
        // build with only the command byte.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.APP_GET_MODE_INFO.ordinal(), null), id);
    }
}
