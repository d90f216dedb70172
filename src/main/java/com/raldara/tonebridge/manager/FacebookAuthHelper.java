/*
 * Sets up a Facebook LoginButton to log in through a web view only, asking for public profile and
 * email. It registers a callback that hands the access token to the listener only when both
 * permissions were granted. Every other outcome is reported as a failure message. The returned
 * CallbackManager must receive the hosting screen's activity results for the callback to fire.
 */
package com.raldara.tonebridge.manager;

import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

class FacebookAuthHelper {
    private final static String PERMISSION_PUBLIC_PROFILE = "public_profile";
    private final static String PERMISSION_EMAIL = "email";

    static CallbackManager initFbCallbackManager(LoginButton loginButton, final AccountManager.FbLoginListener fbLoginListener) {
        loginButton.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        loginButton.setReadPermissions(Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_EMAIL));
        CallbackManager fbCallbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("fbLogin size", loginResult.getAccessToken().getPermissions().size() + "");
                for (String p : loginResult.getAccessToken().getPermissions()) {
                    Log.d("fbLogin permited", p);
                }

                // Both permissions are required because the user can decline some of them in the
                // dialog, and the login still succeeds.
                if (loginResult.getAccessToken().getPermissions() != null
                        && loginResult.getAccessToken().getPermissions().contains(PERMISSION_EMAIL)
                        && loginResult.getAccessToken().getPermissions().contains(PERMISSION_PUBLIC_PROFILE)) {

                    fbLoginListener.onLoginSuccess(loginResult.getAccessToken().getToken());
                } else {
                    // The message ends with the permissions refused in this attempt, so the
                    // listener can show what is missing.
                    fbLoginListener.onLoginFailed("You need get access to public profile and email for login via Facebook." + loginResult.getRecentlyDeniedPermissions().toString());
                }
            }

            @Override
            public void onCancel() {
                fbLoginListener.onLoginFailed("FB onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                // Every SDK error is reported with the same fixed message, and the exception
                // itself is not passed on.
                fbLoginListener.onLoginFailed("Network error occurred");
            }
        });

        return fbCallbackManager;
    }
}
