/*
 * Maps one search hit: an id with its artist, song, type string, vote count and rating.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchTab {

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("artist_name")
    public String artistName;
    @Expose
    @SerializedName("song_name")
    public String songName;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("votes")
    public Integer votes;
    /**
     * A Float here, while Preset.rating is a Double.
     */
    @Expose
    @SerializedName("rating")
    public Float rating;
}
