/*
 * Builds equalizer frames under the BT_EQ_MODE command and passes each one, with a speaker id, to
 * the data channel set by attach, so attach must run first. Overloads without an id use speaker 0.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.CommandBuilder;

public class EqualizerCommands implements EqualizerApi {

    private DataCallback transport;

    private byte[] toByteArray(int[] arr) {
        byte[] array = new byte[arr.length];
        for (int i = 0; i < array.length; i++) {
            // Only the low eight bits of each value survive, so 300 becomes 44 and -1 becomes
            // 0xFF.
            array[i] = (byte) arr[i];
        }
        return array;
    }

    public void getEqMode() {
        getEqMode(0);
    }

    public void getEqMode(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_EQ_MODE.ordinal()), id);
    }

    public void setEqMode(int mode, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_EQ_MODE.ordinal(), mode), id);
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }

    public void setCustomEq(int[] eq) {
        setCustomEq(eq, 0);
    }

    public void setCustomEq(int[] eq, int id) {
        byte[] array = toByteArray(eq);
        // A custom curve is sent as mode byte 0xFF followed by one byte per band.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_EQ_MODE.ordinal(), (byte) 0xFF, array), id);
    }

    public void setEqMode(int mode) {
        setEqMode(mode, 0);
    }
}
