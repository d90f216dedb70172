/*
 * Maps an artist entry from JSON, where the preset count arrives as a string.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Artist {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("artist_name")
    public String artistName;
    @Expose
    @SerializedName("preset_count")
    private String presetCount;

    /**
     * Parses the count on each call, e.g. "12" gives 12; a null or non-numeric value throws
     * NumberFormatException.
     */
    public int getPresetCount() {
        return Integer.parseInt(presetCount);
    }
}
