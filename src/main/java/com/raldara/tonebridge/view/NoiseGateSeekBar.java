/*
 * A seek bar that maps its integer progress onto a float noise gate value and back.
 * onProgressChanged converts progress to a float for the registered listener, while
 * setNoiseGateValue converts a float into progress.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class NoiseGateSeekBar extends AppCompatSeekBar {

    /**
     * Progress spans 0 to 1050; with the offset of 50 and division by 1000, this reports values
     * from -0.05 to 1.0.
     */
    private static final int MAX_PROGRESS_VALUE = 1050;
    private static final int EXTRA_PROGRESS_VALUE = 50;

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

                // Example: progress 350 gives (350 - 50) / 1000 = 0.3. This also runs when
                // setNoiseGateValue changes the progress.
                final float noiseGateValue = (progress - EXTRA_PROGRESS_VALUE) / 1000.f;
                if (listener != null) {
                    listener.onNoiseGateChanged(noiseGateValue);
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

    public void setNoiseGateValue(float noiseGateValue, boolean enabled) {
        if (!enabled) {
            Log.d("noiseGateValueSet", noiseGateValue + " progress: " + 0);
            // Disabled maps to progress 0, which the change handler reports as -0.05.
            setProgress(0);
        } else {
            // Inverse of the handler, with the int cast truncating: 0.3 gives 350, but 0.0125
            // gives 62.5 and then 62.
            final int progress = (int) (EXTRA_PROGRESS_VALUE + noiseGateValue * 1000);
            Log.d("noiseGateValueSet", noiseGateValue + " progress: " + progress);
            setProgress(progress);
        }
    }

    public void setNoiseGateChangeListener(NoiseGateSeekBarListener listener) {
        this.listener = listener;
    }

    public interface NoiseGateSeekBarListener {
        void onNoiseGateChanged(float noiseGateValue);
    }
}
