/*
 * Fetches a Google OAuth2 access token for a named account on a background AsyncTask and hands the
 * outcome to a GoogleTokenListener. A successful token arrives through onPostExecute on the main
 * thread. Each failure is posted to the main looper from the background thread, and a
 * user-recoverable failure also launches the recovery screen on the activity. An empty string is
 * how failure is passed between the two halves of the task.
 */
package com.raldara.tonebridge.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.Plus;
import com.raldara.tonebridge.utils.Constants;

import java.io.IOException;

class GoogleAuthHelper {

    /**
     * accountName is the account passed to getToken, and any arguments given to execute() are ignored.
     * The request runs off the main thread, so failure callbacks are posted to the main looper.
     */
    static AsyncTask<String, Void, String> createGetGoogleTokenTask(Activity activity, String accountName, GoogleTokenListener tokenListener) {
        return new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    return GoogleAuthUtil.getToken(
                            activity,
                            accountName,
                            GoogleAuthHelper.getGoogleScopes());
                } catch (UserRecoverableAuthException e) {
                    GoogleAuthHelper.handleGoogleException(activity, e);
                    new Handler(Looper.getMainLooper()).post(() -> tokenListener.onTokenFailed(""));
                } catch (IOException transientEx) {
                    new Handler(Looper.getMainLooper()).post(() -> tokenListener.onTokenFailed("Unexpected error (Google)"));
                } catch (GoogleAuthException authEx) {
                    new Handler(Looper.getMainLooper()).post(() -> tokenListener.onTokenFailed("Sorry, Google services unavailable"));
                }
                // Every caught failure falls through to here, and onPostExecute ignores the empty
                // token, so a failure fires only onTokenFailed, never onTokenSucceed.
                return "";
            }

            @Override
            protected void onPostExecute(String token) {
                if(!TextUtils.isEmpty(token)){
                    tokenListener.onTokenSucceed(token);
                }
            }
        };
    }

    /**
     * GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException, so it
     * must be tested first to show the Play Services dialog instead of the generic recovery
     * intent; both use the same request code.
     */
    private static void handleGoogleException(Activity activity, Exception e) {
        activity.runOnUiThread(() -> {
            if (e instanceof GooglePlayServicesAvailabilityException) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode(), activity, Constants.RECOVER_FROM_PLAY_SERVICES_ERROR_REQUEST_CODE);
                dialog.show();
            } else if (e instanceof UserRecoverableAuthException) {
                Intent intent = ((UserRecoverableAuthException) e).getIntent();
                activity.startActivityForResult(intent, Constants.RECOVER_FROM_PLAY_SERVICES_ERROR_REQUEST_CODE);
            }
        });
    }

    private static String getGoogleScopes() {
        // The oauth2: prefix followed by space-separated scopes asks GoogleAuthUtil for an OAuth2
        // access token covering all three scopes.
        return "oauth2:" + Plus.SCOPE_PLUS_LOGIN
                + " " + Plus.SCOPE_PLUS_PROFILE
                + " " + "https://www.googleapis.com/auth/userinfo.email";
    }

    interface GoogleTokenListener {
        void onTokenSucceed(String token);
        void onTokenFailed(String message);
    }
}
