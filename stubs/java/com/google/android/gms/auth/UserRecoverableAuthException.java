package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' sign-in (UserRecoverableAuthException): a token request the
 * user can mend by going through the screen its intent starts.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
