package com.cyleto.deluxe.base;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyleto.deluxe.service.BluetoothServiceCyleto;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.deluxe.util.ToastHelper;

/**
 * The application: holds the shared speaker state, the toast helper and the saved settings, and
 * starts the two services.
 */
public class AppContent extends Application {
    private static AppContent instance;

    public MusicPlayerState deviceState;
    public ToastHelper toastHelper;
    private SharedPreferences preferences;

    public static AppContent getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        deviceState = new MusicPlayerState();
        toastHelper = new ToastHelper(this);
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        startService(new Intent(this, BluetoothServiceCyleto.class));
        startService(new Intent(this, MusicServic.class));
    }

    /**
     * Saves an Integer as an int (read back with getInt), anything else as its text.
     */
    public void saveValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The saved text, or null when nothing was saved under the key.
     */
    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }
}
