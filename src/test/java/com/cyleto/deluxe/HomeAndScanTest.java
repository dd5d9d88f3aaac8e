package com.cyleto.deluxe;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.cyleto.library.protocol.Protocol.Command.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.deluxe.activity.*;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.library.core.ReplyCallback;
import com.cyleto.library.protocol.Protocol.Command;
import com.cyleto.speaker.Speaker;
import com.cyleto.speaker.SpeakerGatt;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: welcome, home, scan and connect, the device session. */
public class HomeAndScanTest extends AppRun {

    @Test
    public void welcomeAsksForPermissionsAndOpensHomeOnceGranted() throws Exception {
        // Denied: a dialog; its cancel closes the page.
        WelcomeActivity page = open(WelcomeActivity.class);
        // The dialog's negative button finishes the welcome page.
        denied(page).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(page.isFinishing());

        // Its other button opens the settings; granted there, the page goes on once back.
        page = open(WelcomeActivity.class);
        AlertDialog dialog = denied(page);
        // Dropping earlier starts leaves the queue to what the positive button and the later
        // result start, so next(page) reads MainActivity.
        shadowOf(page).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        // Permissions are granted before the result comes back, as if the user had allowed them in
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION);
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // A real 1.5 s pause, past the welcome page's one-second timer, before the looper runs.
        Thread.sleep(1500);
        idle();
        assertEquals(MainActivity.class.getName(), next(page));
        assertTrue(page.isFinishing());
    }

    private AlertDialog denied(WelcomeActivity page) {
        // The welcome page's start is opened as the permission page and answered with empty
        // arrays, so no permission comes back granted.
        open(PermissionActivity.class, shadowOf(page).getNextStartedActivity()).onRequestPermissionsResult(1, new String[0], new int[0]);
        // Half a second is let pass so the denial dialog shows.
        later(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void homeButtonsOpenTheirPagesWithoutMediumOnlyToast() {
        // With Bluetooth off, home's first start must be the system request to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity home = open(MainActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
        click(home, R.id.usb_btn);
        // No speaker has reported a medium, so the device state has USB and SD offline and the
        // buttons only toast.
        assertEquals(home.getString(R.string.usb_not_inserted), ShadowToast.getTextOfLatestToast());
        click(home, R.id.sdcard_btn);
        assertEquals(home.getString(R.string.sd_not_inserted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Media are set online directly in the app's state, with no speaker involved.
        AppContent.getInstance().deviceState.setUsbOnline(true);
        AppContent.getInstance().deviceState.setSdCardOnline(true);
        int[] buttons = {R.id.searchbt_btn, R.id.native_btn, R.id.aux_btn, R.id.usb_btn, R.id.sdcard_btn, R.id.radio_btn};
        Class<?>[] pages = {ScanBTActivity.class, NativeMusicActivity.class, AuxActivity.class,
                USBplayMusicListActivity.class, SDCardplayMusicListActivity.class, RadioActivity.class};
        // Buttons and pages pair by index; next(home) takes one started page per click.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            assertEquals(pages[i].getName(), next(home));
        }
    }

    @Test
    public void scanListsNamedRcSpeakersConnectsAndDisconnects() {
        ScanBTActivity scan = open(ScanBTActivity.class);
        BluetoothDevice party = SpeakerGatt.putInRange(speaker, "Party speaker");
        // In range and named, but heard below only with 31 zero bytes, so it carries no marker.
        BluetoothDevice phone = SpeakerGatt.putInRange(new Speaker(), "Phone");
        // A scan stopped at its spinner takes its end with it: the next scan gets its full 10 s.
        click(scan, R.id.searchbt_btn);
        // The search is started, then stopped at its spinner; 5 s pass, a new search starts, and 6
        // s later (11 s after the first) the spinner still shows, so the first scan's end no
        // longer applies.
        click(scan, R.id.scanningbtn);
        later(5_000);
        click(scan, R.id.searchbt_btn);
        later(6_000);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scanningbtn).getVisibility());
        click(scan, R.id.searchbt_btn);
        // Of the marked named speaker, the marked unnamed one and the unmarked phone, only the
        // first may make a row.
        SpeakerGatt.advertise(party);
        SpeakerGatt.advertise(SpeakerGatt.putInRange(new Speaker(), null));
        heard(phone, new byte[31]);
        idle();
        RecyclerView list = scan.findViewById(R.id.scan_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row connects and shows the name and stores the address under BLEAddress.
        tapRow(list, 0);
        TextView name = scan.findViewById(R.id.connectdevice);
        assertEquals("Party speaker", name.getText().toString());
        assertEquals(party.getAddress(), AppContent.getInstance().getValue("BLEAddress"));

        // Confirming the disconnect dialog must clear the name and the connection and USB flags
        // and show the failure tip.
        click(scan, R.id.connectdevice);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", name.getText().toString());
        assertFalse(AppContent.getInstance().deviceState.isConnected() || AppContent.getInstance().deviceState.isUsbOnline());
        assertEquals(scan.getString(R.string.connfail_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentSpeakerTimesOutAndTapWhileConnectedAsksFirst() {
        ScanBTActivity scan = open(ScanBTActivity.class);
        // This device is never put in range through SpeakerGatt, so nothing answers its connect.
        BluetoothDevice far = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:FF");
        shadowOf(far).setName("Far speaker");
        click(scan, R.id.searchbt_btn);
        // Heard with the marker first, it takes row 0 and Party speaker row 1.
        heard(far, Speaker.SCAN_RECORD);
        SpeakerGatt.advertise(SpeakerGatt.putInRange(speaker, "Party speaker"));
        RecyclerView list = scan.findViewById(R.id.scan_list);
        tapRow(list, 0);
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancelled, an attempt takes its timeout with it: the next attempt gets its full 10 s.
        later(5_000);
        // Cancelled at 5 s and tapped again: still showing 6 s later, then gone 4 s after that, at
        // 10 s into the second attempt.
        connecting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tapRow(list, 0);
        later(6_000);
        assertTrue(connecting.isShowing());
        later(4_000);
        assertFalse(connecting.isShowing() || AppContent.getInstance().deviceState.isConnected());
        assertEquals(scan.getString(R.string.connfail_tips), ShadowToast.getTextOfLatestToast());
        // Row 1 is Party speaker, which SpeakerGatt answers, so the connection holds.
        tapRow(list, 1);
        assertTrue(AppContent.getInstance().deviceState.isConnected());

        Speaker other = new Speaker();
        BluetoothDevice second = SpeakerGatt.putInRange(other, "Second speaker");
        click(scan, R.id.searchbt_btn);
        SpeakerGatt.advertise(second);
        // The new search puts the second speaker at row 0; tapping it while connected asks first,
        // and confirming drops the first link and talks to the second speaker.
        tapRow(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(speaker.link);
        assertEquals("Second speaker", ((TextView) scan.findViewById(R.id.connectdevice)).getText().toString());
        assertEquals(second.getAddress(), AppContent.getInstance().getValue("BLEAddress"));
        assertTrue(other.frames.size() > 0);
    }

    /**
     * Hands a raw advertisement at RSSI -70 to each registered LE scan callback, as if the radio
     * had heard it.
     */
    private static void heard(BluetoothDevice device, byte[] advertisement) {
        for (BluetoothAdapter.LeScanCallback scanning : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scanning.onLeScan(device, -70, advertisement);
        }
    }

    @Test
    public void connectAsksForStateAndReportedModeOpensItsPage() {
        // Work mode 3, volume 21 and an SD card pulled out make the speaker report USB 1 and SD 0
        // in its mode info.
        speaker.workMode = 3;
        speaker.settings.put(BT_VOLUME, 21);
        speaker.setSdSongs();
        MainActivity home = open(MainActivity.class);
        ScanBTActivity scan = connect();
        // Each of these queries must have been sent on connect.
        for (Command asked : new Command[]{BT_DEVICE_STATUS, BT_WORK_MODE, BT_VOLUME, APP_GET_MODE_INFO, BT_EQ_MODE, BT_REP_MODE, BT_SUB_CFG}) {
            assertTrue(asked.name(), sent(asked));
        }
        // A version report is taken without harm.
        new ReplyCallback(scan).onData(new byte[]{(byte) BT_SOFTWARE_VER.ordinal(), 0, 1, 3}, 0);
        idle();
        MusicPlayerState state = AppContent.getInstance().deviceState;
        assertEquals(21, state.getVolume());
        assertTrue(state.isUsbOnline());
        assertFalse(state.isSdCardOnline());
        // Reported mode 3 finishes the scan page and makes home start RadioActivity.
        assertTrue(scan.isFinishing());
        assertEquals(RadioActivity.class.getName(), next(home));
    }
}
