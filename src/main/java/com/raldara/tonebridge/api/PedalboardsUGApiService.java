/*
 * Retrofit declarations for pedalboards, which are named collections of presets. The calls list,
 * create, rename and delete boards, and add, remove and reorder presets within a board. Each call
 * passes the session token as a query parameter. Creating a board and adding a preset use form
 * bodies, while the PUT and DELETE calls carry all their arguments in the query string.
 */
package com.raldara.tonebridge.api;

import com.raldara.tonebridge.api.entities.Pedalboard;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface PedalboardsUGApiService {

    String PEDALBOARD = "list/preset/collection";
    /**
     * Item endpoints extend the collection path by one segment and address a single preset within
     * a board.
     */
    String PEDALBOARD_PEDAL = "list/preset/collection/item";
    String KEY_PEDALBOARD_ID = "collection_id";
    String KEY_BEFORE_PRESET_ID = "before_preset_id";
    String KEY_AFTER_PRESET_ID = "after_preset_id";

    @GET(PEDALBOARD)
    Call<List<Pedalboard>> getPedalboards(@Query(UGApiService.KEY_TOKEN) String token);

    @FormUrlEncoded
    @POST(PEDALBOARD)
    Call<Pedalboard> createPedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                      @Field(UGApiService.KEY_NAME) String name);

    @PUT(PEDALBOARD)
    Call<Void> renamePedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                @Query(UGApiService.KEY_ID) long pedalboardId,
                                @Query(UGApiService.KEY_NAME) String name);

    @DELETE(PEDALBOARD)
    Call<Void> deletePedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                @Query(UGApiService.KEY_ID) long pedalboardId);

    @FormUrlEncoded
    @POST(PEDALBOARD_PEDAL)
    Call<Void> addPresetToPedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                     @Field(UGApiService.KEY_PRESET_ID) long presetId,
                                     @Field(KEY_PEDALBOARD_ID) long pedalboardId);

    @DELETE(PEDALBOARD_PEDAL)
    Call<Void> deletePresetFromPedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                          @Query(UGApiService.KEY_PRESET_ID) long presetId,
                                          @Query(KEY_PEDALBOARD_ID) long pedalboardId);

    @PUT(PEDALBOARD_PEDAL)
    Call<Void> reorderPresetInPedalboard(@Query(UGApiService.KEY_TOKEN) String token,
                                     @Query(UGApiService.KEY_PRESET_ID) long presetId,
                                     @Query(KEY_PEDALBOARD_ID) long pedalboardId,
                                     @Query(KEY_AFTER_PRESET_ID) Long afterPresetId,
                                     @Query(KEY_BEFORE_PRESET_ID) Long beforePresetId);
}
