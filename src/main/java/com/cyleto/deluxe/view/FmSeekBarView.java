package com.cyleto.deluxe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The FM tuning slider: 87.5 to 108.0 MHz in steps of 0.1 MHz.
 */
public class FmSeekBarView extends SeekBar {
    private static final int MIN_TENTHS = 875;
    private static final int MAX_TENTHS = 1080;

    public interface OnFmSeekChangeListener {
        void onSeekStart(SeekBar seekBar);

        /**
         * The user let go of the slider at this frequency.
         */
        void onSeekChanged(SeekBar seekBar, float frequency);

        /**
         * Every change of the frequency, while dragging (fromUser) or set by code.
         */
        void onSeekChangedByUser(SeekBar seekBar, float frequency, boolean fromUser);
    }

    public FmSeekBarView(Context context) {
        this(context, null);
    }

    public FmSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_TENTHS - MIN_TENTHS);
    }

    /**
     * Moves the slider to the step nearest the frequency in MHz.
     */
    public void setProgress(float frequency) {
        setProgress(Math.round(frequency * 10) - MIN_TENTHS);
    }

    private static float toFrequency(int progress) {
        // Divided as tenths so that the float is the one nearest the decimal value (98.1, not 98.100006).
        return (MIN_TENTHS + progress) / 10f;
    }

    public void setOnSeekBarChangeListener(final OnFmSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeekChangedByUser(seekBar, toFrequency(progress), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onSeekStart(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSeekChanged(seekBar, toFrequency(seekBar.getProgress()));
            }
        });
    }
}
