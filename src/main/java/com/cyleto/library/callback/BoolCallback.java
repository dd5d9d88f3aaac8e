/*
 * Callback interface that hands one boolean result to its listener.
 */
package com.cyleto.library.callback;

public interface BoolCallback {
    void onResult(boolean b);
}
