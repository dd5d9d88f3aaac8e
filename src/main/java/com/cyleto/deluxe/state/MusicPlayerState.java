package com.cyleto.deluxe.state;

import android.bluetooth.BluetoothDevice;

import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.FmFavorite;
import com.cyleto.deluxe.model.MusicItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's state as the app knows it, shared by the pages and the services through
 * AppContent.getInstance().deviceState. BluetoothServiceCyleto fills it from the speaker's replies.
 */
public class MusicPlayerState {
    /**
     * Built-in equalizer curves, eight bands of 0..24 where 12 is flat. The numbers are the
     * speaker's EQ modes (0 = default).
     */
    public static final int[] EQ_PRESET_DEFAULT = {12, 12, 12, 12, 12, 12, 12, 12};
    public static final int[] EQ_PRESET_MODE1 = {16, 15, 13, 11, 11, 13, 15, 16};
    public static final int[] EQ_PRESET_MODE2 = {18, 17, 15, 12, 11, 11, 12, 13};
    public static final int[] EQ_PRESET_MODE3 = {10, 11, 13, 15, 15, 13, 11, 10};
    public static final int[] EQ_PRESET_MODE4 = {13, 12, 11, 12, 14, 16, 17, 18};
    public static final int[] EQ_PRESET_MODE5 = {15, 14, 12, 12, 13, 15, 16, 15};

    /** 0 local music, 1 USB, 2 SD card, 3 FM radio, 4 AUX. */
    public int workMode;
    /** The speaker's EQ mode; 255 is the custom curve in customEqValues. */
    public int eqMode;
    public int[] customEqValues = new int[8];
    public int brightness = 127;
    public int bass;
    public int treble;
    public int micVolume;
    public int micEcho;
    public int micBass;
    public int micTreble;
    /** The speaker allows treble/bass (SUB_CFG [0]) and the mic sliders (SUB_CFG [1]). */
    public boolean eqAdjustable;
    public boolean micAdjustable;
    /** 0: music mode is entered through the protocol object, otherwise through MusicCommands. */
    public int protocolType;
    /** Current FM frequency in MHz. */
    public float fmFrequency = 87.5f;
    /** Channels the last FM search found. */
    public List<FmFavorite> fmList = new ArrayList<FmFavorite>();
    /** Saved favourite stations. */
    public List<FmFavorite> favoriteChannels = new ArrayList<FmFavorite>();

    private final List<String> sdMusicList = new ArrayList<String>();
    private final List<String> usbMusicList = new ArrayList<String>();
    private final List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();
    private final List<MusicItem> playList = new ArrayList<MusicItem>();

    private boolean connected;
    private boolean initialized;
    private String deviceName = "";
    private String deviceAddress;
    private int selectedDevice = -1;
    private int volume;
    private boolean muted;
    private boolean usbOnline;
    private boolean sdCardOnline;
    private boolean sdCardMode;
    private boolean devicePlayerOpen;
    /** Song names received since the last LOAD_FINISH. */
    private int loadCount = 1;
    /** 0 while a range of song names is loading, 1 when it is done. */
    private int loadStatus;
    private int repeatMode;
    private int playMode;
    /** Song number (from 1) the speaker plays; -1 for none. */
    private int currentTrack = -1;
    private int playingIndex = -1;
    private boolean playing;
    private boolean devicePlayback;
    private boolean localPlayback;
    private boolean inModePage;
    private boolean modeSwitching;
    private int lampSceneMode;

    public List<String> getSdMusicList() {
        return sdMusicList;
    }

    public List<String> getUsbMusicList() {
        return usbMusicList;
    }

    public List<BluetoothDevice> getScannedDevices() {
        return scannedDevices;
    }

    public List<MusicItem> getPlayList() {
        return playList;
    }

    /**
     * Tells the pages that the play state changed, as after a key pressed on the speaker.
     */
    public void refreshPlayState() {
        EventBus.getDefault().post(new MessageEvent("NAV_PLAY_STATE"));
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setSelectedDevice(int selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isUsbOnline() {
        return usbOnline;
    }

    public void setUsbOnline(boolean usbOnline) {
        this.usbOnline = usbOnline;
    }

    public boolean isSdCardOnline() {
        return sdCardOnline;
    }

    public void setSdCardOnline(boolean sdCardOnline) {
        this.sdCardOnline = sdCardOnline;
    }

    public boolean isSdCardMode() {
        return sdCardMode;
    }

    public void setSdCardMode(boolean sdCardMode) {
        this.sdCardMode = sdCardMode;
    }

    public boolean isDevicePlayerOpen() {
        return devicePlayerOpen;
    }

    public void setDevicePlayerOpen(boolean devicePlayerOpen) {
        this.devicePlayerOpen = devicePlayerOpen;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setDevicePlayback(boolean devicePlayback) {
        this.devicePlayback = devicePlayback;
    }

    public boolean isLocalPlayback() {
        return localPlayback;
    }

    public void setLocalPlayback(boolean localPlayback) {
        this.localPlayback = localPlayback;
    }

    public void setInModePage(boolean inModePage) {
        this.inModePage = inModePage;
    }

    public boolean isModeSwitching() {
        return modeSwitching;
    }

    public void setModeSwitching(boolean modeSwitching) {
        this.modeSwitching = modeSwitching;
    }

    public int getLampSceneMode() {
        return lampSceneMode;
    }

    public void setLampSceneMode(int lampSceneMode) {
        this.lampSceneMode = lampSceneMode;
    }
}
