package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginBehavior: where the login dialog is shown.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
