/*
 * Accepts byte payloads, plain or named, each paired with an integer code.
 */
package com.cyleto.library.callback;

public interface DataCallback {
    void onData(byte[] data, int code);

    void onNamedData(String name, byte[] data, int code);
}
