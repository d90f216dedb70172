/*
 * Retrofit declarations for accounts and preset browsing. They cover login, registration, password
 * reset, OAuth login, token refresh and logout, plus featured collections, artists, preset search
 * and lookup, tab search, and the hello call that supplies server time. The parameter-key and path
 * constants here are also used by the favourites and pedalboard services. Request signing matches
 * the hello path against each URL to choose which clock to sign with.
 */
package com.raldara.tonebridge.api;

import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.api.entities.Hello;
import com.raldara.tonebridge.api.entities.SearchResults;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UGApiService {

    enum Provider {
        google, facebook
    }

    enum Category {
        home
    }

    String KEY_USER_ID = "user_id";
    /**
     * The authenticator looks for this name to replace the session token when it retries a GET, so
     * authenticated calls must pass the token under it.
     */
    String KEY_TOKEN = "token";
    String KEY_USERNAME = "username";
    String KEY_EMAIL = "email";
    String KEY_PASSWORD = "password";
    String KEY_PROVIDER = "provider";
    String KEY_ACCESS_TOKEN = "access_token";
    String KEY_CATEGORY = "category";
    String KEY_LANGUAGE = "language";
    String KEY_REFRESH_TOKEN = "refresh_token";
    String KEY_PAGE = "page";
    /**
     * The brackets mark the parameter as an array in the query string.
     */
    public static final String KEY_IDS = "ids[]";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PRESET_ID = "preset_id";
    public static final String KEY_RATE = "rate";
    public static final String KEY_REASON = "reason";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_TITLE = "title";

    String LOGIN_UG = "auth/login";
    String LOGIN_OAUTH = "auth/oauth";
    String REFRESH_TOKEN = "auth/refresh";

    /**
     * Request signing checks whether a URL contains this path so it can sign with device time
     * instead of server time.
     */
    String HELLO_URL = "common/hello";

    String PASSWORD_UG = "auth/password";

    String PRESET_FEATURED_URL = "preset/featured";


    String PRESET_SEARCH_URL = "preset/search";
    String PRESET_ARTIST_COLLECTION_URL = "preset/artist/collection";
    String PRESET_ARTIST_PRESET_URL = "preset/artist/preset";
    String PRESET_INFO = "preset/info";
    String PRESET_RATING = "preset/rating";

    String TAB_SEARCH = "tab/search";


    /**
     * Login sends the username and password as query parameters on a PUT. Registration uses the
     * same path with a form POST, and logout uses it with a DELETE.
     */
    @PUT(LOGIN_UG)
    Call<Account> loginWithUg(@Query(KEY_USERNAME) String username,
                              @Query(KEY_PASSWORD) String password);

    @FormUrlEncoded
    @POST(LOGIN_UG)
    Call<Account> registerWithUg(@Field(KEY_USERNAME) String username,
                                 @Field(KEY_EMAIL) String email,
                                 @Field(KEY_PASSWORD) String password);

    @GET(PASSWORD_UG)
    Call<Void> forgotPassword(@Query(KEY_EMAIL) String email);

    @POST(LOGIN_OAUTH)
    Call<Account> loginWithOauthProvider(@Query(KEY_ACCESS_TOKEN) String accessToken,
                                         @Query(KEY_PROVIDER) Provider provider);

    /**
     * Takes the user id and refresh token rather than the session token; the authenticator calls
     * it when a GET fails authentication.
     */
    @FormUrlEncoded
    @POST(REFRESH_TOKEN)
    Call<Account> refreshToken(@Field(KEY_USER_ID) long userId,
                               @Field(KEY_REFRESH_TOKEN) String refreshToken);

    @DELETE(LOGIN_UG)
    Call<Account> logoutUg(@Query(KEY_TOKEN) String token);

    @GET(PRESET_FEATURED_URL)
    Call<List<FeaturedCollection>> getFeaturedCollections(@Query(KEY_LANGUAGE) String language,
                                                    @Query(KEY_CATEGORY) Category category);

    /**
     * Paged lookup: the page number and artist id both go in the query string.
     */
    @GET(PRESET_ARTIST_PRESET_URL)
    Call<List<Preset>> getArtistPresets(@Query(KEY_PAGE) int page,
                                         @Query(KEY_ID) int artistId);

    @GET(PRESET_ARTIST_COLLECTION_URL)
    Call<List<Artist>> getArtists(@Query(KEY_PAGE) int page);

    @GET(PRESET_SEARCH_URL)
    Call<List<Preset>> searchPresets(@Query(KEY_PAGE) int page,
                                     @Query(KEY_TITLE) String title);

    @GET(PRESET_INFO)
    Call<Preset> getPreset(@Query(KEY_PRESET_ID) int presetId);

    /**
     * Signed with device time. The timestamp in the response, given in seconds, sets the server
     * clock.
     */
    @GET(HELLO_URL)
    Call<Hello> sendHello();

    @GET(TAB_SEARCH)
    Call<SearchResults> searchTabs(@Query(KEY_TITLE) String title);
}
