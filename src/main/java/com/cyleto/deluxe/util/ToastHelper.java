package com.cyleto.deluxe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts with the application context, from any thread (device callbacks may come from a
 * Bluetooth thread), one at a time: a new one replaces the one showing.
 */
public class ToastHelper {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    public ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(int resId, int duration) {
        show(context.getString(resId), duration, -1);
    }

    public void show(int resId, int duration, int gravity) {
        show(context.getString(resId), duration, gravity);
    }

    /**
     * A gravity of -1 keeps the default position.
     */
    public void show(final String text, final int duration, final int gravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration, gravity);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
