/*
 * Carries a rating value to send; the constructor sets only rating and leaves id null.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rating {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("rating")
    public int rating;

    public Rating(int rating) {
        this.rating = rating;
    }
}
