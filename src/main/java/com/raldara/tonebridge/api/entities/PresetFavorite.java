/*
 * Pairs a preset with the time it was favorited, in whole seconds, and treats two favorites as
 * equal when their presets share an id.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class PresetFavorite {

    @Expose
    @SerializedName("preset")
    public com.raldara.tonebridgekit.api.entities.Preset preset;
    @Expose
    @SerializedName("date")
    public Long date;

    /**
     * Stamps date by dividing the current milliseconds by 1000, e.g. 12345 ms gives 12.
     */
    public static PresetFavorite fromPreset(com.raldara.tonebridgekit.api.entities.Preset preset) {
        PresetFavorite presetFavorite = new PresetFavorite();
        presetFavorite.preset = preset;
        presetFavorite.date = System.currentTimeMillis() / 1000;
        return presetFavorite;
    }

    /**
     * Reads preset.id on both sides, so a favorite whose preset is null throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PresetFavorite && Objects.equals(preset.id, ((PresetFavorite) obj).preset.id);
    }
}
