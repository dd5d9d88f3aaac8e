package com.cyleto.deluxe.model;

/**
 * The song the speaker reports as playing from its USB stick or SD card. Songs are numbered from 1.
 */
public class DeviceMusicInfo {
    private int musicId;
    private int musicTotal;
    private int currentTime;
    private int totalTime;

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public int getMusicTotal() {
        return musicTotal;
    }

    public void setMusicTotal(int musicTotal) {
        this.musicTotal = musicTotal;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
