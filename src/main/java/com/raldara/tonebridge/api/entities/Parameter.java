/*
 * Maps one param/value pair of a Component; both are kept as strings whatever the value's numeric
 * form.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parameter {

    @Expose
    @SerializedName("param")
    public String param;
    @Expose
    @SerializedName("value")
    public String value;
}
