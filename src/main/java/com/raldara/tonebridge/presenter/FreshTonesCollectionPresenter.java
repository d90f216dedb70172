/*
 * Shows the presets of the popular fresh tones collection in a simple list view. This collection
 * is the second entry of the home collections fetched by CollectionsModel. The collection received
 * on attach is stored so seeAll can open the full detail fragment for it. Preset taps open
 * playback tagged with the fresh tones source for analytics.
 */
package com.raldara.tonebridge.presenter;

import android.app.Activity;
import android.app.FragmentManager;

import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.fragments.home.SimpleCollectionDetailedFragment;
import com.raldara.tonebridge.model.CollectionsModel;
import com.raldara.tonebridge.presenter.interfaces.SimpleCollectionsPresenter;
import com.raldara.tonebridge.view.interfaces.ISimplePresetsListView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public class FreshTonesCollectionPresenter extends SimpleCollectionsPresenter {

  private CollectionsModel model;
  private FragmentManager fragmentManager;
  private FeaturedCollection collection;
  private int fragmentContainerId;
  private Activity activity;

  public FreshTonesCollectionPresenter(Activity activity, CollectionsModel model, int fragmentContainerId, FragmentManager fragmentManager) {
    this.model = model;
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.fragmentContainerId = fragmentContainerId;
  }

  @Override
  public void attachView(ISimplePresetsListView view) {
    super.attachView(view);

    // Answered at once from the model's cache if any collection getter has already fetched
    // successfully. On error, nothing is shown.
    model.getFreshTonesCollection(activity, new CollectionsModel.CollectionCallback() {
      @Override
      public void onCollectionReceived(FeaturedCollection featuredCollection) {
        // Kept for seeAll, which passes this field to the detail fragment. It stays null until
        // this callback runs.
        collection = featuredCollection;
        view.setPresets(featuredCollection.collection.presets);
      }

      @Override
      public void onError(int messageResourceId) {

      }
    });
  }

  @Override
  public void openPreset(PedalView pedalView, Preset preset) {
    PresetPlayActivity.startActivity(pedalView.getContext(), preset);

    AnalyticsHelper.logOpenSong(preset.song, "FRESH_TONES");
  }

  @Override
  public void seeAll() {
    AnalyticsHelper.logSimple("OPEN_FRESH_TONES_COLLECTION");

    // Added to the back stack, so pressing back returns to the list that held this preview.
    fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(fragmentContainerId, SimpleCollectionDetailedFragment.newInstance(collection, "FRESH_TONES"))
            .commit();
  }

  @Override
  public void showAddToDialog(Preset preset) {
    // The dialog uses the activity given at construction as its context.
    AddToDialog dialog = new AddToDialog(activity, ToneBridgeApplication.getInstance().getPedalboardsManager(), ToneBridgeApplication.getInstance().getFavoritesManager(), preset);
    dialog.show();
  }
}
