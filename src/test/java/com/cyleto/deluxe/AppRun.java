package com.cyleto.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cyleto.deluxe.activity.ScanBTActivity;
import com.cyleto.deluxe.service.BluetoothServiceCyleto;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.protocol.Protocol.Command;
import com.cyleto.speaker.Speaker;
import com.cyleto.speaker.SpeakerGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app as Android runs it (BLE on, its two services created), the stand-in speaker near. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeakerGatt.class)
public abstract class AppRun {
    protected final Speaker speaker = new Speaker();
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startApp() {
        ActivityHelper.activityStack.clear(); // a new process
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        services.add(Robolectric.buildService(BluetoothServiceCyleto.class).create());
        services.add(Robolectric.buildService(MusicServic.class).create());
    }

    @After
    public void stopApp() {
        for (ActivityController<?> page : pages) page.close();
        for (ServiceController<?> service : services) service.destroy();
    }

    protected <T extends Activity> T open(Class<T> page, Intent... intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent.length > 0 ? intent[0] : null).setup();
        pages.add(controller);
        idle();
        return controller.get();
    }

    /** Connects as the user does: scan page, search, tap the speaker. */
    protected ScanBTActivity connect() {
        ScanBTActivity scan = open(ScanBTActivity.class);
        click(scan, R.id.searchbt_btn);
        SpeakerGatt.advertise(SpeakerGatt.putInRange(speaker, "Party speaker"));
        tapRow(scan.findViewById(R.id.scan_list), 0);
        return scan;
    }

    protected boolean sent(Command command, int... payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = (byte) command.ordinal();
        frame[1] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) frame[i + 2] = (byte) payload[i];
        for (byte[] f : speaker.frames) if (Arrays.equals(frame, f)) return true;
        return false;
    }

    static void idle() {
        later(20);
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    static void tapRow(RecyclerView list, int row) {
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    static String next(Activity page) {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }
}
