/*
 * Maps the seek bar's integer progress onto a noise-gate level in which the first 50 steps fall
 * below zero and the rest span 0 to 1. Every progress change, whether from touch or from
 * setNoiseGateValue, goes through the one change listener to the registered callback.
 */
package com.raldara.tonebridgekit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NoiseGateSeekBar extends AppCompatSeekBar {
    /**
     * Progress steps kept below the zero point of the level. Progress 0 reports -0.05, and
     * progress 50 reports 0.
     */
    private static final int EXTRA_PROGRESS_VALUE = 50;

    /**
     * This gives 1050 steps in all, of which 1000 cover levels 0 to 1.
     */
    private static final int MAX_PROGRESS_VALUE = 1000 + EXTRA_PROGRESS_VALUE;

    private NoiseGateSeekBarListener listener;

    public NoiseGateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX_PROGRESS_VALUE);
        setProgressListener();
    }

    private void setProgressListener() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts the progress down by the offset and divides it by 1000. For example,
                // progress 350 gives (350 - 50) / 1000 = 0.3.
                float value = (progress - EXTRA_PROGRESS_VALUE) / (float) (MAX_PROGRESS_VALUE - EXTRA_PROGRESS_VALUE);
                if (listener != null) {
                    // Android also calls this with fromUser false when setProgress is called from
                    // code, so setNoiseGateValue reaches the listener as well.
                    listener.onNoiseGateChanged(value);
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
     * The inverse of the mapping in onProgressChanged. For example, 0.3 gives 0.3 * 1000 + 50 =
     * 350. When the gate is disabled and the value is at most 0, the thumb goes to progress 0,
     * which reports -0.05.
     */
    public void setNoiseGateValue(float value, boolean isNoiseGateEnabled) {
        if (isNoiseGateEnabled || value > 0) {
            int prog = (int) (value * (MAX_PROGRESS_VALUE - EXTRA_PROGRESS_VALUE) + EXTRA_PROGRESS_VALUE);
            Log.d("noiseGateValueSet", value + " progress: " + prog);
            setProgress(prog);
        } else {
            Log.d("noiseGateValueSet", value + " progress: 0");
            setProgress(0);
        }
    }

    public void setNoiseGateChangeListener(NoiseGateSeekBarListener listener) {
        this.listener = listener;
    }

    public interface NoiseGateSeekBarListener {
        void onNoiseGateChanged(float value);
    }
}
