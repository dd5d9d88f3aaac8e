package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.view.SoundControlViewTemp;

/**
 * Binding of layout lb_eq_mic: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class MicEqBinding extends ViewDataBinding {
    public final SoundControlViewTemp lpMasterVol;
    public final SoundControlViewTemp lpMicEcho;
    public final SoundControlViewTemp lpMicBass;
    public final SoundControlViewTemp lpMicTreable;

    public MicEqBinding(View root) {
        super(root);
        lpMasterVol = (SoundControlViewTemp) root.findViewById(R.id.lp_master_vol);
        lpMicEcho = (SoundControlViewTemp) root.findViewById(R.id.lp_mic_echo);
        lpMicBass = (SoundControlViewTemp) root.findViewById(R.id.lp_mic_bass);
        lpMicTreable = (SoundControlViewTemp) root.findViewById(R.id.lp_mic_treable);
    }
}
