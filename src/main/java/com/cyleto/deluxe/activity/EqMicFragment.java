/*
 * Presents four microphone sliders for volume, echo, bass and treble, and keeps them in step with
 * the shared deviceState in AppContent. onCreateView inflates the binding and then calls
 * setupControls. That registers the local receiver, hooks up the slider listener, attaches a
 * VolumeCommands and fills each slider from deviceState. Slider moves go to onProgressChanged,
 * which sends the value to the device only while micAdjustable is true. onResume asks the device
 * for all four values. The receiver stays registered until onDestroyView removes it.
 */
package com.cyleto.deluxe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.base.AppContent;
import com.cyleto.deluxe.base.BaseFragment;
import com.cyleto.deluxe.databinding.MicEqBinding;
import com.cyleto.deluxe.view.SoundControlViewTemp;
import com.cyleto.library.SdkManager;
import com.cyleto.library.command.VolumeCommands;

/**
 * 麦克风音效Fragment
 */
public class EqMicFragment extends BaseFragment implements SoundControlViewTemp.SliderListener {

    /**
     * Set in onCreateView before setupControls runs, and read afterwards by the receiver and by
     * onProgressChanged.
     */
    private MicEqBinding binding;

    /**
     * Stays null until setupControls runs, so onResume and onProgressChanged depend on
     * onCreateView having run first.
     */
    private VolumeCommands eqController;

    /**
     * Kept as a field so that onDestroyView unregisters from the same manager instance that
     * registered the receiver.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Sliders are refreshed from the shared deviceState, not from intent extras, so each slider
     * shows whatever deviceState holds when the action is delivered. Only the actions added in
     * buildIntentFilter arrive here.
     */
    private BroadcastReceiver micReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "DEVICE_MIC_VOLUME":
                    binding.lpMasterVol.setProgress(AppContent.getInstance().deviceState.micVolume);
                    break;
                case "DEVICE_MIC_ECHO":
                    binding.lpMicEcho.setProgress(AppContent.getInstance().deviceState.micEcho);
                    break;
                case "DEVICE_MIC_BASS":
                    binding.lpMicBass.setProgress(AppContent.getInstance().deviceState.micBass);
                    Log.e("TAG", AppContent.getInstance().deviceState.micBass + "DEVICE_MIC_BASS");
                    break;
                case "DEVICE_MIC_TREBLE":
                    binding.lpMicTreable.setProgress(AppContent.getInstance().deviceState.micTreble);
                    Log.e("TAG", AppContent.getInstance().deviceState.micTreble + "DEVICE_MIC_TREBLE");
                    break;
            }
        }
    };

    /**
     * Needs binding to be inflated first, because the receiver and the sliders both use it. The
     * receiver registered here is removed again in onDestroyView().
     */
    private void setupControls() {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(micReceiver, buildIntentFilter());

        // All four sliders share this fragment as their listener, so onProgressChanged tells them
        // apart by view id.
        binding.lpMasterVol.setListener(this);
        binding.lpMicEcho.setListener(this);
        binding.lpMicBass.setListener(this);
        binding.lpMicTreable.setListener(this);

        // The object returned by attach is kept and used for every later set and get call in this
        // fragment.
        eqController = SdkManager.getInstance().attach(new VolumeCommands());
        // Seeding from deviceState shows the last known values at once, before any broadcast comes
        // in.
        binding.lpMasterVol.setProgress(AppContent.getInstance().deviceState.micVolume);
        binding.lpMicEcho.setProgress(AppContent.getInstance().deviceState.micEcho);
        binding.lpMicBass.setProgress(AppContent.getInstance().deviceState.micBass);
        binding.lpMicTreable.setProgress(AppContent.getInstance().deviceState.micTreble);
    }

    /**
     * The four actions listed here are the ones micReceiver handles; an action missing from this
     * filter would never reach it.
     */
    private IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_MIC_VOLUME");
        intentFilter.addAction("DEVICE_MIC_ECHO");
        intentFilter.addAction("DEVICE_MIC_TREBLE");
        intentFilter.addAction("DEVICE_MIC_BASS");
        return intentFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the container adds the returned root itself. setupControls
        // must come after this line, since it dereferences binding.
        binding = DataBindingUtil.inflate(inflater, R.layout.lb_eq_mic, container, false);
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

    /**
     * Each case follows the same gate. If micAdjustable is false, a toast is shown and the slider
     * is put back to 0, and nothing is sent. For example, dragging bass to 40 while micAdjustable
     * is false leaves lpMicBass at 0 and the device unchanged.
     */
    @Override
    public void onProgressChanged(SoundControlViewTemp soundControlView, int progress, float velocity) {
        switch (soundControlView.getId()) {
            case R.id.lp_master_vol:
                if (AppContent.getInstance().deviceState.micAdjustable)
                    eqController.setMicVolume(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpMasterVol.setProgress(0);
                }
                break;
            case R.id.lp_mic_bass:
                if (AppContent.getInstance().deviceState.micAdjustable)
                    eqController.setMicBass(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpMicBass.setProgress(0);
                }
                break;
            case R.id.lp_mic_echo:
                if (AppContent.getInstance().deviceState.micAdjustable)
                    eqController.setMicEcho(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpMicEcho.setProgress(0);
                }
                break;
            case R.id.lp_mic_treable:
                if (AppContent.getInstance().deviceState.micAdjustable)
                    eqController.setMicTreble(progress);
                else {
                    AppContent.getInstance().toastHelper.show(R.string.sub_tips, 100, Gravity.CENTER);
                    binding.lpMicTreable.setProgress(0);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setupControls; once this runs, broadcasts no longer touch
        // the destroyed binding.
        broadcastManager.unregisterReceiver(micReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the current volume, echo, bass and treble each time the fragment resumes. The
        // sliders themselves change only when micReceiver gets a matching action.
        eqController.getMicVolume();
        eqController.getMicEcho();
        eqController.getMicBass();
        eqController.getMicTreble();
    }

}
