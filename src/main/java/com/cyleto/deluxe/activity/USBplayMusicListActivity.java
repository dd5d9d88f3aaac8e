/*
 * Lists the songs on a USB stick attached to the playback device, pages more in on demand and
 * highlights the track the device reports as playing. onCreate registers a local broadcast
 * receiver and asks the device for its mode. It then builds the list over playerState's USB song
 * list, starts a one-second counter and subscribes to EventBus. Device reports arrive as EventBus
 * messages that update the current track, play status and load state. Tapping a row plays that
 * track, or sends a key for the one already playing. Song numbers on the device start at 1; list
 * positions start at 0.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.control.VolumeControl;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.DeviceMusicInfo;
import com.cyleto.deluxe.pullloadmore.PullLoadMoreRecyclerView;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.MusicCommands;
import com.cyleto.library.model.DevicePair;
import com.cyleto.library.model.MusicInfo;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class USBplayMusicListActivity extends BaseActivity {
    private PullLoadMoreRecyclerView playlistView;
    private VolumeControl volumeControl;
    private LocalBroadcastManager broadcastManager;
    private MusicCommands playController;
    private MusicPlayerState playerState;

    private ImageView homeMenuView;
    private ImageView eqMenuView;
    private ImageView lampMenuView;
    private SeekBar volumeSeekBar;
    /**
     * False while a page request is pending; LOAD_FINISH or the five-second fallback in
     * loadMoreHandler sets it back to true.
     */
    private boolean canLoadMore = true;
    private int musicId;
    private int totalSongs;
    /**
     * Seconds into the current track, set from device reports and advanced by timerTask while
     * playStatus is 1.
     */
    private int elapsedSeconds;

    private ItemAdapter songAdapter;
    /**
     * 1 while the device reports playing; updatePlayState sets it back to 0.
     */
    private int playStatus;
    /**
     * List position of the highlighted row, or -1 before any track is known.
     */
    private int playingIndex = -1;
    private BroadcastReceiver musicInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_MUSIC_NAME":
                    DevicePair devicePair = (DevicePair) intent.getSerializableExtra("DEVICE_MUSIC_NAME");
                    musicId = ((MusicInfo) devicePair.getTag()).getTrack();
                    StringBuffer stringBuffer = new StringBuffer();
                    try{
                        // Keeps the name up to three characters past its last dot. For example,
                        // "a.mp3" gives end 1 + 4 = 5 and keeps all five characters. "a.mp" gives
                        // end 5, past its length of 4, and throws.
                        stringBuffer.append(((MusicInfo) devicePair.getTag()).getName().substring(0, ((MusicInfo) devicePair.getTag()).getName().lastIndexOf('.') + 4));
                    }catch (IndexOutOfBoundsException e){
                        // names without a usable extension are skipped
                    }
                    break;
            }
        }
    };

    private Handler timerHandler = new Handler();
    // counts playback seconds while the device is playing
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (playStatus == 1) {
                elapsedSeconds++;
            }
            // Reposts itself every second whether or not playback is running, so counting resumes
            // without a new post; onDestroy removes it.
            timerHandler.postDelayed(timerTask, 1000L);
        }
    };
    /**
     * Fallback for a page request that never reports LOAD_FINISH: five seconds after onLoadMore it
     * re-enables loading.
     */
    private Handler loadMoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContent.getInstance().deviceState.setLoadStatus(1);
            canLoadMore = true;
        }
    };

    private void loadSongsFrom(int start) {
        // Passes song numbers start + 1 and start + 6 to the device; with ten songs listed, start
        // 10 passes 11 and 16.
        playController.setMusicList(start + 1, start + 6);
    }

    private void reloadSongList() {
        // Refetches from the first song when the cached list looks incomplete. With totalSongs 25
        // and 4 cached, it clears the list and asks for 1 to 11. With totalSongs still 0 at first
        // setup and an empty list, it also refetches. Exactly 10 songs never refetches.
        if ((totalSongs > 10 && playerState.getUsbMusicList().size() < 10) ||
                (totalSongs < 10 && playerState.getUsbMusicList().size() <= 0)) {
            playerState.getUsbMusicList().clear();
            playController.setMusicList(1, 11);
            return;
        }
    }

    private void updatePlayState() {
        // Only clears playStatus; DEV_CURR_ISPLAY_USB_MUSIC and UDISK_INSERT are what set it to 1.
        if (!AppContent.getInstance().deviceState.isPlaying()) {
            playStatus = 0;
        }
    }
    private void initViews(){
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(musicInfoReceiver, buildActionFilter());
        playController = SdkManager.getInstance().attach(new MusicCommands());
        playerState = AppContent.getInstance().deviceState;
        playlistView=findViewById(R.id.music_playlist);
        homeMenuView=findViewById(R.id.home_menu);
        // homeButton, eqButton and lampButton are inherited fields, pointed here at the menu
        // views.
        homeButton=homeMenuView;
        homeMenuView.setOnClickListener(menuClickListener);
        eqMenuView=findViewById(R.id.eq_menu);
        eqMenuView.setOnClickListener(menuClickListener);
        eqButton=eqMenuView;
        lampMenuView=findViewById(R.id.lamp_menu);
        lampMenuView.setOnClickListener(menuClickListener);
        lampButton=lampMenuView;
        // With a USB stick in, a device already in mode 1 is asked for its mode info, and any other
        // mode is switched to mode 1. Without one the device is only asked for its mode info.
        // Without a controller the method returns before the playlist is set up.
        if(AppContent.getInstance().deviceState.isUsbOnline()) {
            if (playController == null) {
                return;
            }
            if (AppContent.getInstance().deviceState.workMode != 1) {
                playController.setWorkMode1();
            } else {
                playController.getModeInfo();
            }
        } else {
            if (playController == null) {
                return;
            }
            playController.getModeInfo();
        }
        // The adapter wraps playerState's USB list directly, so songs added to that list show
        // after a notify, with no adapter rebuild.
        setupPlaylist();
        reloadSongList();
    }
    private IntentFilter buildActionFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSICFRAGMENT_MUSIC_NAME");
        intentFilter.addAction("DEVICE_MUSIC_NAME");
        intentFilter.addAction("DEVICE_MUSIC_INFO");
        intentFilter.addAction("DEVICE_PLAY_MUSICID");
        intentFilter.addAction("DEVICE_PLAY_MUSIC_TOTAL");
        intentFilter.addAction("DEVICE_PLAY_CUR_TIME");
        intentFilter.addAction("DEVICE_PLAY_TOTAL_TIME");
        intentFilter.addAction("DEVICE_PLAY_STATUS");
        intentFilter.addAction("DEVICE_REP_MODE");
        intentFilter.addAction("DEVICE_MUSIC_INFO");
        intentFilter.addAction("DEVICE_WORK_MODE");
        intentFilter.addAction("com.cyleto.rc.BLUETOOTHDISCONNECTION");
        return intentFilter;
    }
    private void updatePlaylistSelection() {
        // Only USB playback moves the highlight; local playback leaves the list untouched.
        if (!playerState.isLocalPlayback()) {
            // Device track numbers start at 1, so track 5 highlights position 4. With a valid old
            // position both rows are redrawn; otherwise only the new row is.
            if (playingIndex != -1 && playingIndex < playerState.getUsbMusicList().size()
                    && playerState.getCurrentTrack() != -1) {

                // The old row is queued for a redraw; when it rebinds, playingIndex already points
                // elsewhere, so it draws without the highlight.
                songAdapter.notifyItemChanged(playingIndex);
                playingIndex = playerState.getCurrentTrack() - 1;
                songAdapter.notifyItemChanged(playingIndex);
                playlistView.scrollToPosition(playerState.getCurrentTrack() - 1);
            } else if (playerState.getCurrentTrack() != -1) {
                songAdapter.notifyItemChanged(playerState.getCurrentTrack() - 1);
                playlistView.scrollToPosition(playerState.getCurrentTrack() - 1);
                playingIndex = playerState.getCurrentTrack() - 1;
            } else {
                // Track -1 means no current track, so the list returns to the top.
                playlistView.scrollToPosition(0);
            }
        }
    }

    private void setupPlaylist() {
        playlistView = (PullLoadMoreRecyclerView) findViewById(R.id.music_playlist);
        playlistView.setLinearLayout();
        playlistView.setHasFixedSize(true);
        playlistView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        songAdapter = new ItemAdapter<String>(this, R.layout.othermusic_list_item, playerState.getUsbMusicList()) {
            @Override
            public void bindItem(ViewHolder holder, String text,
                          final int position) {
                GifImageView flagView = (GifImageView) holder.getView(R.id.tf_songName_anima);
                // Reads the name from playerState's list at this position, the same list the
                // adapter holds.
                holder.setText(R.id.tf_songName, playerState.getUsbMusicList().get(position).toString());
                // The playing row gets the looping animated flag and the selection color; every
                // other row hides the flag.
                if (playingIndex == position) {
                    GifDrawable gifDrawable = null;
                    if (playStatus == 1) {
                        try {
                            gifDrawable = new GifDrawable(getResources(), R.drawable.lb_music_item_flag);
                            gifDrawable.setLoopCount(65535);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            gifDrawable = new GifDrawable(getResources(), R.drawable.lb_music_item_flag);
                            gifDrawable.setLoopCount(65535);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageDrawable(gifDrawable);  // attach the gifDrawable to GifImageView
                    holder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.select_play_item));
                } else {
                    flagView.setVisibility(View.INVISIBLE);
                    holder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.item_color));
                }

                holder.setOnClickListener(R.id.tf_music_list_item_ly, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the tapped row and the previously highlighted row are redrawn; the
                        // highlight itself moves only when the device reports the new track.
                        songAdapter.notifyItemChanged(position);
                        songAdapter.notifyItemChanged(playingIndex);
                        // Tapping the row already playing calls sendKey1 instead of a play
                        // request; other rows are played by their 1-based number.
                        if ((playerState.getCurrentTrack() - 1) == position) {
                            playController.sendKey1();
                        } else {
                            playController.playMusicId(position + 1);
                        }
                    }
                });

            }
        };



        playlistView.setAdapter(songAdapter);
        playlistView.setPullRefreshEnable(false);
        playlistView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Allows one page request at a time; the five-second message re-arms canLoadMore
                // if LOAD_FINISH never comes.
                if (canLoadMore) {
                    loadMoreSongs();
                    loadMoreHandler.sendEmptyMessageDelayed(1, 5000);
                    canLoadMore = false;
                }
                // The pull spinner stops after one second even when no request was sent or the
                // request is still pending.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playlistView.setPullLoadMoreCompleted();
                    }
                }, 1000);
            }
        });

    }

    private void loadMoreSongs() {
        // The next page starts right after the songs already cached.
        loadSongsFrom(playerState.getUsbMusicList().size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_list_activity);
        showTitleMenu=true;
        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(getClass());
        // Load status stays 0 until a page finishes; LOAD_FINISH and the fallback set it to 1.
        AppContent.getInstance().deviceState.setLoadStatus(0);
        // Marks the device player screen as open in the shared state; onDestroy clears it.
        AppContent.getInstance().deviceState.setDevicePlayerOpen(true);
        // Must follow setContentView, since initViews looks up views in this layout.
        initViews();
        timerHandler.post(timerTask);
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(musicInfoReceiver);
        }
        AppContent.getInstance().deviceState.setDevicePlayerOpen(false);
        timerHandler.removeCallbacks(timerTask);
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows so the highlight and names reflect state changes made while the screen was
        // hidden.
        songAdapter.notifyDataSetChanged();
    }



    /**
     * Delivered on the main thread, so views and the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 3)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getMessage()) {
            case "DEV_BTN_STOP_STATE":
                updatePlayState();
                break;
            case "VOLUME_LEVE":
                if (volumeSeekBar != null) {
                    volumeControl.beginUpdate();
                    volumeSeekBar.setProgress(AppContent.getInstance().deviceState.getVolume());
                    volumeControl.endUpdate();
                }
                break;
            case "DEV_MUTE_EVE_MSG":
                break;
            case "MUSICPLAYREP":
                break;
            case "DEV_CURR_PLAY_USB_MUSIC":
                DeviceMusicInfo musicInfo = (DeviceMusicInfo) event.getData();
                // Resets the second counter to the device's position and moves the highlight to
                // its track.
                elapsedSeconds = musicInfo.getCurrentTime();
                playerState.setCurrentTrack(musicInfo.getMusicId());
                totalSongs = musicInfo.getMusicTotal();
                updatePlaylistSelection();
                break;
            case "DEV_CURR_ISPLAY_USB_MUSIC":
                playStatus = (int) event.getData();
                // The playing flag follows it (1 playing, 0 paused). A mode switch in progress
                // skips updatePlayState.
                AppContent.getInstance().deviceState.setPlaying(playStatus == 1);
                if (AppContent.getInstance().deviceState.isModeSwitching()) return;
                updatePlayState();
                break;
            case "UP_DEV_MUSIC_LIST":
                songAdapter.notifyItemInserted(playerState.getUsbMusicList().size());
                break;
            case "UDISK_PULLOUT":
                // With the USB stick removed, the main page opens.
                startPage(new Intent(this, MainActivity.class));
                break;
            case "UDISK_INSERT":
                playStatus = 1;
                break;
            case "LOAD_FINISH":
                // Cancels the five-second fallback, since the page has arrived.
                loadMoreHandler.removeMessages(1);
                AppContent.getInstance().deviceState.setLoadStatus(1);
                canLoadMore = true;
                break;
            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                // The event's data is a boolean; false leads back to MainActivity.
                if (!(boolean) event.getData()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startPage(intent);
                }
                break;
        }
    }
}
