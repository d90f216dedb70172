/*
 * Knob image chosen from 21 drawables by an offset in dp from -70 to 70, with one image per 7 dp.
 * Vertical drags move the offset and report a value from 0 to 1, where -70 dp maps to 1 and 70 dp
 * to 0. setValue applies the inverse mapping. initialDiffDp carries the committed offset from one
 * drag to the next. Touch handling is only active after enableInteraction.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public class KnobView extends AppCompatImageView
{
    private static final int MAX_DP_KNOB_OFFSET = 70;
    /**
     * Offset bounds are -70 and 70 dp; fullDp (140) is the width of that range and dpStep (7) the
     * spacing between images.
     */
    private int maxDp = MAX_DP_KNOB_OFFSET;
    private int minDp = -MAX_DP_KNOB_OFFSET;
    private int dpStep = MAX_DP_KNOB_OFFSET / 10;
    private int fullDp = MAX_DP_KNOB_OFFSET * 2;
    private ArrayList<KnobDrawable> knobDrawables = new ArrayList<>();
    private float density;

    /**
     * initialDiffDp is the offset committed by setValue or by the last drag; startMoveValue is the
     * touch y in pixels at ACTION_DOWN.
     */
    private float initialDiffDp, startMoveValue;

    private KnobListener knobListener;


    public KnobView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        initKnobDrawables(getContext());
    }

    public void enableInteraction()
    {
        setTouchListener();
    }

    public void setValue(float value)
    {
        // Example: 0 gives 70 dp, 0.5 gives 0 dp and 1 gives -70 dp; the result is not clamped
        // here.
        float knobValue = maxDp - maxDp * 2 * value;
        initialDiffDp = knobValue;
        setImageForDp(knobValue);
    }

    public void setKnobListener(KnobListener listener)
    {
        knobListener = listener;
    }

    public interface KnobListener
    {
        void onKnobValueChanged(float knobValue);
    }

    private void initKnobDrawables(Context context)
    {
        // Gives dpValue from -70 up to 70 in ascending order, which setImageForDp relies on;
        // positive steps use the "m" names and zero and negative steps use the absolute value.
        for (int i = -10; i <= 10; i++)
        {
            int resource;
            if (i > 0) resource = getResources().getIdentifier("tb_knob_m" + i, "drawable", context.getPackageName());
            else resource = getResources().getIdentifier("tb_knob_" + Math.abs(i), "drawable", context.getPackageName());

            knobDrawables.add(new KnobDrawable(dpStep * i, resource));
        }


    }

    private class KnobDrawable
    {
        int dpValue;
        int resId;

        KnobDrawable(int dpValue, int resId)
        {
            this.dpValue = dpValue;
            this.resId = resId;
        }
    }

    private void setTouchListener()
    {
        setOnTouchListener((v, event) ->
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                startMoveValue = event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // Converts the pixel drag to dp and rounds it. Example: from 0 dp, dragging down
                // 35 dp gives a reported value of (70 - 35) / 140 = 0.25.
                float mdY = Math.round((event.getY() - startMoveValue) / density);

                float value = initialDiffDp + mdY;

                float clampedValue = Math.max(minDp, Math.min(maxDp, value));

                float uiValue = Math.abs(maxDp - clampedValue) / fullDp;

                if (knobListener != null) knobListener.onKnobValueChanged(uiValue);

                // the image follows the clamped offset, as the reported value does
                setImageForDp(clampedValue);
            }

            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float mdY = Math.round((event.getY() - startMoveValue) / density);

                float value = initialDiffDp + mdY;

                // Commits the clamped offset so the next drag starts where this one ended instead
                // of from the older value.
                value = Math.max(minDp, Math.min(maxDp, value));

                initialDiffDp = value;
            }

            // Consuming every event keeps MOVE and UP events coming to this listener.
            return true;
        });
    }

    /**
     * Picks the first drawable whose dpValue is at least the offset, rounding up to the next 7 dp
     * step; e.g. 10 selects the 14 dp image. An offset above 70 matches none, and the current
     * image stays.
     */
    private void setImageForDp(float value)
    {
        for (int i = 0; i < knobDrawables.size(); i++)
        {
            if (value <= knobDrawables.get(i).dpValue)
            {
                setImageResource(knobDrawables.get(i).resId);
                break;
            }
        }
    }
}
