/*
 * Maps a search response whose tabs list holds one SearchTab per result.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResults {

    @Expose
    @SerializedName("tabs")
    public List<SearchTab> tabs;
}
