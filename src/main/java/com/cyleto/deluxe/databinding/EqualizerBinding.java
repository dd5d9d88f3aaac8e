/*
 * Looks up the equalizer layout's views once, in the constructor, and exposes them as final
 * fields. These are the preset list, eight band sliders numbered like their ids band_seek_bar1 to
 * band_seek_bar8, and the reset and save buttons. A field is null when the root has no view with
 * its id.
 */
package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.view.VerticalSeekBar;

/**
 * Binding of layout lb_eq_equilizer: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class EqualizerBinding extends ViewDataBinding {
    public final RecyclerView presetList;
    public final VerticalSeekBar bandSeekBar1;
    public final VerticalSeekBar bandSeekBar2;
    public final VerticalSeekBar bandSeekBar3;
    public final VerticalSeekBar bandSeekBar4;
    public final VerticalSeekBar bandSeekBar5;
    public final VerticalSeekBar bandSeekBar6;
    public final VerticalSeekBar bandSeekBar7;
    public final VerticalSeekBar bandSeekBar8;
    public final Button resetButton;
    public final Button saveButton;

    public EqualizerBinding(View root) {
        super(root);
        // Each lookup is cast to its field's type, so a layout whose widget differs throws
        // ClassCastException while the binding is built.
        presetList = (RecyclerView) root.findViewById(R.id.lb_eq_preset_list);
        bandSeekBar1 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar1);
        bandSeekBar2 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar2);
        bandSeekBar3 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar3);
        bandSeekBar4 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar4);
        bandSeekBar5 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar5);
        bandSeekBar6 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar6);
        bandSeekBar7 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar7);
        bandSeekBar8 = (VerticalSeekBar) root.findViewById(R.id.band_seek_bar8);
        resetButton = (Button) root.findViewById(R.id.lb_eq_reset_btn);
        saveButton = (Button) root.findViewById(R.id.lb_eq_save_btn);
    }
}
