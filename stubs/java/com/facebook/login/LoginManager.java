package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager. There is no login dialog: a login starts, for
 * result, an intent that already holds its answer (a new token, with every requested permission
 * granted), so the activity gets it back as result data and forwards it to the CallbackManager,
 * which hands a LoginResult to the registered callback. A test may drop a permission from
 * EXTRA_GRANTED to play a user who denied it. logOut ends the current token.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_REQUESTED = "com.facebook.login.REQUESTED";
    public static final String EXTRA_GRANTED = "com.facebook.login.GRANTED";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> requested = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString())
                .putStringArrayListExtra(EXTRA_REQUESTED, requested)
                .putStringArrayListExtra(EXTRA_GRANTED, requested);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("Login failed"));
                return;
            }
            Set<String> granted = asSet(data.getStringArrayListExtra(EXTRA_GRANTED));
            Set<String> denied = asSet(data.getStringArrayListExtra(EXTRA_REQUESTED));
            denied.removeAll(granted);
            AccessToken accessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN), granted);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken, granted, denied));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static Set<String> asSet(Collection<String> values) {
        return values == null ? new HashSet<>() : new HashSet<>(values);
    }
}
