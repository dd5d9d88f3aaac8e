package com.cyleto.deluxe.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.MusicItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Plays the music files of the phone's public Music folder. AppContent starts it; the local music
 * pages and the speaker's play, next and previous keys drive the running instance.
 */
public class MusicServic extends Service implements MediaPlayer.OnCompletionListener {
    private static final List<String> MUSIC_TYPES = Arrays.asList("mp3", "wav", "flac", "aac", "m4a", "ogg", "wma", "amr");
    private static MusicServic instance;

    private final ArrayList<MusicItem> musicList = new ArrayList<>();
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    /**
     * False until a song is loaded, and again after stopPlayback.
     */
    private boolean prepared = false;
    /**
     * -1 means no song has been chosen yet.
     */
    private int currentIndex = -1;
    private int previousIndex = -1;

    public static MusicServic getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        loadMusicList();
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A music page attaches when it opens. The folder is read again then, since the service can
     * start before the storage permission is granted.
     */
    public void attachActivity(Activity activity) {
        loadMusicList();
    }

    private void loadMusicList() {
        musicList.clear();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot > 0 && MUSIC_TYPES.contains(name.substring(dot + 1).toLowerCase())) {
                musicList.add(new MusicItem(name.substring(0, dot), file.getPath()));
            }
        }
    }

    public List<MusicItem> getMusicList() {
        return musicList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    /**
     * Records the song as current and saves it as "lastPlayitem" for the next start.
     */
    public void setCurrentIndex(int index) {
        previousIndex = currentIndex;
        currentIndex = index;
        AppContent.getInstance().saveValue("lastPlayitem", index);
    }

    public void playPath(String path) {
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            prepared = true;
        } catch (IOException e) {
            Log.e("TAG", "cannot play " + path, e);
        }
    }

    private void play(int index) {
        setCurrentIndex(index);
        playPath(musicList.get(index).getPath());
    }

    /**
     * Pauses a playing song, else resumes it; after stopPlayback the current song starts again
     * (the first one when none was chosen).
     */
    public void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else if (prepared) {
            mediaPlayer.start();
        } else if (!musicList.isEmpty()) {
            play(currentIndex == -1 ? 0 : currentIndex);
        }
    }

    /**
     * Follows "musicplaymode": 0 list loop, 1 single cycle, 2 random. Single cycle repeats the
     * song only when it ends by itself; a user's next goes on down the list.
     */
    public void playNext(boolean fromUser) {
        if (musicList.isEmpty()) return;
        int mode = AppContent.getInstance().getInt("musicplaymode", 0);
        if (mode == 2) {
            play(random.nextInt(musicList.size()));
        } else if (mode == 1 && !fromUser) {
            play(currentIndex);
        } else {
            play((currentIndex + 1) % musicList.size());
        }
    }

    public void playPrevious() {
        if (musicList.isEmpty()) return;
        if (AppContent.getInstance().getInt("musicplaymode", 0) == 2) {
            play(random.nextInt(musicList.size()));
        } else {
            play(currentIndex <= 0 ? musicList.size() - 1 : currentIndex - 1);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext(false);
        EventBus.getDefault().post(new MessageEvent("NAV_PLAY_BTN_STATE"));
    }

    /**
     * Stops local playback before a speaker source takes over; the current song stays chosen.
     */
    public void stopPlayback() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    public void seekTo(int position) {
        if (prepared) mediaPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Posts the current song's name for the pages' title.
     */
    public void notifyPlayState() {
        if (currentIndex >= 0 && currentIndex < musicList.size()) {
            EventBus.getDefault().post(new MessageEvent("UP_SONGE_FOR_PLAY", musicList.get(currentIndex).getName()));
        }
    }
}
