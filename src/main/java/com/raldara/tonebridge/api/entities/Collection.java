/*
 * Maps a collection from JSON: its metadata, the presets it holds, and a Rights object giving
 * per-action permissions.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Collection {

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("date")
    public Integer date;
    @Expose
    @SerializedName("artwork")
    public String artwork;
    @Expose
    @SerializedName("description")
    public String description;
    /**
     * The element type comes from the tonebridgekit package, not this one; the field stays null
     * when the JSON has no presets key.
     */
    @Expose
    @SerializedName("presets")
    public List<com.raldara.tonebridgekit.api.entities.Preset> presets = null;
    @Expose
    @SerializedName("rights")
    public Rights rights;

}
