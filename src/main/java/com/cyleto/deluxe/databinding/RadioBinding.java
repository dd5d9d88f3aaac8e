/*
 * Binds the FM radio layout's controls in one pass. The constructor finds each view under the root
 * by id and casts it to the type its field declares. Callers then reach the controls, the
 * frequency text and the FmSeekBarView slider through final fields, without repeated lookups.
 */
package com.cyleto.deluxe.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.deluxe.R;
import com.cyleto.deluxe.view.FmSeekBarView;

/**
 * Binding of layout radio_activity: the root view's tag names this class, which DataBindingUtil
 * builds with that root view.
 */
public class RadioBinding extends ViewDataBinding {
    public final ImageView favoriteButton;
    public final Button leftButton;
    public final Button rightButton;
    public final Button searchButton;
    public final ImageView playButton;
    public final Button listButton;
    public final TextView frequencyText;
    public final FmSeekBarView frequencySeekBar;

    public RadioBinding(View root) {
        super(root);
        // favoriteButton and playButton are ImageViews and the other four controls are Buttons;
        // each cast must match the widget in the layout, or construction throws.
        favoriteButton = (ImageView) root.findViewById(R.id.lb_fm_favorite);
        leftButton = (Button) root.findViewById(R.id.lb_fm_left);
        rightButton = (Button) root.findViewById(R.id.lb_fm_right);
        searchButton = (Button) root.findViewById(R.id.lb_fm_search);
        playButton = (ImageView) root.findViewById(R.id.lb_fm_play);
        listButton = (Button) root.findViewById(R.id.lb_fm_list);
        frequencyText = (TextView) root.findViewById(R.id.fm_frequency_text);
        frequencySeekBar = (FmSeekBarView) root.findViewById(R.id.fm_frequency_seekbar);
    }
}
