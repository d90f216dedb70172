/*
 * Wraps the error object of an error response body, mapped to this package's Error.
 */
package com.raldara.tonebridge.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerError {
    @Expose
    @SerializedName("error")
    public Error error;
}
