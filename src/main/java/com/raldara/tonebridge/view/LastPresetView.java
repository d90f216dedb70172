/*
 * Shows a bar for the last opened preset, shared by all attached instances through a static preset
 * and a static list of attached views. setLastPreset stores the preset and, 500 ms later,
 * refreshes every view in that list. A refresh hides the bar when there is no preset; otherwise it
 * inflates the row once, fills in the song data and artwork, and wires the listeners. The close
 * button clears the preset, stops the engine and collapses the bar's height before hiding it;
 * tapping the bar opens the play screen for the preset and logs an analytics event.
 */
package com.raldara.tonebridge.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.ArrayList;
import java.util.List;

public class LastPresetView extends FrameLayout
{
    /**
     * Static, so a preset set once is shown by every instance, including ones attached later.
     */
    private static Preset lastPreset;

    /**
     * Views currently in a window: added in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    public static List<LastPresetView> listeners = new ArrayList<>();
    private View rootView;

    public LastPresetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setBackgroundColor(Color.parseColor("#283037"));
        ViewCompat.setElevation(this, getResources().getDimension(R.dimen.toolbar_default_elevation));

        // With no preset the call returns before any child lookup, which matters because the row
        // is not yet inflated.
        setMetaAndClickListeners();
    }

    private void setClickListeners()
    {
        findViewById(R.id.close_btn).setOnClickListener(v ->
        {
            // Clearing the shared preset does not hide other bars already on screen until they are
            // refreshed again.
            lastPreset = null;
            ToneBridgeApplication.getInstance().getEngine(null).stop();
            final int prevHeight = getHeight();
            // Shrinks the bar from its current height to 0 over 200 ms by rewriting its layout
            // params on each frame.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, 0);
            valueAnimator.addUpdateListener(animation ->
            {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = value;
                setLayoutParams(layoutParams);
            });

            valueAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    setVisibility(GONE);

                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    // Restores the old height after hiding, so a later refresh shows the bar at
                    // full size.
                    layoutParams.height = prevHeight;
                    setLayoutParams(layoutParams);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });

            valueAnimator.setDuration(200);
            valueAnimator.start();
        });

        setOnClickListener(v ->
        {
            // The bar can still be tapped after close has cleared the preset, for example while it
            // is collapsing.
            if (lastPreset == null) return;
            PresetPlayActivity.startActivity(getContext(), lastPreset);
            AnalyticsHelper.logOpenSong(lastPreset.song, "LAST_PRESET");
        });
    }

    public static void setLastPreset(Preset preset)
    {
        lastPreset = preset;
        // A no-argument Handler uses the calling thread's Looper, so this must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(() ->
        {
            for (LastPresetView lastPresetView : listeners)
            {
                lastPresetView.setMetaAndClickListeners();
            }
        }, 500);
    }

    private void setMetaAndClickListeners()
    {
        if (lastPreset == null)
        {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // Inflated only once per view, so repeated refreshes reuse the same row.
        if (rootView == null)
        {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_last_preset, this, false);
            addView(rootView);
        }

        ((TextView)findViewById(R.id.song_name_tv)).setText(lastPreset.song.name);
        ((TextView) findViewById(R.id.artist_name_tv)).setText(lastPreset.song.artistName);
        ((TextView) findViewById(R.id.part_tv)).setText(lastPreset.getPartTypeString());
        ((PedalView) findViewById(R.id.pedal_view)).setImage(lastPreset.artwork);
        // Runs on every refresh, replacing the listeners set before.
        setClickListeners();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Refreshing on attach lets a view catch up with a preset that was set while it was not in
        // the list.
        setMetaAndClickListeners();
        listeners.add(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        listeners.remove(this);
        super.onDetachedFromWindow();
    }
}
