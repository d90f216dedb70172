package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' sign-in (GoogleAuthException): a token request that failed.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
