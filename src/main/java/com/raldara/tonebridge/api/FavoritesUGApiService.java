/*
 * Retrofit declarations for a user's favourite presets and preset ratings. Every call carries the
 * session token as a query parameter, which lets the client's authenticator swap in a new token
 * when it retries a GET. Adding a favourite and setting a rating send their data as form fields,
 * while removal and rating lookup put the preset id in the query.
 */
package com.raldara.tonebridge.api;

import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.api.entities.Rating;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FavoritesUGApiService {

    static String FAVORITES = "list/preset/favorite";

    @GET(FAVORITES)
    Call<List<PresetFavorite>> getFavorites(@Query(UGApiService.KEY_TOKEN) String token);

    @FormUrlEncoded
    @POST(FAVORITES)
    Call<Void> addFavorite(@Query(UGApiService.KEY_TOKEN) String token,
                           @Field(UGApiService.KEY_PRESET_ID) int presetId);

    @DELETE(FAVORITES)
    Call<Void> removeFavorite(@Query(UGApiService.KEY_TOKEN) String token,
                              @Query(UGApiService.KEY_PRESET_ID) int presetId);

    /**
     * The single preset id is sent under the array key, so it becomes one ids[] entry.
     */
    @GET(UGApiService.PRESET_RATING)
    Call<List<Rating>> getRating(@Query(UGApiService.KEY_TOKEN) String token,
                                 @Query(UGApiService.KEY_IDS) int presetId);

    /**
     * The preset id, rate, reason and comment all travel as form fields; reason is an int code.
     */
    @FormUrlEncoded
    @POST(UGApiService.PRESET_RATING)
    Call<Void> setRating(@Query(UGApiService.KEY_TOKEN) String token,
                         @Field(UGApiService.KEY_PRESET_ID) int presetId,
                         @Field(UGApiService.KEY_RATE) int rating,
                         @Field(UGApiService.KEY_REASON) int reason,
                         @Field(UGApiService.KEY_COMMENT) String comment);
}
