/*
 * Hooks into a shared-element activity transition. The constructor resolves a small and a large
 * text size and two colours from resources. The start and end callbacks, which the framework calls
 * before and after the shared elements settle, log the event and take the first shared element as
 * a PedalView. Snapshot creation is left to the platform default.
 */
package com.raldara.tonebridge.animation.transitions;

import android.app.SharedElementCallback;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.List;

public class EnterSharedElementCallback extends SharedElementCallback {
    private static final String TAG = "EnterSharedElementCallb";

    private final int mStartColor;
    private final int mEndColor;
    private final float mStartTextSize;
    private final float mEndTextSize;

    /**
     * getDimensionPixelSize yields whole pixels, which are stored as floats; the colours are
     * resolved to ARGB ints.
     */
    public EnterSharedElementCallback(Context context) {
        Resources resources = context.getResources();
        mStartTextSize = resources.getDimensionPixelSize(R.dimen.mg_text_size_small);
        mEndTextSize = resources.getDimensionPixelSize(R.dimen.mg_text_size_large);

        mStartColor = resources.getColor(R.color.main_blue_color);
        mEndColor = resources.getColor(R.color.text_color_grey_light);
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        return super.onCreateSnapshotView(context, snapshot);
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames,
                                     List<View> sharedElements,
                                     List<View> sharedElementSnapshots) {
        Log.i(TAG, "=== onSharedElementStart(List<String>, List<View>, List<View>)");

        // Requires at least one shared element, and the first must be a PedalView; an empty list
        // or another view type throws here.
        PedalView pedalView = (PedalView)sharedElements.get(0);
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {
        Log.i(TAG, "=== onSharedElementEnd(List<String>, List<View>, List<View>)");

        PedalView pedalView = (PedalView)sharedElements.get(0);
    }
}
