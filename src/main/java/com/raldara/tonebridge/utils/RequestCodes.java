/*
 * Holds a single int constant used as a request code.
 */
package com.raldara.tonebridge.utils;

public class RequestCodes {
    public final static int REQUEST_CODE_AUDIO_PERMISSION = 999;
}
