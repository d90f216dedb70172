/*
 * Shows a preset's details in a default-styled dialog with a close button.
 */
package com.raldara.tonebridge.dialogs;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.view.PresetInfoView;
import com.raldara.tonebridgekit.api.entities.Preset;

public class PresetInfoDialog extends Dialog {

    public PresetInfoDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_preset_info);

        findViewById(R.id.close_btn).setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Call this after construction: it finds the PresetInfoView in the content view set there and
     * passes the preset on.
     */
    public void setPreset(Preset preset) {
        PresetInfoView presetInfoView = findViewById(R.id.preset_info_view);
        presetInfoView.setPreset(preset);
    }
}
