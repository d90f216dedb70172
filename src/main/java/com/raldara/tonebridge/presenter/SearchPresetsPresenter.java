/*
 * Runs preset searches typed into a SearchView and pages through the results from the UG API.
 * Submitting a query resets paging and calls performSearch, which shows the loader and reads the
 * page count. loadMore then fetches further pages without the loader. Both paths share page,
 * maxPages and isLoading, and onReceiveSearchResults advances page after each page it delivers.
 */
package com.raldara.tonebridge.presenter;

import androidx.appcompat.widget.SearchView;

import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.architecture.BasePresenter;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.view.SearchPresetsView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPresetsPresenter extends BasePresenter<SearchPresetsView> {

  private String query;
  private boolean isLoading;
  private int page = 1, maxPages = -1;

  /**
   * The listener is attached at construction, but its submit handler calls getView, so a view must
   * be attached before the user submits.
   */
  public SearchPresetsPresenter(SearchView searchView) {
    setSearchViewListener(searchView);
  }

  /**
   * Relies on the page count read by the first search. A not-found response here is delivered as
   * an empty page, and any other code is ignored.
   */
  public void loadMore() {
    isLoading = true;

    ToneBridgeApplication.getInstance().ugApiService.searchPresets(page, query).enqueue(new Callback<List<Preset>>() {
      @Override
      public void onResponse(Call<List<Preset>> call, Response<List<Preset>> response) {
        switch (response.code()) {
          case UGApi.RESPONSE_CODE_OK:
            onReceiveSearchResults(response.body());
            break;
          case UGApi.RESPONSE_CODE_NOT_FOUND:
            onReceiveSearchResults(new ArrayList<Preset>());
            break;
          default:
            break;
        }

        isLoading = false;
      }

      @Override
      public void onFailure(Call<List<Preset>> call, Throwable t) {
        isLoading = false;
      }
    });
  }

  public void openPreset(PedalView pedalView, Preset preset, String source) {
    PresetPlayActivity.startActivity(pedalView.getContext(), preset);

    AnalyticsHelper.logOpenSong(preset.song, source);
  }

  public void showAddToDialog(Preset preset) {
    AddToDialog dialog = new AddToDialog(getView().getContext(), ToneBridgeApplication.getInstance().getPedalboardsManager(), ToneBridgeApplication.getInstance().getFavoritesManager(), preset);
    dialog.show();
  }

  public boolean canLoadMoreAndNotLoading() {
    return !isLoading && page <= maxPages;
  }

  public boolean canLoadMore() {
    return page <= maxPages;
  }

  private void setSearchViewListener(final SearchView searchView) {
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        AnalyticsHelper.logSimple("PERFORM_SEARCH");

        searchView.clearFocus();
        SearchPresetsPresenter.this.query = query;
        // A new query starts over at page 1 and blocks loading more until the first response sets
        // maxPages.
        page = 1;
        maxPages = -1;
        performSearch();
        // Returning true marks the submit as handled by this listener.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default behavior, so a search
        // runs only on submit.
        return false;
      }
    });
  }


  private void performSearch() {
    isLoading = true;
    getView().showLoader();
    getView().hideError();

    ToneBridgeApplication.getInstance().ugApiService.searchPresets(page, query).enqueue(new Callback<List<Preset>>() {
      @Override
      public void onResponse(Call<List<Preset>> call, Response<List<Preset>> response) {
        switch (response.code()) {
          case UGApi.RESPONSE_CODE_OK:
            maxPages = Integer.parseInt(response.headers().get("X-PAGINATION-PAGE-COUNT"));
            onReceiveSearchResults(response.body());
            break;
          case UGApi.RESPONSE_CODE_NOT_FOUND:
            // With no results, maxPages stays at -1, so canLoadMore returns false.
            maxPages = -1;
            onReceiveNoResults(query);
            break;
          default:
            maxPages = -1;
            getView().showError(response.code());
            return;
        }

        isLoading = false;
      }

      @Override
      public void onFailure(Call<List<Preset>> call, Throwable t) {
        getView().showError(0);
      }
    });
  }

  /**
   * Sends the request again for the current page and query.
   */
  public void retrySearch() {
    performSearch();
  }

  private void onReceiveNoResults(String query) {
    if (getView() == null) {
      return;
    }

    getView().showEmptyResults(query);
  }

  private void onReceiveSearchResults(List<Preset> results) {
    if (getView() == null) {
      return;
    }

    if (page == 1) {
      // The first page replaces the list, with an empty second list passed alongside it.
      getView().showResults(results, new ArrayList<>());
    } else if (page > 1) {
      getView().addResults(results);
    }

    // Example: once page 1 of 4 arrives, page becomes 2, and canLoadMore stays true until page
    // goes past 4.
    page++;
  }
}
