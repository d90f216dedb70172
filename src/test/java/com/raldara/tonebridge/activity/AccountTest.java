/*
 * Checks Google and Facebook sign-in, registration and login errors, and sign-out through
 * AuthActivity, MainActivity and the application's AccountManager, while every API call goes to
 * the loopback server that RobolectricHost starts. The sign-in tests tap a button, hand a crafted
 * result back through ShadowActivity, then wait for the activity to finish or a toast to appear.
 * Server state is set up and checked by calling the app's Retrofit services directly with
 * execute(), so the managers learn of it only through their own downloads. await runs the main
 * looper between polls, which is where the app's callbacks are delivered.
 */
package com.raldara.tonebridge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.manager.AccountManager;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Google and Facebook sign-in, sign-out from a logout row and the server's error codes, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared with every activity a test builds, so the account set here is the one the screens
     * read.
     */
    private final ToneBridgeApplication app = ToneBridgeApplication.getInstance();
    private final AccountManager accounts = app.getAccountManager();

    /**
     * Polls up to 500 times with a 10 ms sleep between checks, which gives a condition about five
     * seconds of wall time; the final assertTrue fails the test if it never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a sign-in button of AuthActivity and hands the result of the screen it starts back to the activity. */
    private static AuthActivity answer(int button, int requestCode, Intent result) {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(button).performClick();
        // The request code ties the tapped button to its flow: 111 for Google,
        // LoginManager.REQUEST_CODE for Facebook.
        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // With a null result, the started intent itself comes back as the RESULT_OK data, and the
        // success tests rely on that; a given result replaces it to act out a refused answer.
        shadowOf(auth).receiveResult(started.intent, Activity.RESULT_OK, result == null ? started.intent : result);
        return auth;
    }

    @Test
    public void googleAccountOnTheDeviceSignsIn() throws Exception {
        // An account of type com.google on the shadow account manager gives the Google flow an
        // account to pick.
        shadowOf(android.accounts.AccountManager.get(app)).addAccount(new Account("gina@example.com", "com.google"));
        AuthActivity auth = answer(R.id.sign_in_with_google_button, 111, null);
        await(auth::isFinishing);
        assertTrue(accounts.getAccount().username.startsWith("google_"));
    }

    @Test
    public void googleAccountWithoutTokenIsRefused() throws Exception {
        // The result names an account whose type is null, so no token can be fetched; the activity
        // must stay open and nobody may be signed in.
        Intent unknown = new Intent().putExtra("authAccount", "nobody@example.com").putExtra("accountType", (String) null);
        AuthActivity auth = answer(R.id.sign_in_with_google_button, 111, unknown);
        await(() -> "Google sign in failed failed to receive google token".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(auth.isFinishing());
        assertFalse(accounts.isUserLoggedIn());
    }

    @Test
    public void facebookSignsInOnlyWithEmailGranted() throws Exception {
        AuthActivity auth = answer(R.id.fake_fb_button, LoginManager.REQUEST_CODE, null);
        await(auth::isFinishing);
        assertTrue(accounts.getAccount().username.startsWith("facebook_"));
        // Signs out again, so the refused second attempt starts with no account.
        accounts.logOut();

        // Email is requested but only public_profile is granted, so sign-in must be refused.
        Intent denied = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putStringArrayListExtra(LoginManager.EXTRA_REQUESTED, new ArrayList<>(List.of("public_profile", "email")))
                .putStringArrayListExtra(LoginManager.EXTRA_GRANTED, new ArrayList<>(List.of("public_profile")));
        auth = answer(R.id.fake_fb_button, LoginManager.REQUEST_CODE, denied);
        // A single idle is used instead of await, so the refusal toast must already be posted
        // without any server answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Facebook sign in failed You need get access to public profile and email for login via Facebook.[email]",
                ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertFalse(accounts.isUserLoggedIn());
    }

    @Test
    public void logoutRowSignsOutOnServerAndClearsLocalLists() throws Exception {
        // Registers and seeds a favorite and a pedalboard through the API, so that signing in has
        // something to download.
        String token = app.ugApiService.registerWithUg("otto", "otto@example.org", "secret").execute().body().token;
        app.favoritesUGApiService.addFavorite(token, 101).execute();
        app.pedalboardsUGApiService.createPedalboard(token, "Gig").execute();
        // The listener stays empty because the test waits on the managers' local lists instead.
        accounts.loginWithUg("otto", "secret", new AccountManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(String error) {
            }
        });
        await(() -> app.getFavoritesManager().getFavoritesLocalCount() == 1
                && app.getPedalboardsManager().getLocalPedalboards().size() == 1);
        // Keeps the session token so the test can ask the server, after sign-out, whether it still
        // accepts it.
        String signedIn = accounts.getAccount().token;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomBar) main.findViewById(R.id.home_bottom_nav_bar)).selectTabAtPosition(2);
        // Tab 2 is favorites; the idle commits its fragment before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Scrolls far past the end so the list binds its last rows.
        list.scrollBy(0, 100000);
        await(() -> list.findViewHolderForAdapterPosition(1) != null); // the favorite, then the logout row
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Local state is already cleared after one idle, while the server side is polled below.
        assertFalse(accounts.isUserLoggedIn());
        assertEquals(0, app.getFavoritesManager().getFavoritesLocalCount());
        assertTrue(app.getPedalboardsManager().getLocalPedalboards().isEmpty());
        await(() -> {
            try {
                // An IOException counts as not yet, so await keeps polling until the old token
                // gets a 401.
                return app.favoritesUGApiService.getFavorites(signedIn).execute().code() == 401;
            } catch (IOException e) {
                return false;
            }
        }); // the server's DELETE auth/login ended the session
    }

    @Test
    public void serverErrorCodesOnRegisterReadAsMessages() throws Exception {
        // Registered first, so the later attempts collide with this name and email.
        app.ugApiService.registerWithUg("erin", "erin@example.org", "secret").execute();
        List<String> messages = new ArrayList<>();
        AccountManager.LoginListener listener = new AccountManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                messages.add("signed in");
            }

            @Override
            public void onLoginFailed(String error) {
                messages.add(error);
            }
        };
        // Each call is awaited before the next one, so messages follow call order: an invalid
        // symbol in the name, a taken name, a taken email, a malformed email, then a wrong
        // password.
        accounts.registerWithUg("erin!", "erin3@example.org", "secret", listener);
        await(() -> messages.size() == 1);
        accounts.registerWithUg("erin", "erin4@example.org", "secret", listener);
        await(() -> messages.size() == 2);
        accounts.registerWithUg("erin5", "erin@example.org", "secret", listener);
        await(() -> messages.size() == 3);
        accounts.registerWithUg("erin6", "erin6@example", "secret", listener);
        await(() -> messages.size() == 4);
        accounts.loginWithUg("erin", "wrong", listener);
        await(() -> messages.size() == 5);
        assertEquals(List.of("Username contains invalid symbols", "Username exists", "Email exists", "Invalid email",
                "Wrong username or password"), messages);
        assertFalse(accounts.isUserLoggedIn());
    }
}
