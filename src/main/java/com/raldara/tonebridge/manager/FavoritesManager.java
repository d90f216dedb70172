/*
 * Keeps a local database copy of the signed-in user's favorite presets in step with the server,
 * and relays preset ratings, reporting every outcome as an EventBus event instead of returning it.
 * Sign-in and completed data sync download the server list, which replaces the local table;
 * sign-out empties that table. Adding or removing a favorite writes the local table first, then
 * calls the server asynchronously, and posts its event at once without waiting for the server.
 * Rows hold each favorite as Gson JSON keyed by preset id.
 */
package com.raldara.tonebridge.manager;

import com.google.gson.Gson;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.FavoritesUGApiService;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.api.entities.Account;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.api.entities.Rating;
import com.raldara.tonebridge.api.entities.Reason;
import com.raldara.tonebridge.dao.entity.FavoriteLocalPresetEntity;
import com.raldara.tonebridge.dao.entity.FavoriteLocalPresetEntityDao;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Performs action with favorites
 *
 */

public class FavoritesManager {

    /**
     * Every server call reads the token from this manager's current account, so the add, remove
     * and sync variants need a signed-in account.
     */
    private FavoritesUGApiService favoritesApiService;
    private AccountManager accountManager;
    /**
     * Comes from the application singleton's DAO session, so the application must be initialized
     * before this manager is built.
     */
    private FavoriteLocalPresetEntityDao favoriteDao;

    public FavoritesManager(FavoritesUGApiService favoritesApiService, AccountManager accountManager) {
        this.favoritesApiService = favoritesApiService;
        this.accountManager = accountManager;
        favoriteDao = ToneBridgeApplication.getInstance().getDaoSession().getFavoriteLocalPresetEntityDao();
        // Registration makes the three @Subscribe methods below receive sign-in, sign-out and sync
        // events on the main thread.
        EventBus.getDefault().register(this);
    }


    //event to know that data sync was completed, reloads favorites if a user is logged in
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCompletedEvent(DataSyncManager.SyncCompletedEvent syncCompletedEvent){
        if (accountManager.getAccount() != null){
            getServerFavorites(accountManager.getAccount());
        }
    }

    //event to know that user signed out
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignOutEvent(AccountManager.UserSignedOutEvent userSignedOutEvent){
        clearLocalFavorites();
    }

    //event to know when user gets signed in
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserSignInEvent(AccountManager.UserSignedInEvent userSignedInEvent){
        // The start event goes out before the request so listeners can show progress; the callback
        // later posts exactly one success or error event.
        EventBus.getDefault().post(new FavoritesDownloadStartEvent());
        getServerFavorites(userSignedInEvent.getAccount());
    }


    /**
     * Asynchronous: the result arrives only as a FavoritesDownloadSuccessEvent or
     * FavoritesDownloadErrorEvent, and local rows change only on a 2xx response.
     */
    public void getServerFavorites(Account account) {
        favoritesApiService.getFavorites(
                account.token)
                .enqueue(new Callback<List<PresetFavorite>>() {
                    @Override
                    public void onResponse(Call<List<PresetFavorite>> call,
                                           Response<List<PresetFavorite>> response) {
                        // An HTTP error, such as an expired token, leaves the local favorites untouched.
                        if (!response.isSuccessful()) {
                            EventBus.getDefault().post(new FavoritesDownloadErrorEvent());
                            return;
                        }
                        // Clearing before inserting makes the local table mirror the server list.
                        // A successful response with a null body also leaves the table empty.
                        clearLocalFavorites();
                        if(response.body()!=null) {
                            for (PresetFavorite preset : response.body()) {
                                addToLocal(preset);
                            }
                            EventBus.getDefault().post(new FavoritesDownloadSuccessEvent(response.body()));
                        }
                        else{
                            // A successful response with a null body is reported as an empty list.
                            EventBus.getDefault().post(new FavoritesDownloadSuccessEvent(new ArrayList<PresetFavorite>()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PresetFavorite>> call, Throwable t) {
                        // Transport failures also keep the existing local rows.
                        EventBus.getDefault().post(new FavoritesDownloadErrorEvent());
                    }
                });

    }

    //returns count of local favorites, a fast way to see if any exist
    public long getFavoritesLocalCount(){
        return favoriteDao.count();
    }

    private void clearLocalFavorites(){
        favoriteDao.deleteAll();
    }

    /**
     * Deserializes every stored row on each call, in the order loadAll returns them, so callers
     * get fresh PresetFavorite objects rather than shared instances.
     */
    public ArrayList<PresetFavorite> getLocalFavorites(){
        ArrayList<PresetFavorite> presetFavorites = new ArrayList<>();
        Gson gson = new Gson();
        for(FavoriteLocalPresetEntity entity : favoriteDao.loadAll()){
            presetFavorites.add(gson.fromJson(entity.getJson(),PresetFavorite.class));
        }
        return presetFavorites;
    }

    private void addToLocal(PresetFavorite preset) {
        String json = new Gson().toJson(preset);
        // The row key is the preset id, so inserting a preset that is already stored replaces its
        // JSON rather than adding a duplicate.
        FavoriteLocalPresetEntity entity = new FavoriteLocalPresetEntity(Long.valueOf(preset.preset.id.intValue()), json);
        favoriteDao.insertOrReplace(entity);
    }

    private void removeFromLocal(PresetFavorite preset) {
        // Uses the same preset-id key that addToLocal writes, so the matching row is removed; a
        // missing key simply deletes nothing.
        favoriteDao.deleteByKey((long) preset.preset.id.intValue());
    }

    /**
     * The local insert and the FavoriteAddedEvent happen whether or not the server call later
     * succeeds; nothing here undoes the local insert, and a server error only posts
     * FavoriteAddServerError carrying the id.
     */
    public void addToFavorites(Preset preset){
        AnalyticsHelper.logSimple("ADD_TO_FAVORITES");
        addToLocal(PresetFavorite.fromPreset(preset));
        addToFavoritesServer(preset.id);
        EventBus.getDefault().post(new FavoriteAddedEvent());
    }

    void addToFavoritesServer(final int id) {
        favoritesApiService.addFavorite(
                accountManager.getAccount().token, id)
                .enqueue(new FavoriteActionCallback(){
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Transport failures and non-2xx statuses (through FavoriteActionCallback)
                        // post an error.
                        EventBus.getDefault().post(new FavoriteAddServerError(id));
                    }
                });
    }

    void addToFavoritesServerSync(final int id) {
        // execute() blocks the calling thread, so this must not run on the main thread. An
        // IOException and a non-2xx status are reported.
        try {
            if (!favoritesApiService.addFavorite(
                    accountManager.getAccount().token, id)
                    .execute().isSuccessful()) {
                EventBus.getDefault().post(new FavoriteAddServerError(id));
            }
        } catch (IOException e) {
            EventBus.getDefault().post(new FavoriteAddServerError(id));
        }
    }

    /**
     * Mirrors addToFavorites: the local row goes first and FavoriteRemovedEvent is posted before
     * the server answers.
     */
    public void removeFromFavorites(Preset preset){
        AnalyticsHelper.logSimple("REMOVE_FROM_FAVORITES");
        removeFromLocal(PresetFavorite.fromPreset(preset));
        removeFromFavoritesServer(preset.id);
        EventBus.getDefault().post(new FavoriteRemovedEvent());
    }

    void removeFromFavoritesServer(final int id) {
        favoritesApiService.removeFavorite(
                accountManager.getAccount().token, id)
                .enqueue(new FavoriteActionCallback(){
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Reached for both transport failures and non-2xx statuses, as in the add
                        // path.
                        EventBus.getDefault().post(new FavoriteRemoveServerError(id));
                    }
                });
    }

    /**
     * Blocking counterpart of removeFromFavoritesServer, with the same threading rule and error
     * reporting as addToFavoritesServerSync.
     */
    void removeFromFavoritesServerSync(final int id) {
        try {
            if (!favoritesApiService.removeFavorite(
                    accountManager.getAccount().token, id)
                    .execute().isSuccessful()) {
                EventBus.getDefault().post(new FavoriteRemoveServerError(id));
            }
        } catch (IOException e) {
            EventBus.getDefault().post(new FavoriteRemoveServerError(id));
        }
    }

    /**
     * The boolean false in every GetRatingEvent and NoInternetConnectionEvent posted here marks a
     * fetched rating, as opposed to one the user just set.
     */
    public void getRating(int id) {
        if (accountManager.isUserLoggedIn()) {
            String token = accountManager.getAccount().token;
            favoritesApiService.getRating(token, id)
                    .enqueue(new Callback<List<Rating>>() {
                        @Override
                        public void onResponse(Call<List<Rating>> call, Response<List<Rating>> response) {
                            // Only the first rating in the list is used; status codes other than
                            // OK and NOT_FOUND post no event at all.
                            if (response.code() == UGApi.RESPONSE_CODE_OK) {
                                EventBus.getDefault().post(new GetRatingEvent(response.body().get(0), false));
                            } else if (response.code() == UGApi.RESPONSE_CODE_NOT_FOUND) {
                                // A not-found answer is reported as a zero-star rating, the same
                                // as when no user is signed in.
                                EventBus.getDefault().post(new GetRatingEvent(new Rating(0), false));
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Rating>> call, Throwable t) {
                            EventBus.getDefault().post(new NoInternetConnectionEvent(false));
                            t.printStackTrace();
                        }
                    });
        } else {
            EventBus.getDefault().post(new GetRatingEvent(new Rating(0), false));
        }
    }

    /**
     * Results come back as events flagged true: OK posts the new star count, status 428 posts the
     * server's reasons, a transport failure posts NoInternetConnectionEvent, and any other status
     * posts nothing.
     */
    public void setRating(int presetId, int stars, int reasonID, String reason) {
        if (accountManager.isUserLoggedIn()) {
            String token = accountManager.getAccount().token;
            favoritesApiService.setRating(token, presetId, stars, reasonID, reason)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.code() == UGApi.RESPONSE_CODE_OK) {
                                AnalyticsHelper.logSimple("PRESET_RATING_SUCCESS");
                                EventBus.getDefault().post(new GetRatingEvent(new Rating(stars), true));
                            } else if (response.code() == 428) {
                                // the server asks for a reason; offer the ones it sent
                                try {
                                    // The reasons come from the error body; if it can't be parsed
                                    // the event carries null instead of a list.
                                    EventBus.getDefault().post(new GetReasonsEvent(getReasonFromJson(response.errorBody().string())));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            EventBus.getDefault().post(new NoInternetConnectionEvent(true));
                            t.printStackTrace();
                        }
                    });
        } else {
            // Without a login the UI gets a zero rating to reset its stars plus a NeedLoginEvent.
            EventBus.getDefault().post(new GetRatingEvent(new Rating(0), true));
            EventBus.getDefault().post(new NeedLoginEvent());
        }
    }

    /**
     * Expects an object whose error.message is an array of objects with id, text and
     * require_explanation; for example require_explanation 1 gives needComment true, any other
     * integer false. Any missing key or malformed JSON makes the whole result null, never a
     * partial list.
     */
    private ArrayList<Reason> getReasonFromJson(String json) {
        ArrayList<Reason> reasons = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray reasonArray = jObject.getJSONObject("error").getJSONArray("message");
            for (int i = 0; i < reasonArray.length(); i++) {
                JSONObject arrObj = reasonArray.getJSONObject(i);
                Reason reason = new Reason();
                reason.id = arrObj.getInt("id");
                reason.text = arrObj.getString("text");
                reason.needComment = arrObj.getInt("require_explanation") == 1;
                reasons.add(reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return reasons;
    }

    /**
     * Deserializes and scans every local favorite on each call, so its cost grows with the
     * favorites count; it reflects only the local table, including optimistic adds.
     */
    public boolean isPresetInFavorites(int presetId){
        for (PresetFavorite presetFavorite : getLocalFavorites()){
            if (presetFavorite.preset.id.intValue() == presetId){
                return true;
            }
        }
        return false;
    }

    /**
     * A base whose subclasses override onFailure only. HTTP error statuses go to onFailure too.
     */
    private static class FavoriteActionCallback implements Callback<Void> {

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (!response.isSuccessful()) {
                // Wrapping the response in HttpException lets the subclasses' single onFailure
                // handle failed statuses; 2xx responses do nothing.
                onFailure(call, new HttpException(response));
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {

        }

    }

    /* Events */

    public static class FavoritesDownloadStartEvent{

    }

    /**
     * The constructor is private, so only FavoritesManager posts this event; the list is never
     * null.
     */
    public static class FavoritesDownloadSuccessEvent {

        private List<PresetFavorite> presets;

        private FavoritesDownloadSuccessEvent(List<PresetFavorite> presets) {
            this.presets = presets;
        }

        public List<PresetFavorite> getPresets() {
            return presets;
        }
    }

    public static class FavoritesDownloadErrorEvent {

    }

    public static class FavoriteAddedEvent {

    }

    /**
     * Carries the preset id so a listener can tell which add failed on the server.
     */
    public static class FavoriteAddServerError{

        public long id;

        FavoriteAddServerError(long id) {
            this.id = id;
        }
    }

    public static class FavoriteRemovedEvent {

    }

    public static class FavoriteRemoveServerError{

        public long id;

        FavoriteRemoveServerError(long id){
            this.id = id;
        }
    }

    public static class NeedLoginEvent {

    }

    /**
     * userSetRating tells a listener whether the lost connection interrupted setting a rating
     * (true) or fetching one (false).
     */
    public static class NoInternetConnectionEvent {

        public boolean isUserSetRating() {
            return userSetRating;
        }

        private boolean userSetRating;

        public NoInternetConnectionEvent(boolean userSetRating) {
            this.userSetRating = userSetRating;
        }
    }

    /**
     * The cast is sound because getReasonFromJson builds an ArrayList; reasons is null when the
     * error body couldn't be parsed.
     */
    public static class GetReasonsEvent {

        private ArrayList<Reason> reasons;

        private GetReasonsEvent(List<Reason> reasons) {
            this.reasons = (ArrayList<Reason>) reasons;
        }

        public ArrayList<Reason> getReasons() {
            return reasons;
        }
    }

    public static class GetRatingEvent {

        private Rating rating;
        private boolean userSetRating;

        private GetRatingEvent(Rating rating, boolean userSetRating) {
            this.rating = rating;
            this.userSetRating = userSetRating;
        }

        public Rating getRating() {
            return rating;
        }

        public boolean isUserSetRating() {
            return userSetRating;
        }
    }

    public interface OnFavoritesReceivedListener {

        void onFavoritesReceived(List<PresetFavorite> favorites);

        void onError(String s);

    }
}
