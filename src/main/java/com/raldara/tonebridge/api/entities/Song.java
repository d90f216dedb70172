/*
 * Maps a preset's song: the artist name and id, the song name and a nested Description object; its
 * keys are camelCase, unlike most other entities here.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Song {

    @Expose
    @SerializedName("artistName")
    public String artistName;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("artistId")
    public Integer artistId;
    @Expose
    @SerializedName("description")
    public Description description;
}
