/*
 * Builds the header row at the top of the list for creating a pedalboard. It holds a name field
 * and, when a preset is given, a block showing that preset's song, artist, part and artwork. Its
 * holder attaches the name watcher and shows or hides the label for picking from favorites.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;

public class PedalboardCreateHeader extends FrameLayout {
    private EditText pedalboardNameEditText;
    private View chooseFromFavoritesLabel;

    /**
     * With a null preset the selected-preset block is hidden. Otherwise preset.song must be
     * non-null, and the add button starts out selected.
     */
    public PedalboardCreateHeader(Preset preset, Context context, AttributeSet attrs) {
        super(context, attrs);
        // As a list row it spans the list's width, and with it the name field.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inflate(context, R.layout.view_pedalboard_create_header, this);

        pedalboardNameEditText = findViewById(R.id.pedalboard_name_edit_text);
        chooseFromFavoritesLabel = findViewById(R.id.presets_label);

        if (preset == null) {
            findViewById(R.id.selected_preset_layout).setVisibility(GONE);
        } else {
            ((TextView) findViewById(R.id.song_name_tv)).setText(preset.song.name);
            ((TextView) findViewById(R.id.artist_name_tv)).setText(preset.song.artistName);
            ((TextView) findViewById(R.id.part_tv)).setText(preset.getPartTypeString());
            ((com.raldara.tonebridgekit.view.PedalView) findViewById(R.id.pedal_view)).setImage(preset.artwork);

            findViewById(R.id.add_btn).setSelected(true);
        }
    }

    public EditText getPedalboardNameEditText() {
        return pedalboardNameEditText;
    }

    public static class PedalboardCreateHeaderHolder extends RecyclerView.ViewHolder {
        public PedalboardCreateHeader pedalboardCreateHeader;

        public PedalboardCreateHeaderHolder(PedalboardCreateHeader pedalboardCreateHeader, int startPresetPosition, TextWatcher textWatcher) {
            super(pedalboardCreateHeader);
            this.pedalboardCreateHeader = pedalboardCreateHeader;

            // Set once, when the holder is built: a start position of 0 hides the label and 3
            // shows it. The holder reads the private field directly because it is nested in the
            // header class.
            pedalboardCreateHeader.chooseFromFavoritesLabel.setVisibility(startPresetPosition > 0 ? View.VISIBLE : View.GONE);

            // Each holder adds its own watcher to the header's name field.
            pedalboardCreateHeader.getPedalboardNameEditText().addTextChangedListener(textWatcher);
        }
    }
}
