package com.cyleto.library.util;

public class ByteUtils {

    /**
     * Wraps one byte in an array, the payload of a single-byte frame.
     */
    public static byte[] toBytes(byte b) {
        return new byte[]{b};
    }
}
