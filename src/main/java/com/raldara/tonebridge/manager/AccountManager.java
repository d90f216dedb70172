/*
 * Keeps the signed-in account as a Gson JSON string in the application SharedPreferences, and runs
 * the network flows that fill or clear it. Email and password login, registration, and the
 * Facebook or Google token exchange each enqueue a Retrofit call on the application's
 * UGApiService. A successful reply goes through setAccount, which stores the account and posts a
 * UserSignedInEvent on the default EventBus before the caller's LoginListener is told. Google
 * sign-in needs two steps in order: pickGoogleAccount opens the chooser, and the Intent that the
 * chooser returns is later passed to authWithGoogle. An empty stored string is the signed-out
 * marker that isUserLoggedIn and getAccount test for.
 */
package com.raldara.tonebridge.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.AccountPicker;
import com.google.gson.Gson;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.UGApiService;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.ServerError;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.Constants;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountManager {
    private static final String TAG = "AccountManager";
    /**
     * Preference key for the serialized account. logOut writes "" here rather than removing the
     * key, so an empty value and a missing key both mean signed out.
     */
    private static String PREF_ACCOUNT = "AccountManager.PREF_ACCOUNT";


    public AccountManager() {
    }

    /**
     * Only checks that the stored string is non-empty and never parses it, so a stored value that
     * is not valid JSON still counts as logged in.
     */
    public boolean isUserLoggedIn() {
        SharedPreferences settings = AppUtils.getApplicationPreferences();
        String account = settings.getString(PREF_ACCOUNT, "");
        return !TextUtils.isEmpty(account);
    }

    /**
     * Deserializes a new Account on every call. Changes made to the returned object are not saved
     * unless it is passed back to refreshAccount or setAccount.
     */
    public Account getAccount() {
        SharedPreferences settings = AppUtils.getApplicationPreferences();
        String account = settings.getString(PREF_ACCOUNT, "");
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        return new Gson().fromJson(account, Account.class);
    }

    /**
     * Performs the same write as setAccount but posts no UserSignedInEvent, so subscribers are not
     * notified. The account must not be null, because the log call runs toString before anything
     * is written.
     */
    public void refreshAccount(final Account account) {
        Log.d(TAG, account.toString());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getAccount call that follows already sees the new value.
        AppUtils.getApplicationPreferences().edit().putString(PREF_ACCOUNT, new Gson().toJson(account)).apply();
    }

    public void setAccount(Account account) {
        Log.d(TAG, account.toString());
        AppUtils.getApplicationPreferences().edit().putString(PREF_ACCOUNT, new Gson().toJson(account)).apply();
        // The event is posted after the write, so a subscriber that calls getAccount or
        // isUserLoggedIn sees the new account.
        EventBus.getDefault().post(new UserSignedInEvent(account));
    }

    public void logOut() {
        UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
        // The token is read while the account is still stored, before it is cleared below.
        // getAccount returns null when nothing is stored, so this method needs a signed-in user.
        Call<Account> accountCall = ugApiService.logoutUg(getAccount().token);
        // The server logout is fire-and-forget: both callbacks are empty, and local sign-out goes
        // ahead whatever the result.
        accountCall.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {

            }
        });
        AppUtils.getApplicationPreferences().edit().putString(PREF_ACCOUNT, "").apply();
        // The Facebook session is cleared only if the SDK was initialized in this process.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        EventBus.getDefault().post(new UserSignedOutEvent());
    }

    /**
     * A Facebook token obtained through the button is exchanged for an account by
     * loginWithOauthProvider. The hosting screen must forward its activity results to the returned
     * CallbackManager for the Facebook flow to complete.
     */
    public CallbackManager initFb(LoginButton loginButton, final LoginListener loginListener) {
        return FacebookAuthHelper.initFbCallbackManager(loginButton, new FbLoginListener() {
            @Override
            public void onLoginSuccess(String token) {
                loginWithOauthProvider(token, UGApiService.Provider.facebook, loginListener);
            }

            @Override
            public void onLoginFailed(String error) {
                loginListener.onLoginFailed(error);
            }
        });
    }

    /**
     * The chooser lists only "com.google" accounts. Its result arrives in the fragment's
     * onActivityResult under PICK_GOOGLE_ACCOUNT_REQUEST_CODE, and that result's Intent is then
     * handed to authWithGoogle.
     */
    public void pickGoogleAccount(Fragment fragment) {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        fragment.startActivityForResult(intent, Constants.PICK_GOOGLE_ACCOUNT_REQUEST_CODE);
    }

    /**
     * Same as the fragment overload, except that the activity receives the result.
     */
    public void pickGoogleAccount(Activity activity) {
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        activity.startActivityForResult(intent, Constants.PICK_GOOGLE_ACCOUNT_REQUEST_CODE);
    }

    public void authWithGoogle(Intent data, Activity activity, final LoginListener loginListener) {
        // "authAccount" is the extra that holds the chosen account name. A null Intent, as from a
        // cancelled chooser, or an empty name fails at once, and no token task is started.
        if (data == null || TextUtils.isEmpty(data.getStringExtra("authAccount"))) {
            loginListener.onLoginFailed("failed to receive google account");
            return;
        }
        // The helper's task fetches a token for the chosen account name. Its own error text is
        // replaced by a fixed message before the listener sees it.
        AsyncTask getGoogleTokenTask = GoogleAuthHelper.createGetGoogleTokenTask(activity, data.getStringExtra("authAccount"), new GoogleAuthHelper.GoogleTokenListener() {
            @Override
            public void onTokenSucceed(String token) {
                loginWithOauthProvider(token, UGApiService.Provider.google, loginListener);
            }

            @Override
            public void onTokenFailed(String error) {
                loginListener.onLoginFailed("failed to receive google token");
            }
        });
        // The account name was already given when the task was created, so it is started with no
        // arguments.
        getGoogleTokenTask.execute(new String[0]);
    }

    public void forgotPassword(String email, final ForgotListener forgotListener) {
        UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
        Call<Void> forgotCall = ugApiService.forgotPassword(email);
        forgotCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a successful status counts as success. Otherwise the error body is read as
                // ServerError JSON, and its message is passed on unchanged; it does not go through
                // getStringFromServerMsg the way login errors do.
                if (response.isSuccessful()) {
                    forgotListener.onSuccess();
                } else {
                    try {
                        ServerError serverError = new Gson().fromJson(response.errorBody().string(), ServerError.class);
                        forgotListener.onError(serverError.error.message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        forgotListener.onError("Unexpected forgot password error");
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Any transport failure is reported as having no connection, whatever its actual
                // cause.
                forgotListener.onError("No internet connection");
                t.printStackTrace();
            }
        });

    }

    public void loginWithUg(String email, String password, final LoginListener loginListener) {
        UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
        Call<Account> loginCall = ugApiService.loginWithUg(email, password);
        loginCall.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if (response.isSuccessful()) {
                    // The account is stored and the sign-in event is posted before onLoginSuccess,
                    // so the listener already sees the signed-in state.
                    setAccount(response.body());
                    loginListener.onLoginSuccess();
                } else {
                    try {
                        ServerError serverError = new Gson().fromJson(response.errorBody().string(), ServerError.class);
                        // A known server code is turned into readable text, for example
                        // "email_exist" into "Email exists".
                        loginListener.onLoginFailed(getStringFromServerMsg(serverError.error.message));
                    } catch (IOException e) {
                        e.printStackTrace();
                        loginListener.onLoginFailed("Unexpected login error");
                    }
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                loginListener.onLoginFailed("No internet connection");
            }
        });
    }

    /**
     * Maps the server error codes listed here to user-facing text. Any other code is returned as
     * it came, so an unlisted code such as "bad_password" reaches the listener unchanged.
     */
    private String getStringFromServerMsg(String s) {
        switch (s) {
            case "username_invalid_symbols":
                return "Username contains invalid symbols";
            case "username_exist":
                return "Username exists";
            case "email_exist":
                return "Email exists";
            case "email_invalid":
                return "Invalid email";
            default:
                return s;
        }
    }

    /**
     * Handles responses the same way as loginWithUg, so a successful registration also signs the
     * user in.
     */
    public void registerWithUg(String username, String email, String password, final LoginListener loginListener) {
        UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
        Call<Account> registerCall = ugApiService.registerWithUg(username, email, password);
        registerCall.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                if (response.isSuccessful()) {
                    setAccount(response.body());
                    loginListener.onLoginSuccess();
                } else {
                    try {
                        ServerError serverError = new Gson().fromJson(response.errorBody().string(), ServerError.class);
                        loginListener.onLoginFailed(getStringFromServerMsg(serverError.error.message));
                    } catch (IOException e) {
                        e.printStackTrace();
                        loginListener.onLoginFailed("Unexpected register error");
                    }
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                loginListener.onLoginFailed("No internet connection");
            }
        });
    }

    private void loginWithOauthProvider(String token, UGApiService.Provider provider, final LoginListener loginListener) {
        UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
        Call<Account> accountCall = ugApiService.loginWithOauthProvider(token, provider);
        accountCall.enqueue(new Callback<Account>() {
            @Override
            public void onResponse(Call<Account> call, Response<Account> response) {
                // Success depends only on a non-null body, which Retrofit supplies only for a
                // successful status. Any server error therefore becomes "Account is empty", and
                // its error body is never read.
                if (response.body() != null) {
                    setAccount(response.body());
                    loginListener.onLoginSuccess();
                } else {
                    loginListener.onLoginFailed("Account is empty");
                }
            }

            @Override
            public void onFailure(Call<Account> call, Throwable t) {
                loginListener.onLoginFailed("No internet connection");
            }
        });
    }


    public interface LoginListener {
        void onLoginSuccess();
        void onLoginFailed(String error);
    }
    /**
     * Package-private, because only the Facebook helper uses it: it reports the raw provider token
     * here, and initFb forwards that token to the server exchange.
     */
    interface FbLoginListener {
        void onLoginSuccess(String token);
        void onLoginFailed(String error);
    }

    public interface ForgotListener {
        void onSuccess();
        void onError(String error);
    }


    /**
     * Carries the account that setAccount has just stored.
     */
    public static class UserSignedInEvent {
        private Account account;

        public UserSignedInEvent(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }
    }

    /**
     * Carries no data, because the account has already been cleared when it is posted.
     */
    public static class UserSignedOutEvent {

    }
}
