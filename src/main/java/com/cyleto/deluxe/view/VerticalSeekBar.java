package com.cyleto.deluxe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * An equalizer band slider, 0 at the bottom to 24 at the top. It is a SeekBar drawn turned by a
 * quarter turn, with its own touch handling along the height.
 */
public class VerticalSeekBar extends SeekBar {
    private static final int MAX_LEVEL = 24;

    private OnSeekChangeListener listener;
    private int position;
    private boolean touching;

    public interface OnSeekChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser, int position);

        /**
         * The user let go of the slider.
         */
        void onStopTracking(int progress, int position);
    }

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_LEVEL);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || touching, position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * position is handed back with every call, so one listener can serve several bars.
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb is placed from the width; the turned bar runs along the height.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding pager from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event.getY());
                if (listener != null) {
                    listener.onStopTracking(getProgress(), position);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void trackTouch(float y) {
        // Turned, the track runs from paddingLeft above the bottom edge up to paddingRight below
        // the top edge.
        int length = getHeight() - getPaddingLeft() - getPaddingRight();
        float fraction = length > 0 ? (getHeight() - getPaddingLeft() - y) / length : 0;
        touching = true;
        setProgress(Math.round(fraction * getMax()));
        touching = false;
    }
}
