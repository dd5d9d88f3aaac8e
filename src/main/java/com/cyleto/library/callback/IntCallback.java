/*
 * Callback interface that hands one integer value to its listener.
 */
package com.cyleto.library.callback;

public interface IntCallback {
    void onValue(int value);
}
