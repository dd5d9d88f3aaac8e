package com.cyleto.library.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.library.BaseCallback;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.protocol.Protocol.Command;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The transports hand every packet from the speaker, [cmd][part][n][n payload bytes], to onData.
 * Each becomes a LocalBroadcastManager broadcast whose action names the command and whose extra
 * of the same name is a DevicePair of the parsed tag and the speaker. Text (MUSIC_LIST,
 * MUSIC_NAME) and FM_LIST may come in parts (1 first, 2 middle, 3 last, 0 whole); they are
 * broadcast once, with the last part.
 */
public class ReplyCallback extends BaseCallback {

    private final Context context;
    private BluetoothDevice device;

    public ReplyCallback(Context context) {
        this.context = context;
    }

    /**
     * The speaker named in the broadcasts that follow.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void onData(byte[] data, int code) {
        Command command = Command.fromCode(data[0] & 0xFF);
        if (command == null || !onCommand(command.getCode())) {
            return;
        }
        byte[] payload = Arrays.copyOfRange(data, 3, 3 + (data[2] & 0xFF));
        Object tag;
        try {
            tag = parse(command, data[1], payload);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The first and middle parts only collect; the tag comes with the last part.
        if (tag == null) {
            return;
        }
        String action = actionOf(command);
        Intent intent = new Intent(action).putExtra(action, new DevicePair(tag, device));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A packet names its own command, so the name is not needed.
     */
    @Override
    public void onNamedData(String name, byte[] data, int code) {
        onData(data, code);
    }

    private static Object parse(Command command, int part, byte[] payload) throws UnsupportedEncodingException {
        switch (command) {
            case BT_MUSIC_LIST:
            case BT_MUSIC_NAME:
                TextPacketParser text = TextPacketParser.getInstance();
                switch (part) {
                    case 1:
                        text.startPacket(payload);
                        return null;
                    case 2:
                        text.appendChunk(payload);
                        return null;
                    case 3:
                        return text.finishText(payload);
                    default:
                        return text.parseText(payload);
                }
            case BT_FM_LIST:
                FloatDataParser floats = FloatDataParser.getInstance();
                switch (part) {
                    case 1:
                        floats.parseHeaderPacket(payload);
                        return null;
                    case 2:
                        floats.appendPacket(payload);
                        return null;
                    case 3:
                        return floats.appendPacketAndBuild(payload);
                    default:
                        return floats.parsePacket(payload);
                }
            case BT_FM_FREQ:
                // Tenths of MHz: 1017.0 is 101.7 MHz.
                return (float) word(payload, 0);
            case BT_REP_MODE:
            case BT_FM_SEEK_STATUS:
            case BT_SCENE_MODE:
                return payload[0] & 0xFF;
            case BT_MUTE_STATUS:
                return payload[0] != 0;
            case BT_MUSIC_INFO:
                // musicId, total, currentTime, totalTime
                return new int[]{word(payload, 0), word(payload, 2), word(payload, 4), word(payload, 6)};
            default:
                int[] values = new int[payload.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = payload[i] & 0xFF;
                }
                return values;
        }
    }

    /**
     * Two big-endian bytes from index i.
     */
    private static int word(byte[] payload, int i) {
        return ((payload[i] & 0xFF) << 8) + (payload[i + 1] & 0xFF);
    }

    private static String actionOf(Command command) {
        switch (command) {
            case BT_FM_FREQ:
                return "DEVICE_FM_CURRENT_FREQ";
            case BT_FM_SEEK_STATUS:
                return "DEVICE_FM_SEARCH";
            case BT_SOFTWARE_VER:
                return "DEVICE_SOFTWARE_VERSION";
            case BT_DEV_VOLTAGE:
                return "DEVICE_VOLTAGE";
            case APP_GET_MODE_INFO:
                return "DEVICE_MODE_ONLINE";
            case BT_SCENE_MODE:
                return "DEVICE_LAMP_SCENE_MODE";
            case BT_CFG:
                return "DEVICE_CONFIGRATION";
            case BT_AI_ENTER:
                return "BT_AI_ENTER";
            default:
                return "DEVICE_" + command.name().replaceFirst("^BT_", "");
        }
    }
}
