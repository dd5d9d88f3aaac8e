/*
 * Holds the data channel given by attach and the Context given by setContext. SdkManager.attach
 * supplies both when this module is registered.
 */
package com.cyleto.library.command;

import android.content.Context;

import com.cyleto.library.callback.DataCallback;

public class ContextCommands implements ContextApi {

    private Context context;

    private DataCallback transport;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void attach(DataCallback callback) {
        this.transport = callback;
    }
}
