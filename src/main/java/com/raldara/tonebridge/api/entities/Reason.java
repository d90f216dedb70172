/*
 * Maps one selectable reason with its text and whether it requires an explanation; being
 * Serializable, it can be passed wherever a Serializable object is expected.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reason implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("text")
    public String text;
    @Expose
    @SerializedName("require_explanation")
    public boolean needComment;

}
