/*
 * Holds per-action permissions of a collection as Integer values, one each for moving presets,
 * renaming the collection, deleting the collection, adding presets and deleting presets; each is
 * null if its key is absent.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rights {

    @Expose
    @SerializedName("changePresetPosition")
    public Integer changePresetPosition;
    @Expose
    @SerializedName("renameCollection")
    public Integer renameCollection;
    @Expose
    @SerializedName("deleteCollection")
    public Integer deleteCollection;
    @Expose
    @SerializedName("addPreset")
    public Integer addPreset;
    @Expose
    @SerializedName("deletePreset")
    public Integer deletePreset;

}
