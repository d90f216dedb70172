package com.raldara.tonebridge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.api.entities.ServerError;
import com.raldara.tonebridge.server.ApiServer;
import com.raldara.tonebridgekit.api.entities.Preset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The app's API services against the server's stand-in (stubs/server), as the managers and presenters read the answers. */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {

    private ApiServer server;
    private UGApiService api;
    private FavoritesUGApiService favorites;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create()).build();
        api = retrofit.create(UGApiService.class);
        favorites = retrofit.create(FavoritesUGApiService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String message(Response<?> response) throws Exception {
        return new Gson().fromJson(response.errorBody().string(), ServerError.class).error.message;
    }

    private String signUp() throws Exception {
        return api.registerWithUg("rin", "rin@example.org", "secret").execute().body().token;
    }

    @Test
    public void accountsRegisterSignInRecoverAndOauth() throws Exception {
        Account account = api.registerWithUg("rin", "rin@example.org", "secret").execute().body();
        assertNotNull(account.token);
        assertEquals("username_exist", message(api.registerWithUg("RIN", "other@example.org", "x").execute()));
        assertEquals("email_invalid", message(api.registerWithUg("kai", "kai.example.org", "x").execute()));

        assertEquals(account.userId, api.loginWithUg("rin", "secret").execute().body().userId);
        assertEquals(account.userId, api.loginWithUg("rin@example.org", "secret").execute().body().userId);
        assertEquals(401, api.loginWithUg("rin", "wrong").execute().code());

        assertTrue(api.forgotPassword("rin@example.org").execute().isSuccessful());
        assertEquals("Email not found", message(api.forgotPassword("nobody@example.org").execute()));

        Account google = api.loginWithOauthProvider("g-token", UGApiService.Provider.google).execute().body();
        assertEquals(google.userId, api.loginWithOauthProvider("g-token", UGApiService.Provider.google).execute().body().userId);
        assertTrue(api.loginWithOauthProvider("", UGApiService.Provider.facebook).execute().body() == null);
    }

    @Test
    public void catalogFeaturedPagesSearchInfoAndTabs() throws Exception {
        List<FeaturedCollection> featured = api.getFeaturedCollections("en", UGApiService.Category.home).execute().body();
        assertTrue(featured.size() > 2);
        assertNotNull(featured.get(0).collection.presets.get(0).components.get(0).parameters.get(0).value);

        Response<List<Artist>> artists = api.getArtists(1).execute();
        Artist first = artists.body().get(0);
        assertEquals("1", artists.headers().get("X-PAGINATION-PAGE-COUNT"));

        Response<List<Preset>> page1 = api.getArtistPresets(1, Integer.parseInt(first.id)).execute();
        int pages = Integer.parseInt(page1.headers().get("X-PAGINATION-PAGE-COUNT"));
        assertEquals(2, pages);
        int onPage2 = api.getArtistPresets(2, Integer.parseInt(first.id)).execute().body().size();
        assertEquals(first.getPresetCount(), page1.body().size() + onPage2);

        Response<List<Preset>> found = api.searchPresets(1, "sky").execute();
        for (Preset preset : found.body()) {
            assertTrue(preset.song.name.toLowerCase().contains("sky"));
        }
        assertEquals(404, api.searchPresets(1, "no such title").execute().code());

        Preset withDemo = api.getPreset(101).execute().body();
        try (InputStream wav = new URL(withDemo.demo).openStream()) {
            assertEquals("RIFF", new String(wav.readNBytes(4)));
        }
        assertEquals(404, api.getPreset(999).execute().code());

        assertNotNull(api.searchTabs(withDemo.song.artistName + " " + withDemo.song.name).execute().body().tabs.get(0).id);
    }

    @Test
    public void favoritesAreKeptPerAccount() throws Exception {
        String token = signUp();
        assertTrue(favorites.addFavorite(token, 201).execute().isSuccessful());
        List<PresetFavorite> kept = favorites.getFavorites(token).execute().body();
        assertEquals(Integer.valueOf(201), kept.get(0).preset.id);

        favorites.removeFavorite(token, 201).execute();
        assertTrue(favorites.getFavorites(token).execute().body().isEmpty());
        assertEquals(401, favorites.getFavorites("unknown").execute().code());
    }

    @Test
    public void ratingAsksForAReasonBelowTheThreshold() throws Exception {
        String token = signUp();
        assertEquals(404, favorites.getRating(token, 101).execute().code());

        Response<Void> asked = favorites.setRating(token, 101, 1, -1, null).execute();
        assertEquals(428, asked.code());
        JSONArray reasons = new JSONObject(asked.errorBody().string()).getJSONObject("error").getJSONArray("message");
        int reason = reasons.getJSONObject(0).getInt("id");
        assertNotNull(reasons.getJSONObject(0).getString("text"));

        assertEquals(200, favorites.setRating(token, 101, 1, reason, "").execute().code());
        assertEquals(200, favorites.setRating(token, 102, 5, -1, null).execute().code());
        assertEquals(5, favorites.getRating(token, 102).execute().body().get(0).rating);
    }
}
