/*
 * Listens to its own seek bar events and relays the three of them to a single outside listener,
 * passing itself so one listener can tell several bars apart. With no listener set, each callback
 * does nothing.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The text panel's shadow offset bar: a seek bar that reports the start and end of a drag and
 * every value the user drags to, and that can be switched off.
 */
public class BackgroundTextProgressView extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnSeekBarProgressClickListener {
        void onSeekBarTouchStart(BackgroundTextProgressView view, int progress);

        void onSeekBarTouchEnd(BackgroundTextProgressView view, int progress);

        void onShadowProgress(BackgroundTextProgressView view, int progress);
    }

    private OnSeekBarProgressClickListener listener;

    public BackgroundTextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is its own change listener, so callers must use setSeekBarProgressClickListener;
        // setting another change listener would replace this one and stop the relays.
        setOnSeekBarChangeListener(this);
    }

    public void setSeekBarProgressClickListener(OnSeekBarProgressClickListener listener) {
        this.listener = listener;
    }

    /**
     * A disabled bar ignores touches, so none of the callbacks fire until it is enabled again.
     */
    public void setCanEnable(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code arrive with fromUser false and are not relayed, so setting the
        // value does not echo back as a user change.
        if (fromUser && listener != null) {
            listener.onShadowProgress(this, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekBarTouchStart(this, seekBar.getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSeekBarTouchEnd(this, seekBar.getProgress());
        }
    }
}
