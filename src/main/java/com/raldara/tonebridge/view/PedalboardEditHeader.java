/*
 * Builds the header row for editing a pedalboard. The name field is filled with the current name,
 * and a presets label is shown only when presets come after the header. The holder attaches the
 * text watcher, and bind updates the label on each bind.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;

public class PedalboardEditHeader extends FrameLayout {
    private EditText pedalboardNameEditText;
    private View presetsLabel;

    public PedalboardEditHeader(String name, Context context, AttributeSet attrs) {
        super(context, attrs);
        // As a list row it spans the list's width, and with it the name field.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        inflate(context, R.layout.view_pedalboard_edit_header, this);

        pedalboardNameEditText = findViewById(R.id.pedalboard_name_edit_text);
        presetsLabel = findViewById(R.id.presets_label);

        // The holder is built around an already constructed header, so this initial text is set
        // before the watcher is attached and does not reach it.
        pedalboardNameEditText.setText(name);
    }

    public EditText getPedalboardNameEditText() {
        return pedalboardNameEditText;
    }

    public static class PedalboardEditHeaderHolder extends RecyclerView.ViewHolder {
        public PedalboardEditHeader pedalboardEditHeader;

        public PedalboardEditHeaderHolder(PedalboardEditHeader pedalboardEditHeader, TextWatcher textWatcher) {
            super(pedalboardEditHeader);
            this.pedalboardEditHeader = pedalboardEditHeader;

            pedalboardEditHeader.getPedalboardNameEditText().addTextChangedListener(textWatcher);
        }

        /**
         * Runs on every bind: a start position of 0 hides the label and any larger value shows it.
         */
        public void bind(int startPresetPosition) {
            pedalboardEditHeader.presetsLabel.setVisibility(startPresetPosition > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
