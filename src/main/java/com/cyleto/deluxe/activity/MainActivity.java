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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.m;

/**
 * Home screen that opens each source page. Every non-local source stops the playback service
 * before its page opens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private BluetoothAdapter bluetoothAdapter;
    private ImageView searchButton;
    private ImageView nativeButton;
    private ImageView auxButton;
    private ImageView usbButton;
    private ImageView sdcardButton;
    private ImageView radioButton;

    /**
     * Mode buttons go to onClick. The home, eq and lamp entries use the inherited
     * menuClickListener, and only this page sets the home_ch image on the home entry.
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
        homeMenuButton = (ImageView) findViewById(R.id.home_menu);
        homeMenuButton.setOnClickListener(menuClickListener);
        homeMenuButton.setImageResource(R.mipmap.home_ch);
        eqMenuButton = (ImageView) findViewById(R.id.eq_menu);
        eqMenuButton.setOnClickListener(menuClickListener);
        lampMenuButton = (ImageView) findViewById(R.id.lamp_menu);
        lampMenuButton.setOnClickListener(menuClickListener);
        auxButton = (ImageView) findViewById(R.id.aux_btn);
        auxButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays null when no page should open, as when no USB or SD medium is inserted, so the
        // check at the end skips startPage.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.searchbt_btn:
                intent = new Intent(this, ScanBTActivity.class);
                break;

            // The service keeps playing here because NativeMusicActivity drives playback through
            // it.
            case R.id.native_btn:
                intent = new Intent(this, NativeMusicActivity.class);
                AppContent.getInstance().playerState.setInModePage(true);
                break;

            case R.id.aux_btn:
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                intent = new Intent(this, AuxActivity.class);
                AppContent.getInstance().playerState.setInModePage(true);
                break;

            // Device sources stop local playback and switch the flags to device playback before
            // the page opens. Without a medium only a toast is shown.
            case R.id.usb_btn:
                if (AppContent.getInstance().playerState.isUsbInserted()) {
                    if (MusicServic.getInstance() != null) {
                        MusicServic.getInstance().stopPlayback();
                    }
                    AppContent.getInstance().playerState.setDevicePlayback(true);
                    AppContent.getInstance().playerState.setLocalPlayback(false);
                    intent = new Intent(this, USBPlayActivity.class);
                    AppContent.getInstance().playerState.setInModePage(true);
                } else {
                    AppContent.getInstance().toastHelper.show(R.string.usb_not_inserted, 100);
                }
                break;

            case R.id.sdcard_btn:
                if (AppContent.getInstance().playerState.isSdCardInserted()) {
                    if (MusicServic.getInstance() != null) {
                        MusicServic.getInstance().stopPlayback();
                    }
                    AppContent.getInstance().playerState.setDevicePlayback(true);
                    AppContent.getInstance().playerState.setLocalPlayback(false);
                    intent = new Intent(this, SDCardplayActivity.class);
                    AppContent.getInstance().playerState.setInModePage(true);
                } else {
                    AppContent.getInstance().toastHelper.show(R.string.sd_not_inserted, 100);
                }
                break;

            case R.id.radio_btn:
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                intent = new Intent(this, RadioActivity.class);
                AppContent.getInstance().playerState.setInModePage(true);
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
        isHomePage = true;
        // Paired with the matching call in onDestroy.
        org.greenrobot.eventbus.c.a().a(this);
        initViews();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.c.a().b(this);
        // Destroying the home page also empties the tracked activity list.
        ActivityHelper.clearActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page closes when the device has no Bluetooth adapter.
        if (bluetoothAdapter == null) {
            finish();
            return;
        }
        // This runs on every onStart, so the enable prompt comes back each time the page returns
        // while Bluetooth is off. The result comes back with request code 2.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        }
    }

    @m(a = ThreadMode.MAIN, c = 3)
    public void onTemperatureMessageEvent(MessageEvent event) {
        Intent intent;
        // A null action throws here, because a switch on a String dereferences it.
        switch (event.getAction()) {
            case "INTENT_ACTION":
                // Returns before anything is stopped while mode switching is blocked.
                if (AppContent.getInstance().playerState.isModeSwitchBlocked()) return;
                if (MusicServic.getInstance() != null) {
                    MusicServic.getInstance().stopPlayback();
                }
                if (event.getTargetClass().equals(USBPlayActivity.class) || event.getTargetClass().equals(SDCardplayActivity.class)) {
                    AppContent.getInstance().playerState.setDevicePlayback(true);
                    AppContent.getInstance().playerState.setLocalPlayback(false);
                }
                // Every tracked page is finished and the list is emptied before the target page
                // starts.
                ActivityHelper.finishAll();
                ActivityHelper.clearActivities();
                intent = new Intent(this, event.getTargetClass());
                startPage(intent);
                break;
        }
    }
}
