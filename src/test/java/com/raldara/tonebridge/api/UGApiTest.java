package com.raldara.tonebridge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.raldara.tonebridge.RobolectricHost;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own Retrofit set-up (api/UGApi) against the server stand-in that its setting names. */
@RunWith(RobolectricTestRunner.class)
public class UGApiTest {

    private final ApiServer server = RobolectricHost.server();

    @After
    public void restoreTokenLifetime() {
        server.setTokenLifetime(3_600_000);
    }

    @Test
    public void getWithExpiredTokenIsRefreshedAndRetriedOnTheSameServer() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        server.setTokenLifetime(0);
        Account account = app.ugApiService.registerWithUg("refresher", "refresher@example.org", "secret").execute().body();
        app.getAccountManager().refreshAccount(account);
        server.setTokenLifetime(3_600_000);

        assertEquals(200, app.favoritesUGApiService.getFavorites(account.token).execute().code());
        assertNotEquals(account.token, app.getAccountManager().getAccount().token);
    }
}
