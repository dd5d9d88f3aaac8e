/*
 * Shows the AUX page. onCreate registers the activity with ActivityHelper and then runs initViews,
 * which wires the three menu-bar buttons to the inherited menuClickListener and the play button to
 * this class. initViews then attaches a ModeCommands through SdkManager. The play button and the
 * mode switch both act only when that attach returned an object, and the mode check reads the
 * shared deviceState held by AppContent.
 */
package com.cyleto.deluxe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseActivity;
import com.cyleto.deluxe.util.ActivityHelper;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.ModeCommands;

/**
 * AUX input page: puts the speaker in work mode 4 and toggles its play state.
 */
public class AuxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null when attach returned null; both places that use it check for that first.
     */
    private ModeCommands modeCommands;

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.home_menu);
        homeButton.setOnClickListener(menuClickListener);

        eqButton = (ImageView) findViewById(R.id.eq_menu);
        eqButton.setOnClickListener(menuClickListener);

        lampButton = (ImageView) findViewById(R.id.lamp_menu);
        lampButton.setOnClickListener(menuClickListener);

        findViewById(R.id.aux_play_btn).setOnClickListener(this);

        // attach returns null until the SDK is initialized.
        modeCommands = SdkManager.getInstance().attach(new ModeCommands());
        // Switch the speaker to AUX only when it isn't already in mode 4.
        if (modeCommands != null && AppContent.getInstance().deviceState.workMode != 4) {
            modeCommands.setWorkMode4();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aux);
        this.showTitleMenu = true;

        ActivityHelper.addActivity(this);
        ActivityHelper.removeFinished();
        ActivityHelper.setCurrentActivity(this.getClass());
        // Must run after setContentView, since every findViewById in initViews needs the inflated
        // activity_aux layout.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks from any other view, and taps made while no ModeCommands is attached.
        if (v.getId() == R.id.aux_play_btn && modeCommands != null) {
            modeCommands.sendKey1();
        }
    }
}
