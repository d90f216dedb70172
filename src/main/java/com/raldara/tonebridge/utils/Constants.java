/*
 * Holds two distinct integer request codes, 111 and 112.
 */
package com.raldara.tonebridge.utils;

public class Constants {

    public static final int PICK_GOOGLE_ACCOUNT_REQUEST_CODE = 111;
    public static final int RECOVER_FROM_PLAY_SERVICES_ERROR_REQUEST_CODE = 112;
}
