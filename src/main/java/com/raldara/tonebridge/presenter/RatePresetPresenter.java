/*
 * Shows a preset's rating in the view and sends rating changes to the favorites manager after a
 * one-second pause. Any earlier change that arrives within that pause is dropped.
 */
package com.raldara.tonebridge.presenter;

import android.os.Handler;

import com.raldara.tonebridge.api.entities.Rating;
import com.raldara.tonebridge.architecture.BasePresenter;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.view.RatePresetView;
import com.raldara.tonebridgekit.api.entities.Preset;

public class RatePresetPresenter extends BasePresenter<RatePresetView> {

  private Preset preset;
  private Rating rating;
  private FavoritesManager favoritesManager;

  public RatePresetPresenter(Preset preset, Rating rating, FavoritesManager favoritesManager) {
    this.preset = preset;
    this.rating = rating;
    this.favoritesManager = favoritesManager;
  }

  @Override
  public void attachView(RatePresetView view) {
    super.attachView(view);
    view.setRating(rating.rating);
  }

  public int getRating() {
    return rating.rating;
  }

  /**
   * Updates only the view. The stored rating that getRating returns is not changed.
   */
  public void setRating(Rating rating) {
    getView().setRating(rating.rating);
  }

  private Handler handler = new Handler();

  public void sendRating(final Rating rating, final int position, final String shareText) {
    // Cancelling the pending post debounces the sends. Example: calls at 0 ms and 500 ms send only
    // the second rating, at 1500 ms.
    handler.removeCallbacksAndMessages(null);

    handler.postDelayed(() -> favoritesManager.setRating(preset.id, rating.rating, position, shareText), 1000);
  }
}
