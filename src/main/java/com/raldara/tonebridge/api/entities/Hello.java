/*
 * Maps a timestamp reply; as a primitive long, it reads 0 when the key is missing.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hello {

    @Expose
    @SerializedName("timestamp")
    public long timestamp;
}
