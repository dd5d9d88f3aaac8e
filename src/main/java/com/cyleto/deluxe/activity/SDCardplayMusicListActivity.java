/*
 * Shows the SD card song titles held in the shared device state, fetches them from the device in
 * ranges through MusicCommands, and lets a tap play, pause or switch tracks. onCreate runs
 * initViews, which registers the local receiver, sets the device's work mode when the card is
 * online, binds the adapter to the shared title list and asks for the first range. The global
 * receiver, the one-second timer and the EventBus subscription are set up after that. Pull-up
 * loading asks for the next range and stays locked until a LOAD_FINISH event or a five-second
 * timeout unlocks it. Device events update the playing track, the play state and the highlighted
 * row, and a card pull-out or a lost connection returns to MainActivity.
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
import android.view.View;
import android.widget.ImageView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.model.DeviceMusicInfo;
import com.cyleto.deluxe.pullloadmore.PullLoadMoreRecyclerView;
import com.cyleto.deluxe.state.MusicPlayerState;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.deluxe.view.FontTextView;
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

/**
 * 类描述：SD卡中歌曲列表
 */

public class SDCardplayMusicListActivity extends BaseActivity {
    /**
     * Kept as a field so onDestroy can unregister the receiver that initViews registered locally.
     */
    private LocalBroadcastManager localBroadcastManager;
    private PullLoadMoreRecyclerView musicListView; //歌曲列表
    private ItemAdapter musicAdapter;   //适配器
    private MusicPlayerState musicState; //音乐播放状态
    /**
     * Set by the DEV_CURR_ISPLAY_SD_MUSIC event, and by card pull-out (0) or insert (1);
     * timerRunnable counts seconds only while it is 1.
     */
    private int playStatus;    //1播放 0暂停

    /**
     * Written from the track of a DEVICE_MUSIC_NAME broadcast; the list highlight uses the track
     * held in musicState instead.
     */
    private int currentTrack;  //正在播放的曲目
    /**
     * Filled from the total in a DEV_CURR_PLAY_SD_MUSIC event; when requestFirstPage runs from
     * onCreate no such event has been handled yet, so it is still 0 there.
     */
    private int trackCount; //曲目数
    private MusicCommands musicCommands;
    /**
     * Reset from each DEV_CURR_PLAY_SD_MUSIC event and advanced by one per timer tick while
     * playStatus is 1.
     */
    private int currentTime;         //当前播放时间
    private ImageView homeMenu, eqMenu, lampMenu;//菜单按钮
    /**
     * Zero-based row index, or -1 for none; device track numbers are one-based, so track N maps to
     * row N-1.
     */
    private int selectedPosition = -1;//记录当前点击列表位置

    /**
     * Cleared when a load request goes out and set again by LOAD_FINISH or by loadHandler after
     * the timeout, so repeated pulls send only one request at a time.
     */
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nativeplay_list_activity);
        showTitleMenu = true;
        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(getClass());
        // Load status 0 marks the list as not fully loaded; LOAD_FINISH or the load timeout sets
        // it to 1.
        AppContent.getInstance().deviceState.setLoadStatus(0);
        // Marks the device player screen as open in the shared state; onDestroy sets it back to
        // false.
        AppContent.getInstance().deviceState.setDevicePlayerOpen(true);
        initViews();
        // The same receiver is also registered with the local broadcast manager in initViews, so
        // it gets both global and local broadcasts of these actions; global ones only from senders
        // signed like this app.
        registerReceiver(musicReceiver, buildActionFilter(), "com.cyleto.deluxe.permission.DEVICE_BROADCAST", null);
        // Starts the one-second tick, which reposts itself until onDestroy removes it.
        timerHandler.post(timerRunnable);
        // Registered after initViews, so handlers that touch musicAdapter find it already built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations of the same receiver, local and global, are undone here.
        localBroadcastManager.unregisterReceiver(musicReceiver);
        // 注销广播
        unregisterReceiver(musicReceiver);
        AppContent.getInstance().deviceState.setDevicePlayerOpen(false);
        // 关闭定时器
        timerHandler.removeCallbacks(timerRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新歌曲列表
        musicAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(musicReceiver,
                buildActionFilter()); // 注册本地广播
        // 设置标题
        FontTextView tvMusicTitle = (FontTextView) findViewById(R.id.music_title);
        tvMusicTitle.setText(R.string.sd_music_list_view_title);
        // The result is null-checked before commands are sent, both below and in requestFirstPage.
        musicCommands = SdkManager.getInstance().attach(new MusicCommands());
        musicState = AppContent.getInstance().deviceState;      //初始化状态
        musicListView = ((PullLoadMoreRecyclerView) findViewById(R.id.music_playlist));
        homeMenu = (ImageView) findViewById(R.id.home_menu);
        // Hands the menu views to the base class fields, as is also done for the EQ and lamp
        // buttons.
        homeButton = homeMenu;
        homeMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        eqButton = this.eqMenu;
        lampMenu = (ImageView) findViewById(R.id.lamp_menu);
        lampMenu.setOnClickListener(menuClickListener);
        lampButton = lampMenu;

        if (AppContent.getInstance().deviceState.isSdCardOnline()) {

            // Without commands this returns before the list is set up and before any range is
            // requested.
            if (musicCommands == null)
                return;

            // A device already in mode 2 is asked for its mode info; any other mode is switched
            // to mode 2.
            if (AppContent.getInstance().deviceState.workMode != 2) {

                musicCommands.setWorkMode2();
            } else {

                musicCommands.getModeInfo();
            }
        }
        initRecyclerView();
        requestFirstPage();
    }

    /**
     * i is the number of titles already cached, so the request starts at the next one-based track:
     * with 11 cached it sends setMusicList(12, 17).
     */
    private void loadMoreItems(int i) {

        musicCommands.setMusicList(i + 1, i + 6); // 请求下一段歌曲列表
    }

    private void requestFirstPage() {

        if (musicCommands == null)
            return;

        // Any cached list shorter than 10 is thrown away and the first range is fetched fresh: 4
        // cached titles are cleared and tracks 1 to 11 are requested, while 12 cached titles send
        // nothing.
        if (musicState.getSdMusicList().size() < 10 || (trackCount < 10 && musicState.getSdMusicList().size() <= 0)) { // 不足10首时清空列表并重新请求

            if (!musicState.getSdMusicList().isEmpty())
                musicState.getSdMusicList().clear();

            musicCommands.setMusicList(1, 11); // 请求第1到第11首
        }
    }

    private void initRecyclerView() {
        musicListView
                .setLinearLayout(); // 设置线性布局
        musicListView
                .setHasFixedSize(true); // 尽可能使用setHasFixedSize()设置RecyclerView的大小是固定的，这样RecyclerView的宽和高不随内容变化，避免在adapter内容改变的时候不必要的全局布局。（减小重新布局）
        musicListView
                .addItemDecoration(new DividerItemDecoration(this,
                        DividerItemDecoration.VERTICAL)); // 设置列表分隔线
        // 设置歌曲列表的内容以及点击动作
        musicAdapter = new ItemAdapter<String>(this,
                R.layout.othermusic_list_item, musicState.getSdMusicList()) {

            // Each bind reads the title from the shared list by position and gives only the row at
            // selectedPosition the animated flag and the selected color. Every other row hides the
            // flag and uses the normal color, so recycled views never keep a stale highlight.
            @Override
            public void bindItem(ViewHolder viewHolder, String music, final int position) {
                // 内容
                final GifImageView gvPlayFlag = (GifImageView) viewHolder.getView(R.id.tf_songName_anima);
                viewHolder.setText(R.id.tf_songName, musicState.getSdMusicList().get(position).toString());
                // 背景
                if (selectedPosition == position) {
                    GifDrawable drawable = null;

                    try {
                        drawable = new GifDrawable(
                                getResources(),
                                R.drawable.lb_music_item_flag);
                        // Keeps the flag animation looping 65535 times.
                        drawable.setLoopCount(65535);
                    } catch (IOException e) {
                        // If loading fails the drawable stays null, so the flag view below is
                        // shown with no image.
                        e.printStackTrace();
                    }

                    gvPlayFlag.setVisibility(View.VISIBLE);
                    gvPlayFlag.setImageDrawable(drawable);
                    viewHolder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.select_play_item));
                } else {
                    gvPlayFlag.setVisibility(View.INVISIBLE);
                    viewHolder.setTextColor(R.id.tf_songName, getResources().getColor(R.color.item_color));
                }

                //点击事件
                viewHolder.setOnClickListener(R.id.tf_music_list_item_ly, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped row, the previously selected row and the playing row are all
                        // rebound, so only the new selection ends up highlighted.
                        musicAdapter.notifyItemChanged(position); //点击的行刷新
                        musicAdapter.notifyItemChanged(selectedPosition);  //记录前歌曲刷新
                        musicAdapter.notifyItemChanged(musicState.getCurrentTrack() - 1);  //记录正在播放歌曲刷新
                        selectedPosition = position;  //记录行改变

                        if (musicCommands == null)
                            return;

                        // A tap on the playing track's row toggles it, and a tap on any other row
                        // starts that track: with track 3 playing, tapping row 2 sends sendKey1
                        // and tapping row 4 sends playMusicId(5).
                        if (musicState.getCurrentTrack() - 1 == position) {
                            musicCommands.sendKey1(); //调用播放 或 暂停
                        } else {
                            musicCommands.playMusicId(position + 1);  //播放这一首
                        }

                        return;

                    }
                });
            }
        };

        musicListView.setAdapter(musicAdapter);

        musicListView.setPullRefreshEnable(false); // 禁用下拉刷新

        musicListView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.OnPullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {// 上拉加载更多

                // The first pull sends a request, clears canLoadMore and arms the timeout; later
                // pulls send nothing until LOAD_FINISH arrives or the five seconds pass.
                if (canLoadMore) { //防连点
                    loadNextPage();
                    // Message 1 reaches loadHandler after 5 s and unlocks loading if LOAD_FINISH
                    // never arrives; LOAD_FINISH removes it.
                    loadHandler.sendEmptyMessageDelayed(1, 5000);
                    canLoadMore = false;
                }

                // The load-more indicator is closed one second later, whether or not a request was
                // sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicListView.setPullLoadMoreCompleted();
                    }
                }, 1000);
            }
        });
    }

    private void loadNextPage() {

        // The cached list size sets where the next range begins.
        loadMoreItems(musicState.getSdMusicList().size());
    }

    /**
     * Called after a DEV_CURR_PLAY_SD_MUSIC event has stored the new track. While playing it moves
     * the highlight to the playing row and scrolls there; while paused it does nothing.
     */
    private void updatePlayingItem() {

        if (musicState.isPlaying()) {
            // The highlight moves from the last tapped row to the playing row only when something
            // was selected, it lies within the cached list and a track is playing.
            if (selectedPosition != -1
                    && selectedPosition < musicState.getSdMusicList().size()
                    && musicState.getCurrentTrack() != -1) {

                // Example: with row 2 selected and track 5 playing, rows 2 and 4 are refreshed,
                // then row 4 becomes the selection and is scrolled to.
                musicAdapter.notifyItemChanged(selectedPosition); //上次选中的行刷新
                musicAdapter.notifyItemChanged(musicState.getCurrentTrack() - 1);  //正在播放的刷新

                selectedPosition = musicState.getCurrentTrack() - 1; //正在播放
                musicListView.scrollToPosition(musicState.getCurrentTrack() - 1);

                return;
            } else if (musicState.getCurrentTrack() != -1) {

                musicAdapter.notifyItemChanged(musicState.getCurrentTrack() - 1); //正在播放的刷新
                // 以 position 为基准首项显示
                musicListView.scrollToPosition(musicState.getCurrentTrack() - 1);

                selectedPosition = musicState.getCurrentTrack() - 1;

                return;
            }

            // Reached only when the track index is -1; the list goes back to the top.
            musicListView.scrollToPosition(0);
        }
    }

    /**
     * Function: 接收设备传过来的广播
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "DEVICE_MUSIC_NAME":// 歌曲名
                    final DevicePair devicePair = (DevicePair) intent
                            .getSerializableExtra("DEVICE_MUSIC_NAME");
                    // The extra is a DevicePair whose tag is a MusicInfo carrying the track number
                    // and the file name.
                    currentTrack = ((MusicInfo) devicePair.getTag()).getTrack();

                    StringBuffer songName = new StringBuffer();
                    try {
                        // Cuts the name three characters past its last dot, so "a.mp3xyz" becomes
                        // "a.mp3". Without a dot the cut falls at index 3, so "track" becomes
                        // "tra". A name too short for the cut throws; the exception is swallowed
                        // and songName stays empty.
                        songName.append(((MusicInfo) devicePair.getTag()).getName().substring(
                                0,
                                ((MusicInfo) devicePair.getTag()).getName().lastIndexOf('.') + 4));
                    } catch (IndexOutOfBoundsException e) {
                    }
                    break;
            }
        }
    };

    private Handler timerHandler = new Handler(); // 每秒累加当前播放时间

    /**
     * Adds one second per tick only while playing, but the final repost keeps the loop alive while
     * paused too.
     */
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // 只有正在播放状态计时
            if (playStatus == 1) {
                currentTime++;
            }
            // 延时1s
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    };

    /**
     * Receives the message 1 that onLoadMore schedules for 5 s later; it marks loading done and
     * unlocks further pulls.
     */
    private Handler loadHandler = new Handler() { // 加载超时后恢复加载

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContent.getInstance().deviceState.setLoadStatus(1);
            canLoadMore = true;
        }
    };

    /**
     * Priority 3 makes EventBus deliver to this handler before lower-priority main-thread
     * subscribers of the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 3)
    public void onMessageEvent(MessageEvent event) {
        final Intent intent;
        String type = event.getMessage();
        switch (type) {

            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":
                // The event data is a boolean; false means the Bluetooth link is gone, and the
                // screen returns to MainActivity.
                boolean checkConn = (boolean) event.getData();
                if (!checkConn) {

                    intent = new Intent(SDCardplayMusicListActivity.this, MainActivity.class);
                    startPage(intent);
                }
                break;

            case "MUSICPLAYREP":

                break;

            case "UP_DEV_MUSIC_LIST":
                // 根据加载号段添加数据，并刷新适配的歌曲列表项
                musicAdapter.notifyItemInserted(musicState.getSdMusicList().size());

                break;
            case "LOAD_FINISH":// 停止加载

                // Cancels the pending timeout so it cannot unlock loading later.
                loadHandler.removeMessages(1);

                AppContent.getInstance().deviceState.setLoadStatus(1); //0没加载完，1加载完
                canLoadMore = true;

                break;

            case "DEV_CURR_PLAY_SD_MUSIC":
                DeviceMusicInfo deviceMusic = (DeviceMusicInfo) event.getData();

                currentTime = deviceMusic.getCurrentTime();  //当前时间
                // The device's music id becomes the shared current track before updatePlayingItem
                // reads it.
                musicState.setCurrentTrack(deviceMusic.getMusicId());// 设置正在播放的歌曲索引
                trackCount = deviceMusic.getMusicTotal(); //曲目数
                updatePlayingItem();

                break;
            case "DEV_CURR_ISPLAY_SD_MUSIC": // 播放状态
                // The event data is an int: 1 for playing, 0 for paused.
                playStatus = (int) event.getData();
                // 1 playing, 0 paused: the shared playing flag follows it before the refresh.
                AppContent.getInstance().deviceState.setPlaying(playStatus == 1);
                AppContent.getInstance().deviceState.refreshPlayState();
                break;
            case "SDCARD_PULLOUT":// SD卡拨出
                // Stops the timer from counting before leaving for MainActivity.
                playStatus = 0;
                intent = new Intent(SDCardplayMusicListActivity.this, MainActivity.class);
                startPage(intent);

                break;
            case "SDCARD_INSERT":// SD卡插入
                playStatus = 1;
                break;
            case "DEV_BTN_STOP_STATE":// 按压功能键

                break;
            case "DEV_MUTE_EVE_MSG":

                break;
        }
    }


    /**
     * 定义过滤器
     */
    private IntentFilter buildActionFilter() {
        // The same set of actions serves both the local and the global registration of
        // musicReceiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_MUSIC_NAME");
        filter.addAction("DEVICE_MUSIC_INFO");
        filter.addAction("DEVICE_PLAY_MUSICID");
        filter.addAction("DEVICE_PLAY_MUSIC_TOTAL");
        filter.addAction("DEVICE_PLAY_CUR_TIME");
        filter.addAction("DEVICE_PLAY_TOTAL_TIME");
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_REP_MODE");
        filter.addAction("DEVICE_MUSIC_INFO");
        filter.addAction("DEVICE_WORK_MODE");
        return filter;
    }
}
