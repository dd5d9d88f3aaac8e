/*
 * Shows the music list held by the MusicServic singleton and keeps one row highlighted as the
 * playing track. setupPlaylist binds each row from the service's getMusicList(), and the
 * playingIndex field decides which row gets the animated GIF and the highlight colour. Tapping a
 * row either toggles the service's current track or starts the tapped path, then asks the service
 * to notify its play state. When the service is already playing at startup, updateSelection copies
 * its current and previous indexes into the list and scrolls to the current row. onResume rebinds
 * every row, so the highlight follows whatever playingIndex holds at that moment.
 */
package com.cyleto.deluxe.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.MusicItem;
import com.cyleto.deluxe.pullloadmore.PullLoadMoreRecyclerView;
import com.cyleto.deluxe.service.MusicServic;
import com.cyleto.deluxe.util.ActivityHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NativeMusicListActivity extends BaseActivity {
    private PullLoadMoreRecyclerView playlistView;
    private ItemAdapter playlistAdapter;
    /**
     * Row position drawn as playing, with -1 meaning none. Every bindItem call compares against
     * it, so it must be changed before the affected rows are rebound.
     */
    private int playingIndex = -1;
    private ImageView homeMenu, eqMenu, lampMenu;

    private void initViews() {
        homeMenu = (ImageView) findViewById(R.id.home_menu);
        homeMenu.setOnClickListener(menuClickListener);

        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);

        lampMenu = (ImageView) findViewById(R.id.lamp_menu);
        lampMenu.setOnClickListener(menuClickListener);
        // setupPlaylist must run before updateSelection below, because that method uses
        // playlistAdapter and playlistView.
        setupPlaylist();

        //正在播放时，直接更新UI
        if (MusicServic.getInstance().isPlaying()) {
            // This runs only when playback is already going. When nothing is playing, playingIndex
            // is set later in onCreate instead.
            MusicServic.getInstance().notifyPlayState();

            updateSelection();
        }
    }

    /**
     * 根据服务中的当前曲目刷新列表的选中状态
     */
    private void updateSelection() {
        // With no previous index, only the current row needs redrawing, and a current index of -1
        // falls back to the top row. Example: with current 4, playingIndex becomes 4, and row 4 is
        // rebound and scrolled into view.
        if (MusicServic.getInstance().getPreviousIndex() == -1) {
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            if (MusicServic.getInstance().getCurrentIndex() == -1) {
                playlistView.scrollToPosition(0);
                playlistAdapter.notifyItemChanged(0);
            } else {
                playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
                playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            }

        } else {
            // Both the previous and the current rows are rebound, so the old row loses its
            // highlight and the new one gains it. Example: previous 2 and current 5 redraw rows 2
            // and 5, then scroll to 5.
            playingIndex = MusicServic.getInstance().getCurrentIndex();
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getPreviousIndex());
            playlistAdapter.notifyItemChanged(MusicServic.getInstance().getCurrentIndex());
            playlistView.scrollToPosition(MusicServic.getInstance().getCurrentIndex());
        }
    }

    private void setupPlaylist() {
        playlistView = (PullLoadMoreRecyclerView) findViewById(R.id.music_playlist);
        playlistView.setHasFixedSize(true);
        playlistView.setLinearLayout();
        playlistView.addItemDecoration(new DividerItemDecoration(NativeMusicListActivity.this, DividerItemDecoration.VERTICAL));
        // The adapter is built over the service's own list, so row positions are the same indexes
        // the service uses in getCurrentIndex and setCurrentIndex.
        playlistAdapter =
                new ItemAdapter<MusicItem>(this, R.layout.othermusic_list_item, MusicServic.getInstance().getMusicList()) {
                    @Override
                    public void bindItem(ViewHolder holder, MusicItem object, final int position) {
                        GifImageView gifImageView = (GifImageView) holder.getView(R.id.tf_songName_anima);
                        holder.setText(R.id.tf_songName, object.getName());

                        // Only the row matching playingIndex gets the looping GIF and the selected
                        // colour. Other rows hide the GIF with INVISIBLE, which keeps its space in
                        // the layout.
                        if (playingIndex == position) {
                            GifDrawable gifDrawable = null;

                            // If the GIF can't be loaded, the stack trace is printed and a null
                            // drawable is set, so the row is still marked by its text colour.
                            try {
                                gifDrawable = new GifDrawable(getResources(), R.drawable.lb_music_item_flag);
                                gifDrawable.setLoopCount(65535);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            gifImageView.setVisibility(View.VISIBLE);
                            gifImageView.setImageDrawable(gifDrawable);
                            holder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.select_play_item));

                        } else {
                            gifImageView.setVisibility(View.INVISIBLE);
                            holder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.item_color));
                        }

                        holder.setOnClickListener(
                                R.id.tf_music_list_item_ly,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both rows are only scheduled for rebinding here. By the
                                        // time bindItem runs, playingIndex already holds the
                                        // tapped position, so the old row is drawn plain and the
                                        // new one highlighted.
                                        playlistAdapter.notifyItemChanged(position);
                                        playlistAdapter.notifyItemChanged(playingIndex);
                                        playingIndex = position;

                                        // Tapping the track the service already has toggles play
                                        // and pause. Any other row starts that item's path and
                                        // records it as the service's current index.
                                        if (MusicServic.getInstance().getCurrentIndex() == position) {
                                            MusicServic.getInstance().togglePlay();
                                        } else {
                                            MusicServic.getInstance()
                                                    .playPath(MusicServic.getInstance().getMusicList().get(position).getPath());
                                            MusicServic.getInstance().setCurrentIndex(position);
                                        }
                                        // Called after either branch, once the service's playback
                                        // and index have been updated.
                                        MusicServic.getInstance().notifyPlayState();
                                    }
                                });
                    }
                };
        //添加数据源
        playlistView.setAdapter(playlistAdapter);
        //设置上拉，下拉刷新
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_list_activity);
        showTitleMenu = true;

        // Registers this activity with ActivityHelper and records its class as the current one
        // before the views are built.
        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(getClass());

        MusicServic.getInstance().attachActivity(NativeMusicListActivity.this);

        initViews();

        // This also covers the not-playing case: playingIndex takes the service's current index,
        // and the full rebind in onResume then draws that row highlighted.
        if (MusicServic.getInstance() != null)
            this.playingIndex = MusicServic.getInstance().getCurrentIndex();

        // Needed for playState to receive MessageEvents on the main thread. It is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row so the highlight matches playingIndex after it was set in onCreate.
        playlistAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playState(MessageEvent msg) {
        switch (msg.getMessage()) {
            case "NAV_PLAY_BTN_STATE":
                break;
            case "NAV_PLAY_STATE":
                break;
            case "DEV_MUTE_EVE_MSG":
                break;
            case "UP_SONGE_FOR_PLAY":
                break;
            default:
                break;
        }
    }
}
