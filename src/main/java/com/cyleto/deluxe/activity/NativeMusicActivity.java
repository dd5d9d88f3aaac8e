/*
 * Local music player screen that drives the MusicServic singleton and mirrors its state in the
 * playlist rows, play, previous and next buttons, seek bar, time labels and a rotating album
 * image. onCreate attaches this activity to the service, builds the views and playlist, starts a
 * 100 ms progress poll and registers for EventBus messages. onDestroy stops the poll and
 * unregisters. playingIndex holds the highlighted row and is kept in step with the service's
 * current index by refreshPlaylist. The service's music list and the deviceState flags, above all
 * local playback, are shared with other screens, and the play mode is persisted through
 * AppContent.
 */
package com.cyleto.deluxe.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.control.VolumeControl;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.MusicItem;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.deluxe.util.TimeFormatter;
import com.cyleto.deluxe.pullloadmore.PullLoadMoreRecyclerView;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.library.command.MusicCommands;
import com.cyleto.library.SdkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NativeMusicActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private PopupWindow volumePopup;
    private ImageView soundButton;
    /**
     * Cycles through 0, 1 and 2, matching the loop, single and random icons, and is stored under
     * "musicplaymode".
     */
    private int playMode = 0;
    private ImageView playModeButton;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private ItemAdapter playlistAdapter;
    /**
     * Row drawn in the highlight colour; -1 means no row is highlighted.
     */
    private int playingIndex = -1;
    /**
     * Last position the user dragged to, in the same units the service returns from getPosition().
     */
    private int seekPosition = 0;
    /**
     * Created with the activity on the UI thread, so progressUpdater runs there and may touch
     * views.
     */
    private Handler handler = new Handler();
    /**
     * Spins the album image while music plays; it is paused and resumed rather than restarted, so
     * the image keeps its angle.
     */
    ObjectAnimator rotationAnimator;
    private ImageView albumImage;
    private PullLoadMoreRecyclerView playlistView;
    private RecyclerView.LayoutManager layoutManager;
    private TextView topSongText;
    private MusicPlayerState playSettings;
    private TextView startTimeText;
    private TextView endTimeText;
    private VolumeControl volumeController;
    private ImageView homeMenu;
    private ImageView eqMenu;
    private ImageView lampMenu;

    /**
     * Reposts itself every 100 ms whether or not music plays, so the chain ends only through
     * removeCallbacks, which onProgressChanged and onDestroy call, and onStopTrackingTouch
     * restarts it. Bar and labels change only while playing, so a paused track keeps its last
     * values.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (MusicServic.getInstance().isPlaying()) {
                progressSeekBar.setMax(MusicServic.getInstance().getDuration());
                progressSeekBar.setProgress(MusicServic.getInstance().getPosition());
                startTimeText.setText(TimeFormatter.formatTime(MusicServic.getInstance().getPosition()));
                endTimeText.setText(TimeFormatter.formatTime(MusicServic.getInstance().getDuration()));
            }
            handler.postDelayed(progressUpdater, 100);
        }
    };

    /**
     * Runs once from onCreate: looks up the views, wires listeners, puts the device into music
     * mode and builds the playlist.
     */
    private void initViews() {
        playSettings = AppContent.getInstance().deviceState;
        startTimeText = (TextView) findViewById(R.id.play_starttime);
        endTimeText = (TextView) findViewById(R.id.play_endtime);
        prevButton = (ImageView) findViewById(R.id.music_pre);
        nextButton = (ImageView) findViewById(R.id.music_next);
        soundButton = (ImageView) findViewById(R.id.sound_btn);
        playButton = (ImageView) findViewById(R.id.music_play);
        playModeButton = (ImageView) findViewById(R.id.music_playmode);
        albumImage = (ImageView) findViewById(R.id.music_album);

        // One full turn takes 15000 ms, and LinearInterpolator keeps the speed even at 360 / 15 =
        // 24 degrees per second; INFINITE repeat keeps it spinning until paused.
        rotationAnimator = ObjectAnimator.ofFloat(albumImage, "rotation", 0, 360);
        rotationAnimator.setDuration(15000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());

        progressSeekBar = (SeekBar) findViewById(R.id.music_progress);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);

        homeMenu = (ImageView) findViewById(R.id.home_menu);
        homeMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        lampMenu = (ImageView) findViewById(R.id.lamp_menu);
        lampMenu.setOnClickListener(menuClickListener);

        // protocolType 0 enters music mode through the protocol object; any other value sends
        // setWorkMode0 through an attached MusicCommands.
        if (AppContent.getInstance().deviceState.protocolType == 0) {
            SdkManager.getInstance().getProtocol().enterMusicMode();
        } else {
            SdkManager.getInstance().attach(new MusicCommands()).setWorkMode0();
        }
        // The playlist must exist before refreshPlaylist below, which uses playlistAdapter and
        // playlistView.
        setupPlaylist();
        // When a track is already playing on entry, the service re-announces its state and the
        // playing row is highlighted and scrolled to.
        if (MusicServic.getInstance().isPlaying()) {
            MusicServic.getInstance().notifyPlayState();
            refreshPlaylist();
        }

        topSongText = (TextView) findViewById(R.id.show_songe_top);
        topSongText.setOnClickListener(this);
    }

    private void refreshPlaylist() {
        // Redraw the previously and currently playing rows and scroll to the current one
        if (MusicServic.getInstance().getPreviousIndex() != -1) {
            // playingIndex is updated before the rows are redrawn, because bindItem compares it
            // with each position. Example: previous 3 and current 4 rebind rows 3 and 4, and only
            // row 4 gets the highlight colour.
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getPreviousIndex());
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
        } else {
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            // With no current song the list is shown from the top instead of scrolling to -1.
            if (MusicServic.getInstance().getCurrentIndex() == -1) {
                playlistView.scrollToPosition(0);
                playlistAdapter.notifyItemChanged(0);
            } else {
                playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
                playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            }
        }
    }

    private void setupPlaylist() {
        playlistView = (PullLoadMoreRecyclerView) findViewById(R.id.music_playlist);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setHasFixedSize(true);
        playlistView.setLinearLayout();
        playlistView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter is built over the service's own music list, so adapter positions are indices
        // into that list.
        playlistAdapter = new ItemAdapter<MusicItem>(this, R.layout.othermusic_list_item, MusicServic.getInstance().getMusicList()) {
            @Override
            public void bindItem(ViewHolder holder, MusicItem song, int position) {
                holder.setText(R.id.tf_songName, song.getName());
                // Only the row whose position equals playingIndex gets the select_play_item
                // colour; all others are white.
                holder.setTextColor(R.id.tf_songName,
                        playingIndex == position ?
                                getResources().getColor(R.color.select_play_item) :
                                getResources().getColor(R.color.white));
                holder.setOnClickListener(R.id.tf_songName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the tapped row and the old highlighted row are redrawn;
                        // RecyclerView rebinds them later, after playingIndex has changed below,
                        // so the highlight moves to the tapped row.
                        playlistAdapter.notifyItemChanged(position);
                        playlistAdapter.notifyItemChanged(playingIndex);
                        playingIndex = position;
                        // Tapping the current song toggles it, with the icon chosen from the state
                        // before the toggle, so a playing song ends up showing the pause image.
                        // Any other row starts that song by path and becomes current.
                        if (MusicServic.getInstance().getCurrentIndex() == position) {
                            if (MusicServic.getInstance().isPlaying()) {
                                MusicServic.getInstance().togglePlay();
                                playButton.setImageResource(R.mipmap.music_pause);
                            } else {
                                MusicServic.getInstance().togglePlay();
                                playButton.setImageResource(R.mipmap.music_play);
                            }
                        } else {
                            MusicServic.getInstance().playPath(MusicServic.getInstance().getMusicList().get(position).getPath());
                            MusicServic.getInstance().setCurrentIndex(position);
                            playButton.setImageResource(R.mipmap.music_play);
                        }
                        MusicServic.getInstance().notifyPlayState();
                    }
                });
            }
        };

        playlistView.setAdapter(playlistAdapter);
        // Both pull-down refresh and push-up loading are turned off, and the listener below has
        // empty bodies.
        playlistView.setPullRefreshEnable(false);
        playlistView.setPushRefreshEnable(false);
        playlistView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_btn:
                startPage(new Intent(this, NativeMusicListActivity.class));
                break;

            case R.id.music_playmode:
                // Example: a tap at mode 2 gives 3, which wraps to 0 and shows the loop icon.
                playMode++;
                if (playMode > 2) {
                    playMode = 0;
                }
                switch (playMode) {
                    case 0:
                        playModeButton.setImageResource(R.mipmap.music_loop);
                        AppContent.getInstance().toastHelper.show(R.string.list_loop, 100, Gravity.CENTER);
                        break;
                    case 1:
                        playModeButton.setImageResource(R.mipmap.music_single);
                        AppContent.getInstance().toastHelper.show(R.string.single_cycle, 100, Gravity.CENTER);
                        break;
                    case 2:
                        playModeButton.setImageResource(R.mipmap.music_random);
                        AppContent.getInstance().toastHelper.show(R.string.random_play, 100, Gravity.CENTER);
                        break;
                }
                // Saved on every change so onResume can restore the same icon.
                AppContent.getInstance().saveValue("musicplaymode", playMode);
                break;

            case R.id.music_play:
                // An empty list would make the get calls below fail, so playback is refused with a
                // toast; previous and next use the same guard.
                if (MusicServic.getInstance().getMusicList().size() <= 0) {
                    AppContent.getInstance().toastHelper.show(R.string.nomusictoast, 100, Gravity.CENTER);
                    return;
                }
                if (!MusicServic.getInstance().isPlaying()) {
                    // While local playback is not flagged, a song is started by path; the flag set
                    // afterwards makes later taps resume through togglePlay.
                    if (!AppContent.getInstance().deviceState.isLocalPlayback()) {
                        // Start from the current song, else the last saved one, else the first
                        if (AppContent.getInstance().getInt("lastPlayitem", -1) == -1 && MusicServic.getInstance().getCurrentIndex() == -1) {
                            MusicServic.getInstance().setCurrentIndex(0);
                            MusicServic.getInstance().playPath(MusicServic.getInstance().getMusicList().get(0).getPath());
                        } else if (MusicServic.getInstance().getCurrentIndex() == -1) {
                            // Example: lastPlayitem 5 and no current index make item 5 current and
                            // start it.
                            MusicServic.getInstance().setCurrentIndex(AppContent.getInstance().getInt("lastPlayitem", -1));
                            MusicServic.getInstance().playPath(MusicServic.getInstance().getMusicList().get(AppContent.getInstance().getInt("lastPlayitem", -1)).getPath());
                        } else {
                            MusicServic.getInstance().setCurrentIndex(MusicServic.getInstance().getCurrentIndex());
                            MusicServic.getInstance().playPath(MusicServic.getInstance().getMusicList().get(MusicServic.getInstance().getCurrentIndex()).getPath());
                        }
                        AppContent.getInstance().deviceState.setLocalPlayback(true);
                    } else {
                        MusicServic.getInstance().togglePlay();
                    }
                    // The button shows music_play while playing and music_pause while paused, and
                    // the same mapping is used throughout this class.
                    playButton.setImageResource(R.mipmap.music_play);
                    MusicServic.getInstance().notifyPlayState();
                    // start() is used the first time and resume() afterwards, so the image
                    // continues from its angle.
                    if (!rotationAnimator.isRunning()) {
                        rotationAnimator.start();
                    } else {
                        rotationAnimator.resume();
                    }
                    refreshPlaylist();
                } else {
                    MusicServic.getInstance().togglePlay();
                    playButton.setImageResource(R.mipmap.music_pause);

                    if (rotationAnimator.isRunning()) {
                        rotationAnimator.pause();
                    }
                    refreshPlaylist();
                }
                break;

            case R.id.music_pre:
                if (MusicServic.getInstance().getMusicList().size() <= 0) {
                    AppContent.getInstance().toastHelper.show(R.string.nomusictoast, 100, Gravity.CENTER);
                    return;
                }
                // The service chooses the previous song; the button is set to its playing image
                // and the list is refreshed to the new current row, as for next below.
                MusicServic.getInstance().playPrevious();
                playButton.setImageResource(R.mipmap.music_play);
                MusicServic.getInstance().notifyPlayState();
                refreshPlaylist();
                break;

            case R.id.music_next:
                if (MusicServic.getInstance().getMusicList().size() <= 0) {
                    AppContent.getInstance().toastHelper.show(R.string.nomusictoast, 100, Gravity.CENTER);
                    return;
                }
                MusicServic.getInstance().playNext(true);
                playButton.setImageResource(R.mipmap.music_play);
                MusicServic.getInstance().notifyPlayState();
                refreshPlaylist();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_activity);
        isMusicPage = true;
        // Tracked by ActivityHelper, the list that MainActivity's INTENT_ACTION handler finishes
        // and clears.
        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(getClass());
        MusicServic.getInstance().attachActivity(this);
        initViews();
        if (MusicServic.getInstance() != null) {
            // Seeds the highlight from the service so the right row is coloured when the list
            // first binds.
            playingIndex = MusicServic.getInstance().getCurrentIndex();
        }
        // Starts the 100 ms progress poll, which onDestroy stops.
        handler.post(progressUpdater);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (volumePopup != null) {
            volumePopup.dismiss();
        }
        // Stops the self-reposting poll, which would otherwise keep updating this page's views
        // after it is destroyed.
        handler.removeCallbacks(progressUpdater);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the poll's own setProgress calls arrive with fromUser false and
        // are ignored. Each drag step seeks at once, and the poll is stopped so it does not pull
        // the thumb back to the playing position.
        if (fromUser) {
            seekPosition = progress;
            handler.removeCallbacks(progressUpdater);
            startTimeText.setText(TimeFormatter.formatTime(progress));
            MusicServic.getInstance().seekTo(seekPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the mode saved in onClick, with 0 as the default when nothing was saved.
        playMode = AppContent.getInstance().getInt("musicplaymode", 0);
        switch (playMode) {
            case 0:
                playModeButton.setImageResource(R.mipmap.music_loop);
                break;
            case 1:
                playModeButton.setImageResource(R.mipmap.music_single);
                break;
            case 2:
                playModeButton.setImageResource(R.mipmap.music_random);
                break;
        }
        if (MusicServic.getInstance().isPlaying()) {
            playButton.setImageResource(R.mipmap.music_play);
            MusicServic.getInstance().notifyPlayState();
            // isStarted false means the animator never ran, so it is started; a started but paused
            // one is resumed to keep its angle.
            if (!rotationAnimator.isStarted()) {
                rotationAnimator.start();
            } else if (!rotationAnimator.isRunning() || rotationAnimator.isPaused()) {
                rotationAnimator.resume();
            }
        } else {
            // A paused track that still has a current index re-announces its state; with index -1
            // there is nothing to show.
            if (MusicServic.getInstance().getCurrentIndex() != -1) {
                MusicServic.getInstance().notifyPlayState();
            }
            rotationAnimator.pause();
        }
        // Picks the speaker icon from the shared mute flag, the same choice the DEV_MUTE_EVE_MSG
        // message makes.
        if (!AppContent.getInstance().deviceState.isMuted()) {
            soundButton.setImageResource(R.mipmap.sound);
        } else {
            soundButton.setImageResource(R.mipmap.sounddialog_mute);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the poll stopped during the drag. When playback is paused, the release resumes
        // it unless the end-time label still reads "00:00", in which case the bar goes back to 0.
        handler.post(progressUpdater);
        if (!MusicServic.getInstance().isPlaying()) {
            if (!endTimeText.getText().equals("00:00")) {
                MusicServic.getInstance().togglePlay();
                playButton.setImageResource(R.mipmap.music_play);
            } else {
                progressSeekBar.setProgress(0);
            }
        }
    }

    /**
     * Runs on the UI thread and switches on the message string; strings not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(MessageEvent event) {
        switch (event.getMessage()) {
            case "VOLUME_LEVE":
                // The volume bar is updated only when it exists, and the setProgress call is
                // wrapped in the controller's beginUpdate and endUpdate calls.
                if (volumeSeekBar != null) {
                    volumeController.beginUpdate();
                    volumeSeekBar.setProgress(AppContent.getInstance().deviceState.getVolume());
                    volumeController.endUpdate();
                }
                break;
            case "UP_SONGE_FOR_PLAY":
                // The payload must be a String; it is shown as the song text at the top.
                topSongText.setText((String) event.getData());
                break;
            case "DEV_MUTE_EVE_MSG":
                {
                    if (soundButton == null) return;
                    if (!AppContent.getInstance().deviceState.isMuted()) {
                        soundButton.setImageResource(R.mipmap.sound);
                    } else {
                        soundButton.setImageResource(R.mipmap.sounddialog_mute);
                    }
                }
                break;
            case "NAV_PLAY_BTN_STATE":
                {
                    // With an empty list there is no row to refresh, so the message is dropped.
                    if (MusicServic.getInstance().getMusicList().size() <= 0) {
                        return;
                    }
                    if (MusicServic.getInstance().isPlaying()) {
                        // Seeing the service play sets local playback, so a later play tap resumes
                        // through togglePlay rather than starting a song again.
                        AppContent.getInstance().deviceState.setLocalPlayback(true);
                        playButton.setImageResource(R.mipmap.music_play);
                        MusicServic.getInstance().notifyPlayState();
                        if (!rotationAnimator.isRunning()) {
                            rotationAnimator.start();
                        } else {
                            rotationAnimator.resume();
                        }
                    } else {
                        playButton.setImageResource(R.mipmap.music_pause);
                        if (rotationAnimator.isRunning()) {
                            rotationAnimator.pause();
                        }
                    }
                    refreshPlaylist();
                }
                break;
            case "NAV_PLAY_STATE":
                {
                    MusicServic.getInstance().notifyPlayState();
                    // Unlike NAV_PLAY_BTN_STATE, local playback is set here whether or not the
                    // service is playing.
                    AppContent.getInstance().deviceState.setLocalPlayback(true);
                    if (MusicServic.getInstance().isPlaying()) {
                        playButton.setImageResource(R.mipmap.music_play);
                        MusicServic.getInstance().notifyPlayState();
                        if (!rotationAnimator.isStarted()) {
                            rotationAnimator.start();
                        } else if (!rotationAnimator.isRunning() || rotationAnimator.isPaused()) {
                            rotationAnimator.resume();
                        }
                    } else {
                        playButton.setImageResource(R.mipmap.music_pause);
                        rotationAnimator.pause();
                    }
                    MusicServic.getInstance().notifyPlayState();
                    refreshPlaylist();
                    // The seek bar jumps to the service position at once, instead of waiting for
                    // the poll, which skips updates while paused.
                    progressSeekBar.setProgress(MusicServic.getInstance().getPosition());
                }
                break;
            default:
                break;
        }
    }
}
