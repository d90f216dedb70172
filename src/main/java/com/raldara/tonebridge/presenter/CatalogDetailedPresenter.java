/*
 * Loads an artist's presets page by page from the UG API and pushes them into the catalog view.
 * The first page replaces the list and later pages are appended. getData runs once on attach and
 * again when the view asks for more. The page counter, advanced in onReceiveResults, and the page
 * count, read from a response header, decide when paging stops.
 */
package com.raldara.tonebridge.presenter;

import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.architecture.BasePresenter;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.view.CatalogDetailedView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogDetailedPresenter extends BasePresenter<CatalogDetailedView> {

  private Artist artist;
  private boolean isLoading;
  /**
   * page is the next page to fetch and starts at 1. maxPages stays -1 until the first OK response,
   * so no further loading is possible before then.
   */
  private int page = 1, maxPages = -1;

  public CatalogDetailedPresenter(Artist artist) {
    this.artist = artist;
  }

  @Override
  public void attachView(CatalogDetailedView view) {
    super.attachView(view);
    getData();
  }

  public void getData() {
    isLoading = true;
    getView().showLoader();
    getView().hideError();

    // artist.id is a string and must parse as an int; otherwise parseInt throws before any request
    // is sent.
    ToneBridgeApplication.getInstance().ugApiService.getArtistPresets(page, Integer.parseInt(artist.id)).enqueue(new Callback<List<Preset>>() {
      @Override
      public void onResponse(Call<List<Preset>> call, Response<List<Preset>> response) {
        switch (response.code()) {
          case UGApi.RESPONSE_CODE_OK:
            // On OK responses the page-count header must be present and numeric for parseInt to
            // succeed.
            maxPages = Integer.parseInt(response.headers().get("X-PAGINATION-PAGE-COUNT"));
            // onReceiveResults advances the page
            onReceiveResults(response.body());
            break;
          case UGApi.RESPONSE_CODE_NOT_FOUND:
            getView().showError(0);
            break;
          default:
            getView().showError(0);
            break;
        }

        isLoading = false;
      }

      @Override
      public void onFailure(Call<List<Preset>> call, Throwable t) {
        isLoading = false;
        getView().showError(0);
      }
    });
  }

  public void retrySearch() {
    getData();
  }

  public void openPreset(PedalView pedalView, Preset preset) {
    PresetPlayActivity.startActivity(pedalView.getContext(), preset);

    AnalyticsHelper.logOpenSong(preset.song, "CATALOG");
  }

  public void showAddToDialog(Preset preset) {
    AddToDialog dialog = new AddToDialog(getView().getContext(), ToneBridgeApplication.getInstance().getPedalboardsManager(), ToneBridgeApplication.getInstance().getFavoritesManager(), preset);
    dialog.show();
  }

  /**
   * Example: with a page count of 3, page is 2 after the first load, so this returns true. After
   * the third load page is 4 and paging ends.
   */
  public boolean canLoadMoreAndNotLoading() {
    return !isLoading && page <= maxPages;
  }

  public boolean canLoadMore() {
    return page <= maxPages;
  }

  private void onReceiveResults(List<Preset> results) {
    // Without a view the results are dropped and page is not advanced, so the next call fetches
    // the same page again.
    if (getView() == null) {
      return;
    }

    if (page == 1) {
      getView().showResults(results);
    } else if (page > 1) {
      getView().addResults(results);
    }

    page++;
  }
}
