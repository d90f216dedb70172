/*
 * Wraps one Collection under a collection key, matching a JSON object that nests it.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeaturedCollection {

    @Expose
    @SerializedName("collection")
    public Collection collection;
}
