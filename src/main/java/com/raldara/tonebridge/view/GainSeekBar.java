/*
 * Maps seek-bar progress to a linear gain through decibels. Progress runs from 0 to 32000;
 * subtracting 16000 and dividing by 1000 gives -16..16, which is multiplied by gainFactor to get
 * dB, and 10^(dB/20) gives the gain. setGainValue runs the same mapping backwards. Every progress
 * change, including one from setGainValue, reaches the listener, with fromUser telling them apart.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class GainSeekBar extends AppCompatSeekBar
{

    /**
     * Decibels per unit of real progress; with the default 1 the range is -16 dB to +16 dB, and
     * 16000 (0 dB) is unity gain.
     */
    private float gainFactor = 1;
    private static final int MAX_PROGRESS_VALUE = 32000;
    private static final int MAX_PROGRESS_VALUE_HALF = 16000;
    private GainSeekBarListener listener;

    public GainSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setMax(MAX_PROGRESS_VALUE);
        setProgressListener();
    }

    public interface GainSeekBarListener
    {
        void onGainChanged(float value, boolean fromUser);
    }

    private void setProgressListener()
    {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                float realValue = getRealProgressValue(progress);
                float gainValue = getGainValue(realValue);
                if (listener != null) listener.onGainChanged(gainValue, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    public void setGainFactor(float gainFactor)
    {
        this.gainFactor = gainFactor;
    }

    public void setGainChangeListener(GainSeekBarListener listener)
    {
        this.listener = listener;
    }

    public void setGainValue(float gainValue)
    {
        double dbValue = 20 * Math.log10(gainValue);
        // Example with factor 1: gain 2 gives about 6.02 dB, so progress is 6020 + 16000 = 22020;
        // values outside 0..32000 are clamped by setProgress.
        int progressValue = (int) ((float) dbValue / gainFactor * 1000 + MAX_PROGRESS_VALUE_HALF);

        this.setProgress(progressValue);
    }

    public float getGainValue()
    {
        return getGainValue(getRealProgressValue(getProgress()));
    }

    private float getGainValue(float value)
    {
        // Example: progress 26000 gives a real value of 10, so 10 dB with factor 1, a gain of
        // about 3.16.
        return (float) Math.pow(10., (value * gainFactor / 20f));
    }

    private float getRealProgressValue(int value)
    {
        return (value - MAX_PROGRESS_VALUE_HALF) / 1000f;
    }
}
