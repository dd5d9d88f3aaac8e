/*
 * Drives the lamp page from two directions: taps send commands through a LampCommands attached via
 * SdkManager, and local broadcasts update the switch image and the checked scene. onCreate
 * inflates the layout and runs initViews, which shows the scene stored in deviceState. It then
 * registers lampReceiver for DEVICE_LAMP_SCENE_MODE and DEVICE_LAMP_STATUS and asks for the lamp
 * status; onDestroy unregisters the receiver. The showingReport flag keeps scene checks made from
 * a report from going back out as commands.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.LampCommands;
import com.cyleto.library.model.DevicePair;

/**
 * Lamp page: switches the speaker's lamp on and off and picks one of its scene modes.
 */
public class LampActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Stays null when attach returned null; every sending path checks for that first.
     */
    private LampCommands lampCommands;
    private ImageView switchButton;
    private TextView sceneText;
    private RadioGroup sceneGroup;
    /**
     * Radio button ids in scene order: index i holds scene i + 1.
     */
    private static final int[] SCENE_BUTTONS = {R.id.lamp_scene_1, R.id.lamp_scene_2, R.id.lamp_scene_3, R.id.lamp_scene_4};
    /**
     * True while a speaker report, not the user, checks a scene: no frame is sent then.
     */
    private boolean showingReport;
    /**
     * Mirrors the switch image: showLamp sets it from a status report, and a tap flips it before
     * the command goes out.
     */
    private boolean lampOn = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * The lamp status the page asked for on open, and the scene mode, which BluetoothServiceCyleto
     * stores in deviceState before this runs.
     */
    private BroadcastReceiver lampReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("DEVICE_LAMP_STATUS".equals(intent.getAction())) {
                // The DevicePair tag is cast to int[], and any non-zero first element counts as
                // lamp on.
                showLamp(((int[]) ((DevicePair) intent.getSerializableExtra("DEVICE_LAMP_STATUS")).getTag())[0] != 0);
            } else {
                // Any other action can only be the scene-mode one, since the filter holds just
                // these two; the mode itself is read from deviceState.
                showSceneMode();
            }
        }
    };

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.home_menu);
        homeButton.setOnClickListener(menuClickListener);

        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);

        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);

        lampCommands = SdkManager.getInstance().attach(new LampCommands());
        switchButton = (ImageView) findViewById(R.id.lamp_switch_btn);
        switchButton.setOnClickListener(this);
        sceneGroup = (RadioGroup) findViewById(R.id.lamp_scene_group);
        sceneGroup.setOnCheckedChangeListener(this);
        sceneText = (TextView) findViewById(R.id.lamp_scene_text);
        // Runs after sceneGroup and sceneText are assigned, because showSceneMode uses both.
        showSceneMode();
    }

    private void showSceneMode() {
        int mode = AppContent.getInstance().deviceState.getLampSceneMode();
        sceneText.setText(getString(R.string.lamp_scene_format, mode));
        // check and clearCheck call onCheckedChanged right away, so the flag has to be up around
        // them.
        showingReport = true;
        // Modes 1 to 4 check a button; for example, mode 3 checks SCENE_BUTTONS[2], which is
        // lamp_scene_3. Any other value clears the group.
        if (mode >= 1 && mode <= SCENE_BUTTONS.length) {
            sceneGroup.check(SCENE_BUTTONS[mode - 1]);
        } else {
            sceneGroup.clearCheck();
        }
        showingReport = false;
    }

    private void showLamp(boolean on) {
        lampOn = on;
        switchButton.setImageResource(lampOn ? R.mipmap.lamp_on : R.mipmap.lamp_off);
    }

    @Override
    public void onClick(View v) {
        // attach returns null until the SDK is initialized.
        if (v.getId() == R.id.lamp_switch_btn && lampCommands != null) {
            // The image flips first, and the command then sends the new state: 1 for on, 0 for
            // off.
            showLamp(!lampOn);
            lampCommands.setLampStatus(lampOn ? 1 : 0, 0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (lampCommands == null || showingReport) return;
        // Scene n is SCENE_BUTTONS[n - 1]; clearCheck gives -1, which sends nothing.
        for (int i = 0; i < SCENE_BUTTONS.length; i++) {
            if (SCENE_BUTTONS[i] == checkedId) {
                // For example, tapping lamp_scene_2 matches i = 1 and sends scene 2.
                lampCommands.setSceneMode(i + 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp);
        this.showTitleMenu = true;

        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(this.getClass());
        initViews();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("DEVICE_LAMP_SCENE_MODE");
        filter.addAction("DEVICE_LAMP_STATUS");
        // Registered after initViews, so sceneText, sceneGroup and switchButton exist before any
        // broadcast can reach showSceneMode or showLamp.
        broadcastManager.registerReceiver(lampReceiver, filter);
        if (lampCommands != null) {
            // The request goes out only after the receiver is registered, so the reply has a
            // listener when it arrives.
            lampCommands.getLampStatus(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate; otherwise the broadcast manager would keep
        // a reference to this destroyed page.
        broadcastManager.unregisterReceiver(lampReceiver);
    }
}
