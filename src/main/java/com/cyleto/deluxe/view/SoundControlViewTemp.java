/*
 * Turns a user's drag on a 0-to-32 slider into level changes that each carry a speed. A touch
 * start records the starting level and time, and each later user change measures its speed against
 * the previous change before replacing both, so every speed is measured within one touch.
 */
package com.cyleto.deluxe.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A level slider for the speaker's volume, tone and mic settings, 0 to 32. Only the user's changes
 * reach the SliderListener: setProgress from code moves the slider quietly.
 */
public class SoundControlViewTemp extends SeekBar {
    private static final int MAX_LEVEL = 32;

    private SliderListener listener;
    /**
     * Level and uptime of the previous user change, or of the touch start; the two callbacks share
     * them.
     */
    private int lastProgress;
    private long lastTime;

    public interface SliderListener {
        void onStartTouch(SoundControlViewTemp view, int progress, float velocity);

        /**
         * velocity is the change in levels per second since the previous change of this touch.
         */
        void onProgressChanged(SoundControlViewTemp view, int progress, float velocity);
    }

    public SoundControlViewTemp(Context context) {
        this(context, null);
    }

    public SoundControlViewTemp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_LEVEL);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || listener == null) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // E.g. 10 to 14 in 200 ms gives 4 * 1000 / 200 = 20 levels per second; two changes
                // in the same millisecond give 0 rather than dividing by zero.
                float velocity = now > lastTime ? (progress - lastProgress) * 1000f / (now - lastTime) : 0f;
                lastProgress = progress;
                lastTime = now;
                listener.onProgressChanged(SoundControlViewTemp.this, progress, velocity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting here keeps the first change of a touch from being measured against the
                // end of the previous touch.
                lastProgress = getProgress();
                lastTime = SystemClock.uptimeMillis();
                if (listener != null) {
                    listener.onStartTouch(SoundControlViewTemp.this, lastProgress, 0f);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }
}
