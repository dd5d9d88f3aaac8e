/*
 * Scans for Bluetooth LE devices, lists those whose advertisement data contains "rccontrol",
 * connects to a tapped entry through the SdkManager protocol, and shows or clears the connected
 * device's name. scanHandler carries the timing: message 1 ends a scan 10 seconds after it starts,
 * and message 2 fails a connection attempt 10 seconds after a HANDSHAKE_TIMEOUT event. Connection
 * results arrive as EventBus events in connectMessage, which is subscribed only between onStart
 * and onStop. The scan callback, the list adapter and the connect-success handler all share the
 * scanned-device list kept in AppContent's device state.
 */
package com.cyleto.deluxe.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.adapter.ItemAdapter;
import com.cyleto.deluxe.adapter.ViewHolder;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.event.MessageEvent;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.SdkManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：蓝牙连接
 */

public class ScanBTActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the connected device's name; tapping it offers to disconnect, and it is blanked on
     * disconnection.
     */
    private TextView connectedDeviceView;//连接设备的名称
    private RecyclerView scanList;//扫描设备展示列表

    /**
     * Shown while a connection attempt runs; a success, a disconnection event, the timeout or its
     * cancel button closes it.
     */
    private ProgressDialog mProgressConnDialog;


    /**
     * This spinning image replaces searchbtBtn while a scan runs, and tapping it stops the scan.
     */
    private ImageView scanningView;//扫描按钮
    private BluetoothAdapter bluetoothAdapter;
    private Animation scanAnimation = null;  //转动动画
    private Button searchbtBtn;
    /**
     * Its rows come straight from the shared scanned-device list, so clearing that list and
     * notifying empties the view.
     */
    private ItemAdapter deviceAdapter;//设备适配器
    private LinearLayoutManager layoutManager; //列表展示方式管理器
    private ImageView homeMenu, eqMenu, lampMenu;//菜单按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        showTitleMenu = true;
        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(getClass());
        registerReceiver(bluetoothReceiver, buildActionFilter());
        initViews();
        // 初始化设备列表
        setupDeviceList();

        // 初始化进度提示框
        mProgressConnDialog = new ProgressDialog(this);
        // Back presses and outside taps cannot close the dialog, so its cancel button or a
        // connection event must end it.
        mProgressConnDialog.setCancelable(false);
        mProgressConnDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.scan_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The attempt is over, so its queued timeout goes too.
                        scanHandler.removeMessages(2);
                        // 断开蓝牙连接
                        SdkManager.getInstance().getProtocol().disconnect();
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止扫描
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        // Pending scan-end and connect-timeout messages would act on this closed screen.
        scanHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(bluetoothReceiver);


    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        // 初始化蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 初始化列表控件
        connectedDeviceView = (TextView) findViewById(R.id.connectdevice);
        connectedDeviceView.setOnClickListener(this);

        scanList = (RecyclerView) findViewById(R.id.scan_list);
        scanningView = (ImageView) findViewById(R.id.scanningbtn);
        searchbtBtn = (Button) findViewById(R.id.searchbt_btn);

        homeMenu = (ImageView) findViewById(R.id.home_menu);
        homeButton = homeMenu;
        homeMenu.setOnClickListener(menuClickListener);
        eqMenu = (ImageView) findViewById(R.id.eq_menu);
        eqMenu.setOnClickListener(menuClickListener);
        eqButton = this.eqMenu;
        lampMenu = (ImageView) findViewById(R.id.lamp_menu);
        lampMenu.setOnClickListener(menuClickListener);
        lampButton = lampMenu;

        // 获取执行的动画
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.searchinganim);
        scanAnimation.setInterpolator(new LinearInterpolator());
        // 按钮增加点击事件
        searchbtBtn.setOnClickListener(this);
        scanningView.setOnClickListener(this);
        //存在已连接设备名称时显示
        if (!AppContent.getInstance().deviceState.getDeviceName().equals("")) {

            // An empty name means no device is recorded, and the label is then left unchanged.
            connectedDeviceView.setText(AppContent.getInstance().deviceState.getDeviceName());
        }
    }

    /**
     * Binds the list to the shared scanned-device list, with one row per device showing its name.
     */
    private void setupDeviceList() {
        layoutManager = new LinearLayoutManager(this);
        scanList.setLayoutManager(layoutManager);
        scanList.setHasFixedSize(true);
        scanList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        deviceAdapter = new ItemAdapter<BluetoothDevice>(this,
                R.layout.search_item_list,
                AppContent.getInstance().deviceState.getScannedDevices()) {
            @Override
            public void bindItem(ViewHolder viewHolder, BluetoothDevice bluetoothDevice, final int position) {
                viewHolder.setText(R.id.tv_device, bluetoothDevice.getName());
                viewHolder.setOnClickListener(R.id.tv_device, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap ends the scan the same way message 1 does, minus the toast, and
                        // cancels that pending message.
                        scanHandler.removeMessages(1);
                        // 停止转动
                        scanningView.clearAnimation();
                        searchbtBtn.setVisibility(View.VISIBLE);
                        scanningView.setVisibility(View.GONE);
                        // 停止扫描
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        // 存在连接显示提示框
                        if (AppContent.getInstance().deviceState.isConnected()) {
                            // With a device already connected, the user must confirm first;
                            // confirming drops the current link and blanks the label before
                            // connecting to the chosen device.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanBTActivity.this);

                            builder.setMessage(R.string.disconnect_tips);
                            builder.setPositiveButton(R.string.permission_confirmbtn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 断开连接
                                            clearConnection();
                                            // 连接选择的设备
                                            SdkManager.getInstance().getProtocol().connectDevice(bluetoothDevice);
                                            // 记录所选设备的位置
                                            AppContent.getInstance().deviceState.setSelectedDevice(position);
                                            // 显示连接中的提示框
                                            mProgressConnDialog.setMessage(getString(R.string.scan_connecting));
                                            // The dialog stays up until a connection event, the
                                            // timeout or its cancel button ends it.
                                            mProgressConnDialog.show();
                                        }
                                    });
                            builder.setNegativeButton(R.string.permission_cancelbtn,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });


                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {// 不存在连接直接连接


                            // Without a current connection the chosen device is connected at once,
                            // its list position is stored, and the progress dialog is shown.
                            SdkManager.getInstance().getProtocol().connectDevice(bluetoothDevice);//连接指定设备
                            // 记录所选设备的位置
                            AppContent.getInstance().deviceState.setSelectedDevice(position);
                            // 显示连接中的提示框
                            mProgressConnDialog.setMessage(getString(R.string.scan_connecting));
                            mProgressConnDialog.show();
                        }
                    }
                });

            }
        };
        scanList.setAdapter(deviceAdapter);
    }

    /**
     * Drops the link and blanks the connected-device label; both the label tap and the device-row
     * confirmation use it.
     */
    private void clearConnection() {
        disconnectBluetooth();
        connectedDeviceView.setText("");
    }

    private void disconnectBluetooth() {
        SdkManager.getInstance().getProtocol().disconnect();
    }

    /**
     * Both delayed timeouts land here: what 1 ends a scan, and what 2 fails a connection attempt.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Arrives 10 s after the search button starts a scan, unless a device tap or a tap
                // on the spinner removed it first.
                case 1: //扫描结束
                    // 停止转动
                    scanningView.clearAnimation();
                    searchbtBtn.setVisibility(View.VISIBLE);
                    scanningView.setVisibility(View.GONE);
                    // 停止扫描
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    // 提示扫描完成
                    AppContent.getInstance().toastHelper.show(R.string.scan_finish, 100, Gravity.CENTER);
                    break;

                // Sent only 10 s after HANDSHAKE_TIMEOUT; a success, a cancel or a disconnection
                // event during an attempt removes it first.
                case 2:// 连接超时
                    mProgressConnDialog.dismiss();
                    // 断开连接
                    SdkManager.getInstance().getProtocol().disconnect();
                    // 连接失败
                    AppContent.getInstance().toastHelper.show(R.string.connfail_tips, 100, Gravity.CENTER);
                    break;
            }
        }
    };

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {

            }
        };
    };

    /**
     * Static because it reads no instance state; these are the actions bluetoothReceiver is
     * registered for.
     */
    private static IntentFilter buildActionFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyleto.rc.SPPTHEMATCHERDEVICE");
        filter.addAction("com.cyleto.rc.SCANPERIPHERYDEVICE");
        filter.addAction("com.cyleto.rc.BLUETOOTHDISCONNECTION");
        return filter;
    }

    /**
     * Handles the results of a connection attempt, delivered on the main thread while the screen
     * is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void connectMessage(MessageEvent event) {
        String type = event.getMessage();
        switch (type) {

            case "com.cyleto.rc.BLUETOOTHCONNECTION": //蓝牙连接成功

                // A success ends the attempt, so the pending failure message is dropped.
                scanHandler.removeMessages(2);//连接超时消息取消

                // 停止显示进度框
                mProgressConnDialog.dismiss();

                BluetoothDevice device = (BluetoothDevice) event.getData();// 连接成功的设备
                final String deviceName = device.getName();
                // The name and address are stored only for a non-empty name; the address is also
                // persisted through saveValue under "BLEAddress".
                if (deviceName != null && !deviceName.equals("")) {

                    AppContent.getInstance().deviceState.setDeviceName(deviceName);
                    connectedDeviceView.setText(deviceName);
                    // 将连接的设备地址保存本地
                    AppContent.getInstance().deviceState.setDeviceAddress(device.getAddress());
                    AppContent.getInstance().saveValue("BLEAddress", device.getAddress());
                }
                bluetoothAdapter.stopLeScan(mLeScanCallback);// 停止扫描
                // 连接成功
                AppContent.getInstance().toastHelper.show(R.string.scan_connected, 100, Gravity.CENTER);
                // Marks the shared state as initialized once a link is up.
                AppContent.getInstance().deviceState.setInitialized(true);

                // 清空设备列表
                AppContent.getInstance().deviceState.getScannedDevices().clear();
                deviceAdapter.notifyDataSetChanged();

                // Right after connecting, the DEV_MUTE named data is sent through the protocol's
                // sender.
                SdkManager.getInstance().getProtocol().sender.onNamedData("DEV_MUTE", new byte[]{4, 4}, 0);
                break;
            case "HANDSHAKE_TIMEOUT":
                // 10秒后提示连接失败
                scanHandler.sendEmptyMessageDelayed(2, 1000 * 10);
                break;
            case "com.cyleto.rc.BLUETOOTHDISCONNECTION":

                // A failure toast appears only when an attempt was in progress; the label is
                // cleared on any disconnection.
                if (mProgressConnDialog.isShowing()) {

                    scanHandler.removeMessages(2);//连接超时消息取消
                    mProgressConnDialog.dismiss();
                    // 提示连接失败
                    AppContent.getInstance().toastHelper.show(R.string.connfail_tips, 100, Gravity.CENTER);
                }
                connectedDeviceView.setText("");
                break;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectdevice:// 点击断开连接
                // 存在连接显示提示框

                if (AppContent.getInstance().deviceState.isConnected()) {
                    // A disconnect is offered only while a device is connected; otherwise the tap
                    // does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage(R.string.disconnect_tips);
                    builder.setPositiveButton(R.string.permission_confirmbtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    clearConnection();
                                }
                            });
                    builder.setNegativeButton(R.string.permission_cancelbtn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                break;
            // The search button hides itself behind the spinner, stops any running scan, empties
            // the shared list, starts a fresh LE scan and schedules message 1 to end it after 10
            // s.
            case R.id.searchbt_btn:
                // 搜索按钮隐藏
                searchbtBtn.setVisibility(View.GONE);
                //扫描按钮显示
                scanningView.setVisibility(View.VISIBLE);
                //动画开始
                scanningView.startAnimation(scanAnimation);
                //如果已经开始扫描，先停止
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                //清除已经保存的设备
                AppContent.getInstance().deviceState.getScannedDevices().clear();
                //刷新列表
                deviceAdapter.notifyDataSetChanged();
                //开始蓝牙扫描
                bluetoothAdapter.startLeScan(mLeScanCallback);
                //10000毫秒后，停止扫描
                scanHandler.sendEmptyMessageDelayed(1, 10000);
                break;
            case R.id.scanningbtn:// 点击转圈图片取消扫描
                // The scan ends by hand, so its pending scan-end message goes too.
                scanHandler.removeMessages(1);
                // 停止转动
                scanningView.clearAnimation();
                searchbtBtn.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.GONE);
                // 停止扫描
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                break;
        }
    }


    /**
     * 扫描回调函数
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Scan results can arrive off the main thread, so each one is posted to the UI thread,
        // where the shared list and the adapter are touched.
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 扫描的设备不在列表中时，添加到列表中
                    if (!AppContent.getInstance().deviceState.getScannedDevices().contains(device)) {

                        // A device is added once, only with a non-empty name, and only when its
                        // raw scan record, turned into a String with the default charset, contains
                        // "rccontrol". Duplicates are detected with List.contains, which for
                        // BluetoothDevice compares addresses.
                        if (device.getName() != null
                                && device.getName().length() > 0) {

                            String searchName = new String(scanRecord);
                            if (searchName.contains("rccontrol")) { // 只显示广播数据中含 rccontrol 的设备
                                AppContent.getInstance().deviceState.getScannedDevices().add(device);
                                deviceAdapter.notifyItemInserted(AppContent.getInstance().deviceState.getScannedDevices().size());
                            }
                        }
                    }
                }
            });
        }
    };

}
