/*
 * Builds lamp frames for lamp status and scene mode and passes each, with a speaker id, to the
 * data channel stored by attach. Only setSceneMode has an overload that defaults the id to 0.
 */
package com.cyleto.library.command;

import com.cyleto.library.callback.DataCallback;
import com.cyleto.library.protocol.Protocol;
import com.cyleto.library.util.CommandBuilder;

public class LampCommands extends BaseCommands implements LampApi {
    private DataCallback transport;


    public void getLampStatus(int id) {
        // The status query carries no payload; setLampStatus adds the status value.
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_LAMP_STATUS.ordinal()),id);
    }

    public void setLampStatus(int status, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_LAMP_STATUS.ordinal(), status),id);
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }

    public void setSceneMode(int mode) {
        setSceneMode(mode, 0);
    }

    public void setSceneMode(int mode, int id) {
        transport.onData(CommandBuilder.build((byte) Protocol.Command.BT_SCENE_MODE.ordinal(), mode), id);
    }
}
