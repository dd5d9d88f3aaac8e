package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.view.SoundControlViewTemp;

/**
 * Binding of layout lb_eq_volume: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class VolumeBinding extends ViewDataBinding {
    public final SoundControlViewTemp lpVolumeVol;
    public final SoundControlViewTemp lpVolumeHeight;
    public final SoundControlViewTemp lpVolumeLow;

    public VolumeBinding(View root) {
        super(root);
        lpVolumeVol = (SoundControlViewTemp) root.findViewById(R.id.lp_volume_vol);
        lpVolumeHeight = (SoundControlViewTemp) root.findViewById(R.id.lp_volume_height);
        lpVolumeLow = (SoundControlViewTemp) root.findViewById(R.id.lp_volume_low);
    }
}
