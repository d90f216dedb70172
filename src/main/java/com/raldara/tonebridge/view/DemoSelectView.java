/*
 * Shows one selectable text row per demo of a preset type, plus an optional "original" row at the
 * top that starts as a dimmed placeholder and is later made clickable or marked as not yet
 * available. demoFiles pairs each row with its demo and is what every selection change walks, so
 * only one row is highlighted at a time. Clicks and external playback updates both drive the same
 * selected flags, and the listener hears about play, original and stop. setType builds the demo
 * rows; startOriginalLoading must run before endOriginalLoading, and a later setType removes the
 * original row again.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.engine.PresetFileHelper;

import java.util.ArrayList;

public class DemoSelectView extends FrameLayout
{
    interface OnDemoSelectedListener
    {
        void onDemoSelected(PresetFileHelper.PresetDemoFile demoToPlay);

        void onOriginalSelected();

        void onDemoStopped();
    }

    /**
     * Same order as the container's children; the second value is null for the original
     * placeholder, or for the original when it is unavailable.
     */
    private ArrayList<Pair<TextView, PresetFileHelper.PresetDemoFile>> demoFiles = new ArrayList<>();
    private ViewGroup demosContainer;
    private OnDemoSelectedListener listener;
    private LayoutInflater layoutInflater;


    public DemoSelectView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_demo_select, this, true);
        demosContainer = findViewById(R.id.demos_container);
    }

    public void setListener(OnDemoSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * When playing, highlights every row whose demo has the same title resource and clears the
     * rest; when stopped, clears all rows whatever demo is passed; a null demo changes nothing.
     */
    public void setDemoState(PresetFileHelper.PresetDemoFile demoFile, boolean playingState)
    {
        if (demoFile == null) return;
        if (playingState)
            for (Pair<TextView, PresetFileHelper.PresetDemoFile> pair : demoFiles)
            {
                // Matching is by titleRes, not by instance, so an equal demo built elsewhere still
                // highlights its row; rows with a null demo are always cleared.
                pair.first.setSelected(pair.second != null && pair.second.titleRes == demoFile.titleRes);
            }
        else
            for (Pair<TextView, PresetFileHelper.PresetDemoFile> pair : demoFiles)
            {
                pair.first.setSelected(false);
            }

    }

    public void setType(Preset.PresetType type)
    {
        addViewsToContainer(PresetFileHelper.getDemosForType(getContext(), type));
    }


    private void addViewsToContainer(ArrayList<PresetFileHelper.PresetDemoFile> demos)
    {
        // Clearing both keeps the list and the container in step; it also drops any original row
        // added earlier.
        demosContainer.removeAllViews();
        demoFiles.clear();

        for (PresetFileHelper.PresetDemoFile file : demos)
        {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.view_demo_select_row, demosContainer, false);
            textView.setText(file.titleRes);
            textView.setOnClickListener(v ->
            {
                // A second tap on the selected row stops playback; the listener is told before the
                // selected flag changes.
                if (v.isSelected())
                {
                    if (listener != null) listener.onDemoStopped();
                    v.setSelected(false);
                }
                else
                {
                    if (listener != null) listener.onDemoSelected(file);
                    // Reads demoFiles at click time, so rows added later, such as the original
                    // row, are deselected too.
                    for (Pair<TextView, PresetFileHelper.PresetDemoFile> pair : demoFiles) pair.first.setSelected(pair.first == v);
                }

            });

            demoFiles.add(new Pair<>(textView, file));
            demosContainer.addView(textView);
        }
    }

    /**
     * The placeholder row gets no click listener until endOriginalLoading, so taps on it do
     * nothing.
     */
    public void startOriginalLoading()
    {
        TextView origTv = (TextView) layoutInflater.inflate(R.layout.view_demo_select_row, demosContainer, false);
        origTv.setText(R.string.demo_original);
        origTv.setAlpha(0.33f);
        demosContainer.addView(origTv, 0);
        demoFiles.add(0, new Pair<>(origTv, null));
    }


    public void endOriginalLoading(boolean availability, PresetFileHelper.PresetDemoFile originalDemo)
    {
        // Pair is immutable, so the demo is swapped by inserting a new pair for the same row at
        // index 1 and removing index 0; e.g. [(orig,null),(A,a)] becomes
        // [(orig,null),(orig,x),(A,a)], then [(orig,x),(A,a)]. The list must be non-empty with the
        // original row at index 0.
        demoFiles.add(1, new Pair<>(demoFiles.get(0).first, availability ? originalDemo : null));
        demoFiles.remove(0);
        TextView origTv = demoFiles.get(0).first;

        if (availability)
        {
            origTv.setAlpha(1f);
            origTv.setText(R.string.demo_original);
            origTv.setOnClickListener(v ->
            {
                if (v.isSelected())
                {
                    if (listener != null) listener.onDemoStopped();
                    v.setSelected(false);
                }
                else
                {
                    if (listener != null) listener.onOriginalSelected();
                    for (Pair<TextView, PresetFileHelper.PresetDemoFile> pair : demoFiles) pair.first.setSelected(pair.first == v);
                }

            });
        }
        else
        {
            // When unavailable, only the text changes; the row stays dimmed and unclickable.
            origTv.setText(R.string.demo_original_soon);
        }
    }

}
