/*
 * Wraps a single description string, which Song nests as its own JSON object.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Description {

    @Expose
    @SerializedName("description")
    public String description;

}
