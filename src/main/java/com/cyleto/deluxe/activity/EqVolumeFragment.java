/*
 * Presents three sliders for master volume, treble (lpVolumeHeight) and bass (lpVolumeLow), filled
 * from the shared deviceState and refreshed by local broadcasts. onCreateView inflates the binding
 * and calls setupControls. That attaches a VolumeCommands, registers the receiver, sets the slider
 * listener and seeds the values. Slider moves are sent to the device, and onResume requests the
 * three current values. onDestroyView unregisters the receiver.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.databinding.VolumeBinding;
import com.cyleto.deluxe.view.SoundControlViewTemp;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.VolumeCommands;

/**
 * 音效Fragment
 */
public class EqVolumeFragment extends BaseFragment implements SoundControlViewTemp.SliderListener {
    /**
     * Assigned in onCreateView; both the receiver and onProgressChanged use it.
     */
    private VolumeBinding binding;

    /**
     * Null until setupControls, so onResume relies on onCreateView having run first.
     */
    private VolumeCommands eqController;

    private LocalBroadcastManager broadcastManager;

    /**
     * Maps each action to one slider and reads the value from deviceState, not from the intent.
     * Volume comes through getVolume(), while treble and bass are read as fields.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_VOLUME":
                    binding.lpVolumeVol.setProgress(AppContent.getInstance().deviceState.getVolume());
                    break;
                case "DEVICE_VOLUME_TREBLE":
                    binding.lpVolumeHeight.setProgress(AppContent.getInstance().deviceState.treble);
                    break;
                case "DEVICE_VOLUME_BASS":
                    binding.lpVolumeLow.setProgress(AppContent.getInstance().deviceState.bass);
                    break;
            }
        }
    };

    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("DEVICE_VOLUME");
        intentFilter.addAction("DEVICE_VOLUME_TREBLE");
        intentFilter.addAction("DEVICE_VOLUME_BASS");

        return intentFilter;
    }

    /**
     * Requires binding to be inflated already. The controller is attached before the receiver is
     * registered, and the sliders are seeded last with the stored values.
     */
    private void setupControls() {
        eqController = SdkManager.getInstance().attach(new VolumeCommands());
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(volumeReceiver, buildIntentFilter());
        binding.lpVolumeVol.setListener(this);
        binding.lpVolumeLow.setListener(this);
        binding.lpVolumeHeight.setListener(this);

        binding.lpVolumeVol.setProgress(AppContent.getInstance().deviceState.getVolume());
        binding.lpVolumeHeight.setProgress(AppContent.getInstance().deviceState.treble);
        binding.lpVolumeLow.setProgress(AppContent.getInstance().deviceState.bass);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setupControls must follow this inflate because it reads binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.lb_eq_volume, container, false);
        setupControls();
        return binding.getRoot();
    }

    @Override
    public void onStartTouch(SoundControlViewTemp soundControlView, int progress, float velocity) {

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onProgressChanged(SoundControlViewTemp soundControlView, int progress, float velocity) {
//        根据锁进行
        switch (soundControlView.getId()) {
            // Volume has no adjustable check, so it is sent whatever eqAdjustable holds.
            case R.id.lp_volume_vol:
                eqController.setVolume(progress);
                break;
            case R.id.lp_volume_height:
                // While eqAdjustable is false, treble and bass show a toast and reset their slider
                // to 0. For example, moving treble to 30 leaves lpVolumeHeight at 0 and sends
                // nothing.
                if (AppContent.getInstance().deviceState.eqAdjustable)
                    eqController.setTreble(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpVolumeHeight.setProgress(0);
                }
                break;
            case R.id.lp_volume_low:
                if (AppContent.getInstance().deviceState.eqAdjustable)
                    eqController.setBass(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpVolumeLow.setProgress(0);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in setupControls, so broadcasts stop reaching this
        // fragment's binding.
        broadcastManager.unregisterReceiver(volumeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the device for volume, treble and bass each time the fragment becomes active again.
        eqController.getVolume();
        eqController.getTreble();
        eqController.getBass();
    }
}
