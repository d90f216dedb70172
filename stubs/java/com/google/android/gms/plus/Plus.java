package com.google.android.gms.plus;

/**
 * Stand-in for Google Play services' Google+ API: the two OAuth scopes the app asks for.
 */
public final class Plus {
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

    private Plus() {
    }
}
