/*
 * Lazily fetches the home featured collections from the UG API once and splits the list into three
 * cached parts that the home presenters share: the first entry as the top-of-the-week collection,
 * the second as the popular fresh tones collection, and the rest as the real collections. Each
 * public getter answers from its cached field when that field is set. Otherwise it calls
 * requestCollections, whose private RequestCallback reports back once all three fields are filled.
 * The single instance lives in a static field, so every caller sees the same cache for as long as
 * the class stays loaded.
 */
package com.raldara.tonebridge.model;

import android.content.Context;

import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.api.UGApiService;
import com.raldara.tonebridge.api.entities.FeaturedCollection;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionsModel {

  private static CollectionsModel instance;

  private CollectionsModel() {

  }

  /**
   * Creates the shared instance on first use and returns that same object on every later call.
   */
  public static CollectionsModel getInstance() {
    if (instance == null) {
      instance = new CollectionsModel();
    }
    return instance;
  }

  /**
   * Raw response list, assigned and read only inside requestCollections.
   */
  private List<FeaturedCollection> allCollectionsFromAPI;
  private List<FeaturedCollection> realCollections;
  private FeaturedCollection topOfTheWeekCollection;
  private FeaturedCollection popularFreshTonesCollection;

  public interface CollectionCallback {
    void onCollectionReceived(FeaturedCollection collection);

    void onError(int messageResourceId);
  }

  public interface CollectionsCallback {
    void onCollectionsReceived(List<FeaturedCollection> featuredCollections);

    void onError(int messageResourceId);
  }

  /**
   * A null realCollections means no successful fetch has happened yet. After one succeeds, the
   * cached list is returned at once without a network call.
   */
  public void getRealCollections(Context context, CollectionsCallback collectionsCallback) {
    if (realCollections == null) {
      requestCollections(context, new RequestCallback() {
        @Override
        public void onSuccess() {
          collectionsCallback.onCollectionsReceived(realCollections);
        }

        @Override
        public void onError(int messageResourceId) {
          collectionsCallback.onError(messageResourceId);
        }
      });
    } else {
      collectionsCallback.onCollectionsReceived(realCollections);
    }
  }

  /**
   * Uses the same cache-or-fetch pattern as getRealCollections. One successful fetch fills all
   * three fields, so a later call to any getter is served from the cache.
   */
  public void getTopOfTheWeekCollection(Context context, CollectionCallback collectionCallback) {
    if (topOfTheWeekCollection == null) {
      requestCollections(context, new RequestCallback() {
        @Override
        public void onSuccess() {
          collectionCallback.onCollectionReceived(topOfTheWeekCollection);
        }

        @Override
        public void onError(int messageResourceId) {
          collectionCallback.onError(messageResourceId);
        }
      });
    } else {
      collectionCallback.onCollectionReceived(topOfTheWeekCollection);
    }
  }

  public void getFreshTonesCollection(Context context, CollectionCallback collectionCallback) {
    if (popularFreshTonesCollection == null) {
      requestCollections(context, new RequestCallback() {
        @Override
        public void onSuccess() {
          collectionCallback.onCollectionReceived(popularFreshTonesCollection);
        }

        @Override
        public void onError(int messageResourceId) {
          collectionCallback.onError(messageResourceId);
        }
      });
    } else {
      collectionCallback.onCollectionReceived(popularFreshTonesCollection);
    }
  }

  /**
   * Carries no payload: success only means the fields have been filled, and each getter's callback
   * then reads its own field.
   */
  private interface RequestCallback {
    void onSuccess();

    void onError(int messageResourceId);
  }

  private void requestCollections(Context context, final RequestCallback requestCallback) {
    UGApiService ugApiService = ToneBridgeApplication.getInstance().ugApiService;
    // Always requests the English home category, and the split below relies on the order in which
    // the API returns the entries.
    Call<List<FeaturedCollection>> call = ugApiService.getFeaturedCollections("en", UGApiService.Category.home);

    call.enqueue(new Callback<List<FeaturedCollection>>() {
      @Override
      public void onResponse(Call<List<FeaturedCollection>> call, Response<List<FeaturedCollection>> response) {
        if (response.code() == UGApi.RESPONSE_CODE_OK) {
          allCollectionsFromAPI = response.body();

          // Fewer than two entries count as an error, because indices 0 and 1 are required.
          // Example: a list of 5 gives top = item 0, fresh = item 1 and realCollections = items 2,
          // 3 and 4. A list of exactly 2 gives an empty realCollections.
          if (allCollectionsFromAPI != null && allCollectionsFromAPI.size() >= 2) {
            topOfTheWeekCollection = allCollectionsFromAPI.get(0);
            popularFreshTonesCollection = allCollectionsFromAPI.get(1);

            realCollections = new ArrayList<>();
            for (int i = 2; i < allCollectionsFromAPI.size(); i++) {
              FeaturedCollection featuredCollection = allCollectionsFromAPI.get(i);
              realCollections.add(featuredCollection);
            }

            // Called only after all three fields are assigned, so the getter's onSuccess reads a
            // filled field.
            requestCallback.onSuccess();
          } else {
            // Errors pass 0 instead of a string resource id, so callers receive no specific
            // message.
            requestCallback.onError(0);
          }
        } else {
          requestCallback.onError(0);
        }
      }

      @Override
      public void onFailure(Call<List<FeaturedCollection>> call, Throwable t) {
        // On a network or conversion failure the cached fields are left untouched, so the next
        // getter call sends the request again.
        t.printStackTrace();
        requestCallback.onError(0);
      }
    });
  }
}
