/*
 * Home screen that sends taps on its source buttons (Bluetooth search, local music, AUX, USB, SD
 * card, radio) to the matching page and keeps the shared device state in step. Before a source
 * page opens, the AUX, USB, SD and radio branches stop MusicServic playback, and every branch
 * except Bluetooth search marks AppContent's deviceState as being in a mode page. USB and SD first
 * check that the medium is online. onStart requires a Bluetooth adapter and asks the user to
 * enable it. An EventBus subscriber lets other code force a page switch, which finishes all
 * tracked activities first.
 */
package com.cyleto.deluxe.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.deluxe.util.ActivityHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BluetoothAdapter bluetoothAdapter;
    private ImageView searchButton;
    private ImageView nativeButton;
    private ImageView auxButton;
    private ImageView usbButton;
    private ImageView sdcardButton;
    private ImageView radioButton;

    /**
     * homeButton, eqButton and lampButton are not declared in this class, so they come from
     * BaseActivity, and their taps go to menuClickListener rather than to onClick.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        searchButton = (ImageView) findViewById(R.id.searchbt_btn);
        searchButton.setOnClickListener(this);
        nativeButton = (ImageView) findViewById(R.id.native_btn);
        nativeButton.setOnClickListener(this);
        radioButton = (ImageView) findViewById(R.id.radio_btn);
        radioButton.setOnClickListener(this);
        usbButton = (ImageView) findViewById(R.id.usb_btn);
        usbButton.setOnClickListener(this);
        sdcardButton = (ImageView) findViewById(R.id.sdcard_btn);
        sdcardButton.setOnClickListener(this);
        homeButton = (ImageView) findViewById(R.id.home_menu);
        homeButton.setOnClickListener(menuClickListener);
        homeButton.setImageResource(R.mipmap.home_ch);
        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);
        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);
        auxButton = (ImageView) findViewById(R.id.aux_btn);
        auxButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null for unknown ids, and for USB or SD taps when the medium is missing, so no
        // page is started in those cases.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.searchbt_btn:
                intent = new Intent(this, ScanBTActivity.class);
                break;

            case R.id.native_btn:
                intent = new Intent(this, NativeMusicActivity.class);
                AppContent.getInstance().deviceState.setInModePage(true);
                break;

            case R.id.aux_btn:
                // The null check lets the tap work before any MusicServic instance exists; the
                // same guard is repeated in the USB, SD and radio branches.
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                intent = new Intent(this, AuxActivity.class);
                AppContent.getInstance().deviceState.setInModePage(true);
                break;

            case R.id.usb_btn:
                if (AppContent.getInstance().deviceState.isUsbOnline()) {
                    if (MusicServic.getInstance() != null) {
                        MusicServic.getInstance().stopPlayback();
                    }
                    // Marks the device as the playback source and clears local playback before the
                    // USB list opens; the SD branch sets the same two flags.
                    AppContent.getInstance().deviceState.setDevicePlayback(true);
                    AppContent.getInstance().deviceState.setLocalPlayback(false);
                    intent = new Intent(this, USBplayMusicListActivity.class);
                    AppContent.getInstance().deviceState.setInModePage(true);
                } else {
                    // Only a toast is shown and intent stays null, so the user stays on this page.
                    AppContent.getInstance().toastHelper.show(R.string.usb_not_inserted, 100);
                }
                break;

            case R.id.sdcard_btn:
                if (AppContent.getInstance().deviceState.isSdCardOnline()) {
                    if (MusicServic.getInstance() != null) {
                        MusicServic.getInstance().stopPlayback();
                    }
                    AppContent.getInstance().deviceState.setDevicePlayback(true);
                    AppContent.getInstance().deviceState.setLocalPlayback(false);
                    intent = new Intent(this, SDCardplayMusicListActivity.class);
                    AppContent.getInstance().deviceState.setInModePage(true);
                } else {
                    AppContent.getInstance().toastHelper.show(R.string.sd_not_inserted, 100);
                }
                break;

            case R.id.radio_btn:
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                intent = new Intent(this, RadioActivity.class);
                AppContent.getInstance().deviceState.setInModePage(true);
                break;
            default:
                break;
        }
        if (intent != null) {
            startPage(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isHomePage is not declared here, so it is the BaseActivity flag, and it is set before
        // the views are built.
        isHomePage = true;
        // Paired with the unregister in onDestroy, so EventBus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
        initViews();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityHelper.clearActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getDefaultAdapter() returns null on hardware without Bluetooth, and then the activity
        // finishes at once.
        if (bluetoothAdapter == null) {
            finish();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Asks the system to turn Bluetooth on when it is off, with request code 2 identifying
            // the request; this runs on every onStart while Bluetooth stays off.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        }
    }

    /**
     * EventBus hands the event to subscribers with higher priority first, so this priority-3
     * handler runs ahead of lower-priority ones on the UI thread, where starting activities is
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 3)
    public void onMessageEvent(MessageEvent event) {
        Intent intent;
        switch (event.getMessage()) {
            case "INTENT_ACTION":
                // While a mode switch is under way the request is dropped, so nothing is stopped
                // or started.
                if (AppContent.getInstance().deviceState.isModeSwitching()) return;
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                // event.getData() must hold the Class of the target activity; for the USB or SD
                // list pages the device-playback flags are set the same way onClick sets them.
                if (event.getData().equals(USBplayMusicListActivity.class) || event.getData().equals(SDCardplayMusicListActivity.class)) {
                    AppContent.getInstance().deviceState.setDevicePlayback(true);
                    AppContent.getInstance().deviceState.setLocalPlayback(false);
                }
                // Every tracked activity is finished and the list emptied before the target page
                // starts, so that page does not open with the previous pages behind it in
                // ActivityHelper's list.
                ActivityHelper.finishAll();
                ActivityHelper.clearActivities();
                intent = new Intent(this, (Class) event.getData());
                startPage(intent);
                break;
        }
    }
}
