package com.cyleto.library.util;

/**
 * Builds the frames sent to the speaker: [cmd][n][n payload bytes].
 */
public class CommandBuilder {

    public static byte[] build(byte cmd) {
        return build(cmd, (byte[]) null);
    }

    /**
     * The value goes out as one byte, so only its low 8 bits are kept.
     */
    public static byte[] build(byte cmd, int value) {
        return build(cmd, new byte[]{(byte) value});
    }

    /**
     * A null payload gives the same frame as no payload.
     */
    public static byte[] build(byte cmd, byte[] data) {
        int n = data == null ? 0 : data.length;
        byte[] frame = new byte[2 + n];
        frame[0] = cmd;
        frame[1] = (byte) n;
        if (n > 0) {
            System.arraycopy(data, 0, frame, 2, n);
        }
        return frame;
    }

    /**
     * The payload is the byte b followed by data.
     */
    public static byte[] build(byte cmd, byte b, byte[] data) {
        byte[] payload = new byte[1 + data.length];
        payload[0] = b;
        System.arraycopy(data, 0, payload, 1, data.length);
        return build(cmd, payload);
    }
}
