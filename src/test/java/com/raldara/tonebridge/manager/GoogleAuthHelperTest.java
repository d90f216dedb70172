package com.raldara.tonebridge.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Google sign-in's token step: the task ends in exactly one of its listener's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthHelperTest {
    private final List<String> tokens = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    private void fetchToken(String accountName) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AsyncTask<String, Void, String> task = GoogleAuthHelper.createGetGoogleTokenTask(activity, accountName,
                new GoogleAuthHelper.GoogleTokenListener() {
                    @Override
                    public void onTokenSucceed(String token) {
                        tokens.add(token);
                    }

                    @Override
                    public void onTokenFailed(String message) {
                        failures.add(message);
                    }
                });
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountOnTheDeviceGetsAToken() throws Exception {
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("player@example.com", "com.google"));
        fetchToken("player@example.com");
        assertEquals(1, tokens.size());
        assertFalse(tokens.get(0).isEmpty());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void unknownAccountReportsServicesUnavailable() throws Exception {
        fetchToken("nobody@example.com");
        assertTrue(tokens.isEmpty());
        assertEquals(List.of("Sorry, Google services unavailable"), failures);
    }
}
