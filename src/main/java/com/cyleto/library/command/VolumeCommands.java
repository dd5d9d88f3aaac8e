/*
 * Builds frames for seven audio settings: volume, bass and treble, plus the microphone's volume,
 * echo, treble and bass. Each setting has a getter and a setter, and each frame is passed with a
 * speaker id to the data channel stored by attach, which must run before any send. Every getter
 * sends the command alone. Every setter adds its int value unchanged, with no range check here.
 * Overloads without an id target speaker 0.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.CommandBuilder;

public class VolumeCommands implements VolumeApi {


    private DataCallback transport;

    /**
     * 获取音量
     */
    public void getVolume() {
        getVolume(0);
    }

    /**
     * 获取音量
     * @param id 音箱编号
     */
    public void getVolume(int id) {
        // The command byte is the ordinal of a Protocol.Command constant, so the order of that
        // enum decides the byte sent.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME.ordinal()), id);
    }

    /**
     * 设置音量
     * @param volume 音量值
     */
    public void setVolume(int volume) {
        setVolume(volume, 0);
    }

    /**
     * 设置音量
     * @param volume 音量值
     * @param id 音箱编号
     */
    public void setVolume(int volume, int id) {
        // Uses the same command as getVolume; the added value is what separates a set from a
        // query.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME.ordinal(), volume), id);
    }


    @Override
    public void attach(DataCallback callback) {
        // Replacing the channel redirects all later sends from this object.
        this.transport = callback;
    }

    public void getBass() {
        getBass(0);
    }
    public void getTreble() {
        getTreble(0);
    }

    public void getBass(int id) {
        // Bass and treble use their own commands, BT_VOLUME_BASS and BT_VOLUME_TREBLE, rather than
        // BT_VOLUME with a payload.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME_BASS.ordinal()), id);
    }

    public void setTreble(int treble, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME_TREBLE.ordinal(), treble), id);
    }

    public void getTreble(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME_TREBLE.ordinal()), id);
    }

    public void setBass(int bass, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_VOLUME_BASS.ordinal(), bass), id);
    }

    public void setTreble(int treble) {
        setTreble(treble, 0);
    }

    public void setBass(int bass) {
        setBass(bass, 0);
    }

    public void getMicVolume() {
        getMicVolume(0);
    }

    /**
     * The microphone settings mirror the speaker ones through the BT_MIC_ commands for volume,
     * echo, treble and bass.
     */
    public void setMicVolume(int volume, int id) {transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_VOLUME.ordinal(),volume),id);}

    public void getMicVolume(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_VOLUME.ordinal()), id);
    }

    public void setMicVolume(int volume) {
        setMicVolume(volume, 0);
    }

    public void getMicEcho() {
        getMicEcho(0);
    }

    public void setMicEcho(int echo, int id) {
        // Echo has no speaker-side counterpart among these settings.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_ECHO.ordinal(), echo), id);
    }

    public void getMicEcho(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_ECHO.ordinal()), id);
    }

    public void setMicEcho(int echo) {
        setMicEcho(echo, 0);
    }

    public void getMicTreble() {
        getMicTreble(0);
    }

    public void setMicTreble(int treble, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_TREBLE.ordinal(), treble), id);
    }

    public void getMicTreble(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_TREBLE.ordinal()), id);
    }

    public void setMicTreble(int treble) {
        setMicTreble(treble, 0);
    }

    public void getMicBass() {
        getMicBass(0);
    }

    public void setMicBass(int bass, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_BASS.ordinal(), bass), id);
    }

    public void getMicBass(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_MIC_BASS.ordinal()), id);
    }

    public void setMicBass(int bass) {
        setMicBass(bass, 0);
    }

}
