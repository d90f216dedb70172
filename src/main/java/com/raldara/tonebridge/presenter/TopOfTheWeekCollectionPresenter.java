/*
 * Shows the presets of the top-of-the-week collection in a simple list view. This collection is
 * the first entry of the home collections fetched by CollectionsModel. The collection received on
 * attach is kept so seeAll can open its full detail fragment. Taps open playback tagged with the
 * top-of-the-week source for analytics.
 */
package com.raldara.tonebridge.presenter;

import android.app.FragmentManager;
import android.content.Context;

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

public class TopOfTheWeekCollectionPresenter extends SimpleCollectionsPresenter {

  private CollectionsModel model;
  private FeaturedCollection collection;
  private int fragmentContainerId;
  private FragmentManager fragmentManager;
  private Context context;

  public TopOfTheWeekCollectionPresenter(Context context, CollectionsModel model, int fragmentContainerId, FragmentManager fragmentManager) {
    this.model = model;
    this.context = context;
    this.fragmentManager = fragmentManager;
    this.fragmentContainerId = fragmentContainerId;
  }

  @Override
  public void attachView(ISimplePresetsListView view) {
    super.attachView(view);

    // Shares the model's single fetch with the other home presenters. Once any fetch has filled
    // the cache, later presenters read from it without a request.
    model.getTopOfTheWeekCollection(context, new CollectionsModel.CollectionCallback() {
      @Override
      public void onCollectionReceived(FeaturedCollection featuredCollection) {
        // Stored for seeAll, which passes it to the detail fragment. It stays null until this
        // callback runs.
        collection = featuredCollection;
        view.setPresets(collection.collection.presets);
      }

      @Override
      public void onError(int messageResourceId) {

      }
    });
  }

  @Override
  public void openPreset(PedalView pedalView, Preset preset) {
    PresetPlayActivity.startActivity(pedalView.getContext(), preset);

    AnalyticsHelper.logOpenSong(preset.song, "TOP_OF_THE_WEEK");
  }

  @Override
  public void seeAll() {
    AnalyticsHelper.logSimple("OPEN_TOP_WEEK_COLLECTION");

    // The back stack entry lets the back button return to the home list.
    fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(fragmentContainerId, SimpleCollectionDetailedFragment.newInstance(collection, "TOP_OF_THE_WEEK"))
            .commit();
  }

  @Override
  public void showAddToDialog(Preset preset) {
    // The dialog uses the context given at construction.
    AddToDialog dialog = new AddToDialog(context, ToneBridgeApplication.getInstance().getPedalboardsManager(), ToneBridgeApplication.getInstance().getFavoritesManager(), preset);
    dialog.show();
  }
}
