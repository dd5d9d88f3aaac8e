/*
 * Sends work mode 4 under BT_WORK_MODE and key value 1 under BT_SET_KEY_VAL through the data
 * channel stored by attach. Overloads without an id target speaker 0.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.ByteUtils;
import com.cyleto.library.util.CommandBuilder;

public class ModeCommands implements ModeApi {



    private DataCallback transport;

    public void setWorkMode4() {
        setWorkMode4(0);
    }

    public void setWorkMode4(int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_WORK_MODE.ordinal(), 4), id);
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }

    public void sendKey1() {
        sendKey1(0);
    }

    public void sendKey1(int id) {
        // MusicCommands.sendKey1 builds this same frame, so either module can send it.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SET_KEY_VAL.ordinal(), ByteUtils.toBytes((byte)1)), id);
    }
}
