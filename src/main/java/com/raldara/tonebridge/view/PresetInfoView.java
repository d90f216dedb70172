/*
 * Fills a preset detail panel with part, instrument and pickup text, plus an optional sound
 * description. It also picks a pickup diagram and a guitar image by looking up the pickup name in
 * a static table. If the pickup matches no entry, both images are left as they were.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;

public class PresetInfoView extends FrameLayout {

    private View rootView;

    public PresetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without attaching to this view, then added as its only child.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_preset_info, this, false);

        addView(rootView);
    }

    public void setPreset(Preset preset) {
        ((TextView) findViewById(R.id.part_tv)).setText(preset.songPart);
        ((TextView) findViewById(R.id.instrument_tv)).setText(preset.specialization);
        ((TextView) findViewById(R.id.pickup_tv)).setText(preset.pickup);

        // A null description object or an empty description hides both the label and the text. The
        // non-empty branch only sets the text.
        if (preset.song.description == null || TextUtils.isEmpty(preset.song.description.description)) {
            findViewById(R.id.about_this_sound_label).setVisibility(GONE);
            findViewById(R.id.about_sound_tv).setVisibility(GONE);
        } else {
            ((TextView) findViewById(R.id.about_sound_tv)).setText(preset.song.description.description);
        }

        // Needs an exact match on the pickup name, so a match means preset.pickup is non-null when
        // contains runs below. A null pickup never equals an entry, so nothing in the loop runs.
        for (Pair<String, Integer> p : guitars){
            if (p.first.equals(preset.pickup)){
                // A null drawable in the table clears the pickup diagram.
                if (p.second != null) {
                    ((ImageView) findViewById(R.id.pickup_iv)).setImageResource(p.second);
                } else {
                    ((ImageView) findViewById(R.id.pickup_iv)).setImageDrawable(null);
                }

                // Picked by substring in this order: Acoustic, Bass, Humbucker, else the default.
                // "Humbucker Neck" gets the humbucker guitar and "Single Neck" gets the default.
                int guitarRes;
                if (preset.pickup.contains("Acoustic")) {
                    guitarRes = R.drawable.pickup_suggestion_guitar_martin_full;
                } else if (preset.pickup.contains("Bass")) {
                    guitarRes = R.drawable.pickup_suggestion_guitar_music_man_full;
                } else if (preset.pickup.contains("Humbucker")) {
                    guitarRes = R.drawable.pickup_suggestion_guitar_gibson_full;
                } else {
                    guitarRes = R.drawable.pickup_suggestion_guitar_fender_full;
                }

                ((ImageView) findViewById(R.id.guitar_iv)).setImageResource(guitarRes);

            }
        }

    }

    /**
     * Maps each known pickup name to its diagram drawable. The acoustic and bass entries have no
     * diagram and map to null.
     */
    public final static Pair[] guitars = new Pair[]{
            new Pair<>("Single Bridge", R.drawable.pickup_suggestion_guitar_fender_single_bridge),
            new Pair<>("Single Bridge Middle", R.drawable.pickup_suggestion_guitar_fender_single_bridge_middle),
            new Pair<>("Single Middle", R.drawable.pickup_suggestion_guitar_fender_single_middle),
            new Pair<>("Single Neck", R.drawable.pickup_suggestion_guitar_fender_single_neck),
            new Pair<>("Single Neck Middle", R.drawable.pickup_suggestion_guitar_fender_single_neck_middle),
            new Pair<>("Humbucker Bridge", R.drawable.pickup_suggestion_guitar_hibson_humbucker_bridge),
            new Pair<>("Humbucker Bridge Neck", R.drawable.pickup_suggestion_guitar_gibson_humbucker_bridge_neck),
            new Pair<>("Humbucker Neck", R.drawable.pickup_suggestion_guitar_gibson_humbucker_neck),
            new Pair<>("Acoustic Guitar", null),
            new Pair<>("Bass Guitar", null),
    };
}
