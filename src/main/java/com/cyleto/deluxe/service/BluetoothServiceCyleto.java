/*
 * Runs as a bound Android service that connects the audio device to the app's shared state: one
 * BroadcastReceiver turns each device report into updates on AppContent's deviceState and EventBus
 * MessageEvents that screens subscribe to. onCreate initializes the SDK when the phone supports
 * Bluetooth LE, registers the same receiver both with LocalBroadcastManager and as a system
 * receiver, and attaches an EqualizerCommands controller. onDeviceState, the DeviceCallback hook
 * handed to the SDK, sends status queries on connect and wipes cached device state on disconnect.
 * Each report carries its payload as a DevicePair extra keyed by the action name, and the pair's
 * tag is cast to whatever type that action uses. onDestroy removes both receiver registrations,
 * and LocalBinder gives in-process clients the service instance.
 */
package com.cyleto.deluxe.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.activity.AuxActivity;
import com.cyleto.deluxe.activity.NativeMusicActivity;
import com.cyleto.deluxe.activity.RadioActivity;
import com.cyleto.deluxe.activity.SDCardplayMusicListActivity;
import com.cyleto.deluxe.activity.USBplayMusicListActivity;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.DeviceMusicInfo;
import com.cyleto.deluxe.model.FmFavorite;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.SdkManager;
import com.cyleto.library.callback.DeviceCallback;
import com.cyleto.library.command.EqualizerCommands;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.model.MusicInfo;
import com.cyleto.library.model.ScancochipDevice;
import com.cyleto.library.model.SoundSettings;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Passed to SdkManager.initialize as its DeviceCallback, so onDeviceState and onDeviceInfo run
 * when the SDK reports; parsed device data is written to AppContent's deviceState rather than kept
 * in fields here.
 */
public class BluetoothServiceCyleto extends Service implements DeviceCallback {
    /**
     * One binder instance is returned for every bind request, so all bound clients reach the same
     * service object through LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();

    private BroadcastReceiver receiver;
    public String deviceName = null;
    public float defaultFrequency = 992;
    /**
     * Assigned at the end of onCreate; onDeviceState calls getEqMode on it when a connection comes
     * up, so it has to be attached before any connect notification is handled.
     */
    private EqualizerCommands deviceController;

    /**
     * Builds a new filter on every call, so the local and system registrations in onCreate each
     * get their own IntentFilter object. An action must be listed here before its case in
     * onReceive can ever run.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_MUSIC_LIST");
        filter.addAction("DEVICE_MUSIC_NAME");
        filter.addAction("DEVICE_MUSIC_INFO");
        filter.addAction("DEVICE_PLAY_MUSICID");
        filter.addAction("DEVICE_PLAY_MUSIC_TOTAL");
        filter.addAction("DEVICE_PLAY_CUR_TIME");
        filter.addAction("DEVICE_PLAY_TOTAL_TIME");
        filter.addAction("DEVICE_REP_MODE");
        filter.addAction("DEVICE_RHYTHM_STATUS");
        filter.addAction("DEVICE_VOLUME");
        filter.addAction("DEVICE_MODE_ONLINE");
        filter.addAction("DEVICE_WORK_MODE");
        filter.addAction("DEVICE_FM_LIST");
        filter.addAction("DEVICE_FM_CURRENT_FREQ");
        filter.addAction("DEVICE_LIST_OVER");
        filter.addAction("DEVICE_FM_SEARCH");
        filter.addAction("DEVICE_SOFTWARE_VERSION");
        filter.addAction("DEVICE_EQ_MODE");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("DEVICE_VOLTAGE");
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_A2DP_STATUS");
        filter.addAction("DEVICE_SET_KEY_VAL");
        filter.addAction("DEVICE_LIST_OVER");
        filter.addAction("DEVICE_MUTE_STATUS");
        filter.addAction("BT_AI_ENTER");
        filter.addAction("DEVICE_VOLUME_BASS");
        filter.addAction("DEVICE_VOLUME_TREBLE");
        filter.addAction("DEVICE_MIC_VOLUME");
        filter.addAction("DEVICE_MIC_ECHO");
        filter.addAction("DEVICE_MIC_TREBLE");
        filter.addAction("DEVICE_MIC_BASS");
        filter.addAction("DEVICE_LAMP_SCENE_MODE");
        filter.addAction("DEVICE_SUB_CFG");
        return filter;
    }

    /**
     * Kept in a field so onDestroy unregisters from the same manager instance that was used for
     * registration.
     */
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SDK setup, and with it every callback into this service, happens only on phones that
        // report Bluetooth LE support.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            SdkManager.getInstance().initialize(this, 1, this);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "DEVICE_MUSIC_INFO":
                        // The tag is read as an int array of [musicId, musicTotal, currentTime,
                        // totalTime]; for example [5, 40, 30, 200] gives track 5 of 40 at time 30
                        // out of 200.
                        final DeviceMusicInfo deviceMusicInfo = new DeviceMusicInfo();
                        DevicePair pair_musicinfo = (DevicePair) intent.getSerializableExtra("DEVICE_MUSIC_INFO");
                        int mus[] = (int[]) pair_musicinfo.getTag();
                        deviceMusicInfo.setTotalTime(mus[3]);
                        deviceMusicInfo.setCurrentTime(mus[2]);
                        deviceMusicInfo.setMusicId(mus[0]);
                        deviceMusicInfo.setMusicTotal(mus[1]);
                        // The same info object goes to either the SD or the USB event, chosen by
                        // the mode flag that DEVICE_WORK_MODE sets for modes 1 and 2.
                        if (AppContent.getInstance().deviceState.isSdCardMode()) {
                            EventBus.getDefault().post(new MessageEvent("DEV_CURR_PLAY_SD_MUSIC", deviceMusicInfo));
                        } else {
                            EventBus.getDefault().post(new MessageEvent("DEV_CURR_PLAY_USB_MUSIC", deviceMusicInfo));
                        }
                        break;
                    case "DEVICE_MUSIC_NAME":
                        break;
                    case "DEVICE_MUSIC_LIST":
                        // Each broadcast carries one track whose MusicInfo holds a single name, so
                        // lists are built up one entry per broadcast.
                        DevicePair pair_music_list = (DevicePair) intent.getSerializableExtra("DEVICE_MUSIC_LIST");
                        MusicInfo musicInfo = (MusicInfo) pair_music_list.getTag();
                        // With the player screen open, names go through addToMusicList, which
                        // skips empty names, and are counted in batches; otherwise the name is
                        // appended straight to the list for the current mode.
                        if (AppContent.getInstance().deviceState.isDevicePlayerOpen()) {
                            addToMusicList(musicInfo.getName());
                            AppContent.getInstance().deviceState.setLoadCount(AppContent.getInstance().deviceState.getLoadCount() + 1);
                            // The count is reset to 1 rather than 0, so after a reset nine more
                            // entries trigger the next LOAD_FINISH; for example, a count of 9
                            // becomes 10, is reset to 1 and fires the event.
                            if (AppContent.getInstance().deviceState.getLoadCount() >= 10) {
                                AppContent.getInstance().deviceState.setLoadCount(1);
                                EventBus.getDefault().post(new MessageEvent("LOAD_FINISH"));
                            }
                        } else {
                            (AppContent.getInstance().deviceState.isSdCardMode() ? AppContent.getInstance().deviceState.getSdMusicList() : AppContent.getInstance().deviceState.getUsbMusicList()).add(musicInfo.getName());

                        }
                        // Posted for every entry in both branches, so subscribers refresh once per
                        // track name received.
                        EventBus.getDefault().post(new MessageEvent("UP_DEV_MUSIC_LIST"));
                        break;
                    case "DEVICE_REP_MODE":

                        DevicePair pair_rep_mode = (DevicePair) intent.getSerializableExtra("DEVICE_REP_MODE");
                        // Here the tag is a boxed Integer, not an int array as in most other
                        // actions.
                        int repeat = (int) pair_rep_mode.getTag();
                        // Repeat mode and play mode are both set to the same value in each branch;
                        // MUSICPLAYREP is posted only while the player screen is open.
                        if (AppContent.getInstance().deviceState.isDevicePlayerOpen()) {
                            AppContent.getInstance().deviceState.setRepeatMode(repeat);
                            AppContent.getInstance().deviceState.setPlayMode(repeat);
                            EventBus.getDefault().post(new MessageEvent("MUSICPLAYREP", repeat));
                        } else {
                            AppContent.getInstance().deviceState.setRepeatMode(repeat);
                            AppContent.getInstance().deviceState.setPlayMode(repeat);
                        }
                        break;
                    case "DEVICE_VOLUME":
                        DevicePair pair_volume = (DevicePair) intent.getSerializableExtra("DEVICE_VOLUME");
                        // Only the first element of the array is stored; VOLUME_LEVE is posted
                        // after the store so subscribers read the new value.
                        int[] volume_arr = (int[]) pair_volume.getTag();
                        AppContent.getInstance().deviceState.setVolume(volume_arr[0]);
                        Log.e("TAG", "onReceive: DEVICE_VOLUME  " + AppContent.getInstance().deviceState.getVolume());
                        EventBus.getDefault().post(new MessageEvent("VOLUME_LEVE"));
                        break;
                    case "DEVICE_MODE_ONLINE":
                        DevicePair pair_mode_online = (DevicePair) intent.getSerializableExtra("DEVICE_MODE_ONLINE");
                        // Index 0 reports the USB drive and index 1 the SD card; zero means absent
                        // and any other value present.
                        int mode_online[] = (int[]) pair_mode_online.getTag();
                        Log.e("TAG", "onReceive:DEVICE_MODE_ONLINE  " + Arrays.toString(mode_online));

                        // Taking a medium offline also clears its cached track list, so stale
                        // names are not shown once it returns.
                        if (mode_online[0] == 0) {
                            AppContent.getInstance().deviceState.setUsbOnline(false);
                            AppContent.getInstance().deviceState.getUsbMusicList().clear();
                            EventBus.getDefault().post(new MessageEvent("UDISK_PULLOUT"));
                        } else {
                            AppContent.getInstance().deviceState.setUsbOnline(true);
                        }
                        // SDCARD_INSERT is posted on every report that shows the card present, not
                        // only when it changes; USB presence updates the flag without posting an
                        // event.
                        if (mode_online[1] == 0) {
                            AppContent.getInstance().deviceState.setSdCardOnline(false);
                            AppContent.getInstance().deviceState.getSdMusicList().clear();
                            EventBus.getDefault().post(new MessageEvent("SDCARD_PULLOUT"));
                        } else {
                            AppContent.getInstance().deviceState.setSdCardOnline(true);
                            EventBus.getDefault().post(new MessageEvent("SDCARD_INSERT"));
                        }
                        break;
                    case "DEVICE_WORK_MODE":
                        DevicePair pair_work_mode = (DevicePair) intent.getSerializableExtra("DEVICE_WORK_MODE");
                        int workModeInfo[] = (int[]) pair_work_mode.getTag();
                        // The mode is stored before the switch so the screen opened in response
                        // already sees it in deviceState.
                        AppContent.getInstance().deviceState.workMode = workModeInfo[0];
                        Log.e("TAG", "onReceive: DEVICE_WORK_MODE  " + AppContent.getInstance().deviceState.workMode);


                        // The switching flag is only cleared when a screen change is requested
                        switch (AppContent.getInstance().deviceState.workMode) {
                            case 0:
                                // Compares the first entry of ActivityHelper's stack with the
                                // target screen, and posts INTENT_ACTION only when they differ.
                                if (!ActivityHelper.activityStack.get(0).equals(NativeMusicActivity.class)) {
                                    EventBus.getDefault().post(new MessageEvent("INTENT_ACTION", NativeMusicActivity.class));
                                    AppContent.getInstance().deviceState.setModeSwitching(false);
                                }
                                break;
                            case 1:
                                // Modes 1 and 2 also set the SD card flag, which decides whether
                                // later track names and play info go to the USB or the SD list.
                                AppContent.getInstance().deviceState.setSdCardMode(false);
                                if (!ActivityHelper.activityStack.get(0).equals(USBplayMusicListActivity.class)) {
                                    EventBus.getDefault().post(new MessageEvent("INTENT_ACTION", USBplayMusicListActivity.class));
                                    AppContent.getInstance().deviceState.setModeSwitching(false);
                                }
                                break;
                            case 2:
                                AppContent.getInstance().deviceState.setSdCardMode(true);
                                if (!ActivityHelper.activityStack.get(0).equals(SDCardplayMusicListActivity.class)) {
                                    EventBus.getDefault().post(new MessageEvent("INTENT_ACTION", SDCardplayMusicListActivity.class));
                                    AppContent.getInstance().deviceState.setModeSwitching(false);
                                }
                                break;
                            case 3:
                                if (!ActivityHelper.activityStack.get(0).equals(RadioActivity.class)) {
                                    EventBus.getDefault().post(new MessageEvent("INTENT_ACTION", RadioActivity.class));
                                    AppContent.getInstance().deviceState.setModeSwitching(false);
                                }
                                break;
                            case 4:
                                if (!ActivityHelper.activityStack.get(0).equals(AuxActivity.class)) {
                                    EventBus.getDefault().post(new MessageEvent("INTENT_ACTION", AuxActivity.class));
                                    AppContent.getInstance().deviceState.setModeSwitching(false);
                                }
                                break;
                        }
                        break;
                    case "DEVICE_FM_LIST":
                        DevicePair pair_fm_list = (DevicePair) intent.getSerializableExtra("DEVICE_FM_LIST");
                        // The whole favourites list is rebuilt from each report, so entries
                        // missing from the device's list disappear.
                        AppContent.getInstance().deviceState.fmList.clear();
                        SoundSettings channels = (SoundSettings) pair_fm_list.getTag();
                        for (int i = 0; i < channels.getBands().length; i++) {
                            FmFavorite fmFavorite = new FmFavorite();
                            // Band values are divided by ten: a band of 1012 gives the name "101"
                            // by integer division and the frequency 101.2 by float division.
                            fmFavorite.setName(channels.getBands()[i] / 10 + "");
                            fmFavorite.setFrequency(channels.getBands()[i] / 10f);
                            Log.e("TAG", "收到电台信息:" + fmFavorite.getName());
                            AppContent.getInstance().deviceState.fmList.add(fmFavorite);
                        }
                        EventBus.getDefault().post(new MessageEvent("UP_FM_LIST_DATA"));
                        break;
                    case "DEVICE_FM_CURRENT_FREQ":
                        break;
                    case "DEVICE_FM_SEARCH":
                        DevicePair pair_fm_search = (DevicePair) intent.getSerializableExtra("DEVICE_FM_SEARCH");
                        // A tag of 1 clears the FM list; any other value leaves it as it is.
                        int search = (int) pair_fm_search.getTag();
                        if (search == 1) {
                            AppContent.getInstance().deviceState.fmList.clear();
                        }
                        break;
                    case "DEVICE_SOFTWARE_VERSION":
                        break;
                    case "DEVICE_EQ_MODE":
                        DevicePair pair_eqmode = (DevicePair) intent.getSerializableExtra("DEVICE_EQ_MODE");
                        int eqmode[] = (int[]) pair_eqmode.getTag();
                        AppContent.getInstance().deviceState.eqMode = eqmode[0];
                        // 0xff marks the custom equalizer: the array's remaining values, starting
                        // at index 1, are copied into customEqValues, one per slot of that array.
                        if (eqmode[0] == 0xff) {
                            for (int j = 0; j < AppContent.getInstance().deviceState.customEqValues.length; j++) {
                                AppContent.getInstance().deviceState.customEqValues[j] = eqmode[j + 1];
                            }
                        }
                        break;
                    case "DEVICE_VOLTAGE":
                        break;
                    case "DEVICE_PLAY_STATUS":
                        DevicePair pair_play_status = (DevicePair) intent.getSerializableExtra("DEVICE_PLAY_STATUS");
                        // Index 0 picks the medium (1 for USB, 2 for SD) and index 1 the state; a
                        // state of 0 posts 1 and any other value posts 0, so [2, 0] posts
                        // DEV_CURR_ISPLAY_SD_MUSIC with 1.
                        switch (((int[]) pair_play_status.getTag())[0]) {
                            case 1:
                                if (((int[]) pair_play_status.getTag())[1] == 0) {
                                    EventBus.getDefault().post(new MessageEvent("DEV_CURR_ISPLAY_USB_MUSIC", 1));
                                } else {
                                    EventBus.getDefault().post(new MessageEvent("DEV_CURR_ISPLAY_USB_MUSIC", 0));
                                }
                                break;
                            case 2:
                                if (((int[]) pair_play_status.getTag())[1] == 0) {
                                    EventBus.getDefault().post(new MessageEvent("DEV_CURR_ISPLAY_SD_MUSIC", 1));
                                } else {
                                    EventBus.getDefault().post(new MessageEvent("DEV_CURR_ISPLAY_SD_MUSIC", 0));
                                }
                                break;
                        }

                        break;
                    case "DEVICE_A2DP_STATUS":
                        break;
                    case "DEVICE_SET_KEY_VAL":
                        DevicePair pair_key_val = (DevicePair) intent.getSerializableExtra("DEVICE_SET_KEY_VAL");
                        Log.e("TAG", Arrays.toString((int[]) pair_key_val.getTag()));

                        // Key codes are compared as signed bytes
                        switch ((byte) ((int[]) pair_key_val.getTag())[0]) {
                            // After the byte cast, an int of 129 becomes -127, so these negative
                            // cases match values from 128 to 255 in the array's first element.
                            case -127:
                                MusicServic.getInstance().togglePlay();
                                break;
                            // Clears the playing flag before posting DEV_BTN_STOP_STATE, so
                            // subscribers read the stopped state.
                            case -109:
                                AppContent.getInstance().deviceState.setPlaying(false);

                                EventBus.getDefault().post(new MessageEvent("DEV_BTN_STOP_STATE"));


                                break;
                            case -125:
                                MusicServic.getInstance().playNext(true);

                                break;
                            case -126:
                                MusicServic.getInstance().playPrevious();

                                break;
                        }
                        // Posted after every key report, including codes that match no case above.
                        EventBus.getDefault().post(new MessageEvent("NAV_PLAY_STATE"));

                        break;
                    case "DEVICE_LIST_OVER":
                        break;
                    case "DEVICE_MUTE_STATUS":
                        DevicePair pair_mute_status = (DevicePair) intent.getSerializableExtra("DEVICE_MUTE_STATUS");
                        // The tag is a boxed Boolean here.
                        boolean isMuted = (boolean) pair_mute_status.getTag();
                        // Both branches post the same event; only the stored muted flag differs,
                        // and it always matches the tag.
                        if (isMuted) {//静音状态
                            AppContent.getInstance().deviceState.setMuted(true);
                            EventBus.getDefault().post(new MessageEvent("DEV_MUTE_EVE_MSG"));
                        } else {
                            AppContent.getInstance().deviceState.setMuted(false);
                            EventBus.getDefault().post(new MessageEvent("DEV_MUTE_EVE_MSG"));
                        }
                        break;
                    case "BT_AI_ENTER":
                        break;
                    case "DEVICE_VOLUME_BASS":
                        DevicePair pair_volume_bass = (DevicePair) intent.getSerializableExtra("DEVICE_VOLUME_BASS");
                        // The bass, treble and microphone values are stored without posting any
                        // event, so screens see them only when they next read deviceState.
                        AppContent.getInstance().deviceState.bass = ((int[]) pair_volume_bass.getTag())[0];
                        break;
                    case "DEVICE_VOLUME_TREBLE":
                        DevicePair pair_volume_treble = (DevicePair) intent.getSerializableExtra("DEVICE_VOLUME_TREBLE");
                        AppContent.getInstance().deviceState.treble = ((int[]) pair_volume_treble.getTag())[0];
                        break;
                    case "DEVICE_MIC_VOLUME":
                        DevicePair pair_mic_volume = (DevicePair) intent.getSerializableExtra("DEVICE_MIC_VOLUME");
                        AppContent.getInstance().deviceState.micVolume = ((int[]) pair_mic_volume.getTag())[0];
                        break;
                    case "DEVICE_MIC_ECHO":
                        DevicePair pair_mic_echo = (DevicePair) intent.getSerializableExtra("DEVICE_MIC_ECHO");
                        AppContent.getInstance().deviceState.micEcho = ((int[]) pair_mic_echo.getTag())[0];
                        break;
                    case "DEVICE_MIC_TREBLE":
                        DevicePair pair_mic_treble = (DevicePair) intent.getSerializableExtra("DEVICE_MIC_TREBLE");
                        AppContent.getInstance().deviceState.micTreble = ((int[]) pair_mic_treble.getTag())[0];
                        break;
                    case "DEVICE_MIC_BASS":
                        DevicePair pair_mic_bass = (DevicePair) intent.getSerializableExtra("DEVICE_MIC_BASS");
                        AppContent.getInstance().deviceState.micBass = ((int[]) pair_mic_bass.getTag())[0];
                        break;
                    case "DEVICE_LAMP_SCENE_MODE":
                        DevicePair pair_lamp = (DevicePair) intent.getSerializableExtra("DEVICE_LAMP_SCENE_MODE");
                        // The lamp scene mode arrives as a boxed Integer and is stored unchanged.
                        AppContent.getInstance().deviceState.setLampSceneMode((int) pair_lamp.getTag());
                        break;
                    case "DEVICE_CONFIGRATION":
                        break;
                    case "DEVICE_SUB_CFG":
                        DevicePair pair_sub_cfg = (DevicePair) intent.getSerializableExtra("DEVICE_SUB_CFG");
                        int[] cfg = (int[]) pair_sub_cfg.getTag();
                        // The first value turns equalizer adjustment on when non-zero and the
                        // second does the same for microphone adjustment; for example [1, 0]
                        // allows the equalizer but not the microphone.
                        if (cfg[0] == 0) {
                            AppContent.getInstance().deviceState.eqAdjustable = false;
                        } else {
                            AppContent.getInstance().deviceState.eqAdjustable = true;
                        }

                        if (cfg[1] == 0) {
                            AppContent.getInstance().deviceState.micAdjustable = false;
                        } else {
                            AppContent.getInstance().deviceState.micAdjustable = true;
                        }
                        break;
                }
            }
        };

        // The receiver is registered both here and as a system receiver below, so device reports
        // reach onReceive whether they are sent through the local manager or as system broadcasts.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(receiver, createIntentFilter());
        // Global broadcasts only from senders signed like this app.
        registerReceiver(receiver, createIntentFilter(), "com.cyleto.deluxe.permission.DEVICE_BROADCAST", null);

        // Attached even when SDK initialization was skipped above.
        deviceController = SdkManager.getInstance().attach(new EqualizerCommands());
    }

    @Override
    public void onDeviceState(int state, BluetoothDevice device) {
        // State 0 starts a connection, 1 tears it down, 2 posts a handshake timeout; any other
        // value is ignored.
        switch (state) {
            case 0://连接
                // Sends a batch of queries for status, work mode, volume, mode info, equalizer
                // mode, repeat mode and sub configuration, so the rest of deviceState can be
                // filled from the replies.
                SdkManager.getInstance().getProtocol().requestDeviceStatus();
                SdkManager.getInstance().getProtocol().requestWorkMode();
                SdkManager.getInstance().getProtocol().requestVolume();
                SdkManager.getInstance().getProtocol().requestModeInfo();
                deviceController.getEqMode();
                SdkManager.getInstance().getProtocol().requestRepeatMode();
                SdkManager.getInstance().getProtocol().requestSubConfig();
                // The connected flag is set before the connection event is posted, so subscribers
                // see it already true.
                AppContent.getInstance().deviceState.setConnected(true);
                EventBus.getDefault().post(new MessageEvent("com.cyleto.rc.BLUETOOTHCONNECTION", device));

                break;
            case 1://取消连接
                // Clears the device name and all three track lists, and sets the playing index and
                // selected device to -1, so no screen keeps pointing at data from the lost
                // connection.
                AppContent.getInstance().deviceState.setDeviceName("");
                AppContent.getInstance().deviceState.getPlayList().clear();
                AppContent.getInstance().deviceState.getSdMusicList().clear();
                AppContent.getInstance().deviceState.getUsbMusicList().clear();

                AppContent.getInstance().deviceState.setPlayingIndex(-1);
                AppContent.getInstance().deviceState.setSelectedDevice(-1);
                AppContent.getInstance().deviceState.setSdCardOnline(false);
                // Brightness goes back to 127 and both media are marked offline, so a later
                // connection starts from these values until the device reports otherwise.
                AppContent.getInstance().deviceState.brightness = 127;
                AppContent.getInstance().deviceState.setUsbOnline(false);
                // The failure toast is shown before the flags change and before the disconnection
                // event is posted.
                AppContent.getInstance().toastHelper.show(R.string.connfail_tips, 100, Gravity.CENTER);
                AppContent.getInstance().deviceState.setInitialized(false);
                AppContent.getInstance().deviceState.setConnected(false);
                // Initialized and connected are both cleared before this event, so its subscribers
                // read a disconnected state.
                EventBus.getDefault().post(new MessageEvent("com.cyleto.rc.BLUETOOTHDISCONNECTION", false));

                break;
            case 2://连接中
                // State 2 only posts HANDSHAKE_TIMEOUT and changes no stored state.
                EventBus.getDefault().post(new MessageEvent("HANDSHAKE_TIMEOUT"));
                break;
        }
    }

    /**
     * Device info from the SDK is received but not used.
     */
    @Override
    public void onDeviceInfo(ScancochipDevice info) {
    }

    /**
     * Empty names are skipped; others go to the SD or the USB list, chosen by the current SD card
     * flag when the call is made.
     */
    private void addToMusicList(String text) {
        if (AppContent.getInstance().deviceState.isSdCardMode()) {
            if (text.equals("")) return;
            AppContent.getInstance().deviceState.getSdMusicList().add(text);
        } else {
            if (text.equals("")) return;
            AppContent.getInstance().deviceState.getUsbMusicList().add(text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate are removed here, matching the two register calls
        // one for one.
        localBroadcastManager.unregisterReceiver(receiver);
        unregisterReceiver(receiver);
    }

    /**
     * Works only for clients in the same process, since getService returns the service object
     * itself.
     */
    public class LocalBinder extends Binder {
        public BluetoothServiceCyleto getService() {
            return BluetoothServiceCyleto.this;
        }
    }
}
