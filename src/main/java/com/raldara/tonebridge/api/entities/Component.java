/*
 * Maps one component of a preset from JSON, holding numeric identifiers and a list of Parameter
 * name/value pairs.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Component {

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("index")
    public Integer index;
    /**
     * An Integer flag as received rather than a boolean, so callers compare its value themselves.
     */
    @Expose
    @SerializedName("on")
    public Integer on;
    @Expose
    @SerializedName("model")
    public Integer model;
    @Expose
    @SerializedName("entity")
    public String entity;
    @Expose
    @SerializedName("channel")
    public Integer channel;
    /**
     * Stays null rather than empty when the key is absent.
     */
    @Expose
    @SerializedName("parameters")
    public List<Parameter> parameters = null;
}
