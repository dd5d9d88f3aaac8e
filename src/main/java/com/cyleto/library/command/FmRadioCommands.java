/*
 * Builds FM radio frames and passes each, with a speaker id, to the data channel stored by attach,
 * which must run before any send. The frames cover work mode 3, setting and querying the
 * frequency, and key values 12, 11 and 16. Every overload without an id sends to speaker 0. The
 * command byte is the ordinal of a Protocol.Command constant, so reordering that enum changes what
 * is sent.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.ByteUtils;
import com.cyleto.library.util.CommandBuilder;

public class FmRadioCommands extends BaseCommands implements FmApi{
    private DataCallback transport;

    public void setFmMode() {
        setFmMode(0);
    }

    public void setFrequency(float freq) {
        setFrequency(freq, 0);
    }

    public void setFrequency(final float freq, int id) {
        // The frequency is sent in hundredths as two big-endian bytes: 87.5 gives 8750, sent as
        // 0x22 0x2E. It is rounded, since 101.7f * 100 falls just below 10170; values over 65535
        // lose their upper bits.
        int value = Math.round(freq * 100);
        byte[] data = new byte[2];
        data[1] = (byte)(value%256);
        data[0] = (byte)((value>>8)%256);
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_FM_FREQ.ordinal(), data), id);
    }

    public void setFmMode(int id) {
        // FM is selected by sending work mode 3 under BT_WORK_MODE; MusicCommands sends modes 0 to
        // 2 and ModeCommands sends mode 4.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_WORK_MODE.ordinal(), 3), id);
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }

    public void sendKey12() {
        sendKey12(0);
    }

    public void sendKey12(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte)12)), id);
    }

    public void sendKey11() {
        sendKey11(0);
    }

    public void sendKey11(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte)11)), id);
    }

    public void getFrequency() {
        getFrequency(0);
    }

    public void getFrequency(int id) {
        // Sent without a payload, unlike setFrequency, which adds the two frequency bytes under
        // the same command.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_FM_FREQ.ordinal()), id);
    }

    public void sendKey16() {
        sendKey16(0);
    }

    public void sendKey16(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte)16)), id);
    }

    public void sendKey16Again() {
        sendKey16Again(0);
    }

    public void sendKey16Again(int id) {
        // Builds the same frame as sendKey16: key value 16 under BT_SET_KEY_VAL.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte)16)), id);
    }
}
