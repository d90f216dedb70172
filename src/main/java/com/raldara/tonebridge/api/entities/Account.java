/*
 * Holds a signed-in user's profile and credentials as Gson maps them from JSON, with each field
 * tied to its JSON key by SerializedName.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("username")
    @Expose
    public String username;
    /**
     * Boxed Long, so an absent or null user_id stays null instead of 0.
     */
    @SerializedName("user_id")
    @Expose
    public Long userId;
    @SerializedName("avatar")
    @Expose
    public String avatar;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("refresh_token")
    @Expose
    public String refreshToken;

    /**
     * Builds a debug string of the fields; lang is left out, while both token values appear as
     * stored.
     */
    @Override
    public String toString() {
        return "Account{" +
                "username='" + username + '\'' +
                ", userId=" + userId +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
