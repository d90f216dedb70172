/*
 * Checks the app's Retrofit services against the test server from RobolectricHost, whose token
 * lifetime the tests change and the @After method sets back to one hour. One test registers with a
 * token that expires at once, then expects a favorites request to succeed and the stored token to
 * be replaced. The other records the X-UG-API-KEY header of each request, expecting it to change
 * after an hour and the request to still succeed when the hello call fails.
 */
package com.raldara.tonebridge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldara.tonebridge.RobolectricHost;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** The app's own Retrofit set-up (api/UGApi) against the server stand-in that its setting names. */
@RunWith(RobolectricTestRunner.class)
public class UGApiTest {

    private final ApiServer server = RobolectricHost.server();

    @After
    public void restoreTokenLifetime() {
        // 3_600_000 ms is one hour. The server object is shared by all tests, so the lifetime is
        // reset after each one.
        server.setTokenLifetime(3_600_000);
    }

    @Test
    public void getWithExpiredTokenIsRefreshedAndRetriedOnTheSameServer() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        // With a lifetime of 0, the token that the register call returns has already expired when
        // it is used.
        server.setTokenLifetime(0);
        Account account = app.ugApiService.registerWithUg("refresher", "refresher@example.org", "secret").execute().body();
        app.getAccountManager().refreshAccount(account);
        // The lifetime is back to an hour, so the token received on refresh stays valid for the
        // retried request.
        server.setTokenLifetime(3_600_000);

        assertEquals(200, app.favoritesUGApiService.getFavorites(account.token).execute().code());
        // The account manager now holds the renewed token, so it differs from the token that
        // registration returned.
        assertNotEquals(account.token, app.getAccountManager().getAccount().token);
    }

    @Test
    public void theApiKeyTakesTheServersHourAsItGoesOnAndTheDevicesWhenTheHelloFails() throws Exception {
        ToneBridgeApplication app = ToneBridgeApplication.getInstance();
        List<String> keys = new ArrayList<>();
        Retrofit retrofit = UGApi.initRetrofit(app);
        // A network interceptor sees each request as it is sent, after the interceptors of the
        // app's client have set the key header.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addNetworkInterceptor(chain -> {
            keys.add(chain.request().header("X-UG-API-KEY"));
            return chain.proceed(chain.request());
        }).build();
        UGApiService service = retrofit.newBuilder().client(client).build().create(UGApiService.class);

        UGApi.UG_SERVER_CALENDAR = null; // no hello yet
        service.getPreset(103).execute();
        // Advances the main looper's clock by one hour before the second request, so the key built
        // from the hour differs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        service.getPreset(103).execute();
        assertNotEquals(keys.get(0), keys.get(1));

        UGApi.UG_SERVER_CALENDAR = null;
        // Points the app's service at a path the server does not know, so the hello call fails and
        // the key must come from the device clock instead.
        app.ugApiService = retrofit.newBuilder().baseUrl(server.url() + "gone/").build().create(UGApiService.class); // the hello is not found
        assertEquals(200, service.getPreset(103).execute().code());
    }
}
