/*
 * Maps the error object inside ServerError: status, name, message and a numeric code. Within this
 * package, the unqualified name Error means this class, not java.lang.Error.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("code")
    public Integer code;
}
