/*
 * Drives the FM radio screen: a frequency slider plus tune, scan, play, favorite and list buttons,
 * sent to the device through an FmRadioCommands attached to SdkManager. Device replies arrive as
 * local broadcasts whose extras are DevicePair objects. fmReceiver reads their tags, writes the
 * frequency into the shared AppContent deviceState, and redraws the label, slider and play icon.
 * setFrequency is the only method that sets the frequency text and picks the favorite icon. A
 * non-cancelable progress dialog shows during a scan, and any dismissal of it triggers a device
 * status request. onCreate binds the layout and runs initViews before registering the receiver,
 * because the receiver uses binding, scanDialog and fmPlayer.
 */
package com.cyleto.deluxe.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.databinding.RadioBinding;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.favorite.FavoritesManager;
import com.cyleto.deluxe.model.FmFavorite;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.deluxe.view.FmSeekBarView;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.FmRadioCommands;
import com.cyleto.library.model.DevicePair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioActivity extends BaseActivity implements View.OnClickListener, FmSeekBarView.OnFmSeekChangeListener {
    private RadioBinding binding;
    /**
     * 一个进度条动画，用于搜索时提示用户
     */
    private ProgressDialog scanDialog;
    private FmRadioCommands fmPlayer;
    /**
     * True after setPlayState(0) and false after setPlayState(1). Only setPlayState changes it.
     */
    private boolean playing = false;
    private FavoritesManager favoritesManager;

    /**
     * 搜索超时时提示并关闭进度框用的handler
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppContent.getInstance().toastHelper.show("The search timeout", 1000, Gravity.CENTER);
            scanDialog.dismiss();
        }
    };
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onCreate for the actions listed by buildFilter. Each handled extra is a
     * DevicePair stored under the same key as its action name, and its tag carries the payload.
     */
    private BroadcastReceiver fmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_FM_CUR_CH":
                case "DEVICE_FM_TOTAL_CH":
                    break;

                case "DEVICE_FM_SEARCH":
                    /**
                     * 搜索状态
                     */
                    int mode = (int) ((DevicePair) intent.getSerializableExtra("DEVICE_FM_SEARCH")).getTag();

                    /**
                     * 开始扫描
                     */
                    if (mode == 1) {
                        // A scan start wipes the shared station list. The dialog is shown only if
                        // it isn't already up, so repeated start reports don't open it twice.
                        AppContent.getInstance().deviceState.fmList.clear();
                        if (!scanDialog.isShowing()) {

                            scanDialog.setMessage(getResources().getString(R.string.fm_scanning_tips));

                            scanDialog.show();
                        }
                    } else {
                        // Any mode other than 1 closes the dialog, which also triggers a status
                        // request through its dismiss listener, and then asks the device for its
                        // current frequency.
                        scanDialog.dismiss();
                        fmPlayer.getFrequency();
                    }
                    break;

                case "DEVICE_FM_CURRENT_FREQ":
                    DevicePair freData = (DevicePair) intent.getSerializableExtra("DEVICE_FM_CURRENT_FREQ");

                    // The tag must be a boxed Float, and dividing it by 10 gives the displayed
                    // value. Example: a tag of 1015 becomes 101.5.
                    AppContent.getInstance().deviceState.fmFrequency = (float) freData.getTag() / 10f;
                    Log.e("TAG", "收到电台频点:" + AppContent.getInstance().deviceState.fmFrequency);

                    // The frequency is stored even when there is no binding. The label and slider
                    // are only touched when a binding exists.
                    if (binding != null) {
                        setFrequency(AppContent.getInstance().deviceState.fmFrequency);
                        binding.frequencySeekBar.setProgress(AppContent.getInstance().deviceState.fmFrequency);
                    }
                    break;

                case "DEVICE_FM_LIST":
                    break;

                case "DEVICE_LIST_OVER":
                    break;

                case "DEVICE_MUTE_STATUS":
                    break;
                case "DEVICE_PLAY_STATUS":
                    int[] status = (int[]) ((DevicePair) intent.getSerializableExtra("DEVICE_PLAY_STATUS"))
                            .getTag();

                    // A status array with fewer than two entries is ignored. The icon changes only
                    // when the first entry is 3: a second entry of 0 maps to setPlayState(0), and
                    // any other value maps to setPlayState(1).
                    if (status.length < 2) return;
                    if (status[0] == 3) {
                        if (status[1] == 0) {
                            setPlayState(0);
                        } else {
                            setPlayState(1);
                        }
                    }
                    break;

                case "DEVICE_WORK_MODE":
                    int mod = ((int[]) ((DevicePair) intent.getSerializableExtra("DEVICE_WORK_MODE"))
                            .getTag())[0];

                    // Only a work mode of 3 triggers a frequency request. Other modes leave the
                    // screen as it is.
                    if (mod != 3)
                        break;
                    fmPlayer.getFrequency();
                    break;
            }
        }
    };


    //更新界面上的关于当前频率的组件
    private void setFrequency(float fre) {
        // Writes the value into the shared device state as well, so later reads of
        // deviceState.fmFrequency match the label.
        AppContent.getInstance().deviceState.fmFrequency = fre;
        binding.frequencyText.setText(String.valueOf(fre));
        // The favorite check parses the label text back to a Float, so it compares the value as
        // displayed. Example: 101.5 is shown as "101.5" and looked up as 101.5.
        if (FmFavorite.contains(AppContent.getInstance().deviceState.favoriteChannels, Float.valueOf(binding.frequencyText.getText().toString()))) {
            binding.favoriteButton.setImageResource(R.mipmap.lb_fm_favorite);
        } else {
            binding.favoriteButton.setImageResource(R.mipmap.lb_fm_unfavorite_daytime);
        }
    }

    /**
     * 设置作为显示在播放按钮上的图标，和成员，playing
     *
     * @param state 1是暂停，0是播放
     */
    private void setPlayState(int state) {
        // Values other than 0 and 1 change neither the icon nor the playing field.
        switch (state) {
            case 0:
                playing = true;

                binding.playButton.setImageResource(R.mipmap.lb_fm_play_daytime);
                break;
            case 1:
                playing = false;
                binding.playButton.setImageResource(R.mipmap.fm_mutebtn);
                break;
        }
    }

    /**
     * Lists every action that fmReceiver switches on. An action left out here would never reach
     * the receiver.
     */
    private IntentFilter buildFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_FM_CUR_CH");
        filter.addAction("DEVICE_FM_CURRENT_FREQ");
        filter.addAction("DEVICE_FM_TOTAL_CH");
        filter.addAction("DEVICE_FM_SEARCH");
        filter.addAction("DEVICE_MUTE_STATUS");
        filter.addAction("DEVICE_PLAY_STATUS");
        filter.addAction("DEVICE_WORK_MODE");
        filter.addAction("DEVICE_FM_LIST");
        filter.addAction("DEVICE_LIST_OVER");
        return filter;
    }

    private void initViews() {
        // Attached first because the dialog's stop button and the mode and status requests below
        // all go through fmPlayer.
        fmPlayer = SdkManager.getInstance().attach(new FmRadioCommands());

        /**
         * 为标题栏配置功能
         */
        homeButton = (ImageView) findViewById(R.id.home_menu); //home_menu、eq_menu、lamp_menu是其他activity布局中公用的，因此在这里不做多余注释
        // The title bar buttons are fields inherited from BaseActivity and share its
        // menuClickListener.
        homeButton.setOnClickListener(menuClickListener);

        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);

        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);

        /**
         * 初始化异步进度条
         */

        scanDialog = new ProgressDialog(this);
        // Neither the back key nor an outside touch closes the dialog. It ends only through its
        // stop button or a call to dismiss.
        scanDialog.setCancelable(false);
        scanDialog.setCanceledOnTouchOutside(false);
        scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.stop_scanfm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fmPlayer.sendKey16Again();
                        scanDialog.dismiss();
                    }
                });
        // Runs on every dismissal, whether from the stop button, the end of a scan or the timeout
        // handler, so each one is followed by a device status request.
        scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkManager.getInstance().getProtocol().requestDeviceStatus();
            }
        });

        binding.leftButton.setOnClickListener(this);
        binding.searchButton.setOnClickListener(this);
        binding.rightButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.listButton.setOnClickListener(this);
        // This activity is the slider's FmSeekBarView listener and receives the onSeek callbacks
        // below.
        binding.frequencySeekBar.setOnSeekBarChangeListener(this);
        binding.favoriteButton.setOnClickListener(this);


        // FM mode is only requested when the shared work mode isn't already 3. The status request
        // follows either way, and both calls are skipped if attach returned null.
        if (this.fmPlayer != null) {
            if (AppContent.getInstance().deviceState.workMode != 3) {

                fmPlayer.setFmMode();
            }
            SdkManager.getInstance().getProtocol().requestDeviceStatus();
        }

        // Until the device replies, the slider and the label start from the cached shared
        // frequency.
        binding.frequencySeekBar.setProgress(AppContent.getInstance().deviceState.fmFrequency);
        setFrequency(AppContent.getInstance().deviceState.fmFrequency);

        favoritesManager = new FavoritesManager();
        // After a successful save, the favorite icon is redrawn for the current frequency. A
        // failed save leaves the icon unchanged.
        favoritesManager.setCallback(new FavoritesManager.FavoriteCallback() {
            @Override
            public void onResult(boolean successful) {
                if (successful) {
                    setFrequency(AppContent.getInstance().deviceState.fmFrequency);
                }
            }
        });
    }

    @Override
    public void onSeekStart(SeekBar seekBar) {

    }

    @Override
    public void onSeekChanged(SeekBar seekBar, float progress) {
        // Updates the display and also sends the new frequency to the device.
        setFrequency(progress);
        fmPlayer.setFrequency(progress);
    }

    @Override
    public void onSeekChangedByUser(SeekBar seekBar, float progress, boolean fromUser) {
        // Only moves made by the user update the label. Nothing is sent to the device from this
        // callback.
        if (fromUser) {
            setFrequency(progress);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBusMessage(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the favorite for the displayed frequency. An existing entry is removed at
            // once and the icon redrawn. A new one goes through the save dialog, whose callback
            // redraws the icon on success.
            case R.id.lb_fm_favorite:
                if (FmFavorite.contains(AppContent.getInstance().deviceState.favoriteChannels, Float.valueOf(binding.frequencyText.getText().toString()))) {
                    FmFavorite.remove(AppContent.getInstance().deviceState.favoriteChannels, Float.valueOf(binding.frequencyText.getText().toString()));

                    setFrequency(Float.valueOf(binding.frequencyText.getText().toString()));

                } else {
                    favoritesManager.showSaveDialog(getSupportFragmentManager(), binding.frequencyText.getText().toString());
                }
                break;

            case R.id.lb_fm_left:
                fmPlayer.sendKey12();
                break;

            case R.id.lb_fm_right:
                fmPlayer.sendKey11();
                break;

            case R.id.lb_fm_search:
                /**
                 * 开始搜索，清除之前搜索到的电台列表
                 */
                AppContent.getInstance().deviceState.fmList.clear();
                // The station list is cleared before the scan key is sent. A DEVICE_FM_SEARCH
                // reply with mode 1 then opens the scan dialog.
                fmPlayer.sendKey16();
                break;

            case R.id.lb_fm_play:
                // The play icon does not change here. It changes only when a DEVICE_PLAY_STATUS
                // broadcast arrives.
                SdkManager.getInstance().getProtocol().setKeyValue((byte) 0x12);
                break;

            case R.id.lb_fm_list:
                startPage(new Intent(this, RadioListActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViews, which wires its buttons and slider.
        binding = DataBindingUtil.setContentView(this, R.layout.radio_activity);
        this.showTitleMenu = true;

        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(this.getClass());
        initViews();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered after initViews so that scanDialog, fmPlayer and binding are set before any
        // broadcast is handled. It is unregistered in onDestroy.
        broadcastManager.registerReceiver(fmReceiver, buildFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(fmReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (binding != null){
            // Re-syncs the slider with deviceState.fmFrequency each time the screen returns to the
            // foreground.
            binding.frequencySeekBar.setProgress(AppContent.getInstance().deviceState.fmFrequency);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration lasts only while the activity is started, matched by the
        // unregister call in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
