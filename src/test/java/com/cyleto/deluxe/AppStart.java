package com.cyleto.deluxe;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.deluxe.activity.WelcomeActivity;
import com.cyleto.deluxe.service.BluetoothServiceCyleto;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.speaker.Speaker;
import com.cyleto.speaker.SpeakerGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, doing only the host's part: grants the permissions,
 * turns Bluetooth on with BLE, creates the two services as Android would, puts the stand-in
 * speaker in range, starts the launcher page, runs the looper past its one-second timer, starts
 * each page the app asks for, and prints the page showing with its texts.
 * Run: mvn -B test -Dtest=AppStart (left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeakerGatt.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildService(BluetoothServiceCyleto.class).create();
        Robolectric.buildService(MusicServic.class).create();
        SpeakerGatt.putInRange(new Speaker(), "Cyleto Speaker");

        Activity page = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        print(page);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(page).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            page = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(page);
        }
    }

    private static void print(Activity page) {
        StringBuilder out = new StringBuilder("== Showing: " + page.getClass().getSimpleName()
                + (page.isFinishing() ? " (finishing)" : "") + "\n");
        texts(page.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
