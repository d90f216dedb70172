/*
 * Shows a paged list of artists from the app's API service, loads the next page when the user
 * scrolls near the end, and opens a detail fragment when an artist is tapped. onCreateView builds
 * the view once and starts the first request. getArtists is the one entry point for every load,
 * and the scroll listener and the error view's retry both call it. The fields page, maxPages and
 * isLoading are shared by the request callbacks and the scroll listener: a load starts only when
 * nothing is in flight and page has not passed maxPages. Loaded artists go into one list that the
 * adapter reads directly, followed by a loader row while more pages remain.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.adapters.viewholders.SimpleViewHolder;
import com.raldara.tonebridge.api.UGApi;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.view.ErrorView;
import com.raldara.tonebridge.view.custom.RecyclerHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CatalogFragment extends Fragment implements ErrorView.ErrorViewListener, IScrollableToStart {
    /**
     * Kept after the first inflation; later onCreateView calls return it as is, so loaded pages
     * and list state are not rebuilt.
     */
    private View rootView, progressBar;
    private ErrorView errorView;
    private LinearLayoutManager layoutManager;
    private CatalogAdapter adapter;
    private RecyclerView recyclerView;
    private Toast noInternetToast;

    /**
     * True from the start of a request until its callback runs; the scroll listener checks it so a
     * second request for the same page is not sent meanwhile.
     */
    private boolean isLoading;
    /**
     * Next page to request, starting at 1; advanced only after a page loads, so a failed page is
     * requested again by the next scroll or retry. Page 1 also selects the full-screen progress
     * and error views.
     */
    private int page = 1;
    /**
     * Page count from the response header; -1 until the first page arrives, so the scroll
     * listener's page <= maxPages test blocks loads before then.
     */
    private int maxPages = -1;
    /**
     * The adapter holds this same list instance, so appending here and notifying the adapter is
     * enough to show new rows.
     */
    private ArrayList<Artist> artists = new ArrayList<>();

    public static CatalogFragment newInstance() {
        return new CatalogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and starts loading. Order matters: the error view and
        // recycler view must exist before getArtists, which changes their visibility.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_catalog, container, false);
            progressBar = rootView.findViewById(R.id.progress_bar);
            errorView = rootView.findViewById(R.id.error_view);
            errorView.setListener(this);
            initToolbar();
            initRecyclerView();
            getArtists();
        }
        return rootView;
    }

    @Override
    public void scrollContentToStart() {
        recyclerView.scrollToPosition(0);
    }

    private void initToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.catalog);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * Requests the current page asynchronously. For the first page it hides the list and error
     * view behind the progress bar; later pages rely on the loader row at the end of the list.
     */
    private void getArtists() {
        isLoading = true;
        if (page == 1) {
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        ToneBridgeApplication.getInstance().ugApiService.getArtists(page).enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(Call<List<Artist>> call, Response<List<Artist>> response) {
                // Any other status is handled as a failure, so loading can go on and a first page
                // shows the error view with retry.
                if (response.code() != UGApi.RESPONSE_CODE_OK) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (response.code() == UGApi.RESPONSE_CODE_OK) {
                    // Total pages from the X-PAGINATION-PAGE-COUNT header, read again with each
                    // page.
                    maxPages = Integer.parseInt(response.headers().get("X-PAGINATION-PAGE-COUNT"));
                    artists.addAll(response.body());
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // Advanced only after the items are added. Example: with maxPages 3, after
                    // page 3 loads page becomes 4, which exceeds maxPages, turns the loader row
                    // off and stops the scroll listener.
                    page++;
                    isLoading = false;
                    if (page > maxPages) {
                        adapter.setShowLoader(false);
                    }
                    Log.d("artist", response.headers().get("X-PAGINATION-PAGE-COUNT"));
                }
            }

            @Override
            public void onFailure(Call<List<Artist>> call, Throwable t) {
                // Cleared so a later scroll or retry can ask for the same page again, since page
                // was not advanced.
                isLoading = false;
                // A failed first page leaves nothing to show, so the error view with retry
                // replaces the progress bar; later failures keep the loaded list and show a toast.
                if (page == 1) {
                    errorView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    // The toast is created on first need and reused, so repeated failures show the
                    // same instance.
                    if (noInternetToast == null) {
                        noInternetToast = Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT);
                    }
                    noInternetToast.show();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CatalogAdapter(artists, getActivity());
        adapter.setHeader(R.layout.recycler_item_section);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Distance from the end at which the next page is requested: the load starts once the
            // visible rows reach the second-to-last item.
            private final int EXTRA_ITEMS_OFFSET = 1;

            private int totalItemCount;
            private int visibleItemCount;
            private int firstVisibleItemPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0), with no request in flight and pages remaining,
                // can trigger a load.
                if (!isLoading && page <= maxPages && dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Example: 20 items in the adapter, 8 visible, first visible at 11: 8 + 11 =
                    // 19 >= 20 - 1, so the next page loads.
                    if ((visibleItemCount + firstVisibleItemPosition) >=
                            (totalItemCount - EXTRA_ITEMS_OFFSET)) {
                        getArtists();
                    }
                }
            }
        });
    }

    /**
     * Lists the artists with a loader row after them while more pages remain; positions passed to
     * the Base methods are read as indexes into artists.
     */
    private class CatalogAdapter extends RecyclerHeaderAdapter {
        private final int VIEW_TYPE_HEADER = 0;
        private final int VIEW_TYPE_ARTIST = 1;
        private final int VIEW_TYPE_LOADER = 2;

        private List<Artist> artists;
        private LayoutInflater inflater;
        private boolean showLoader = true;

        public CatalogAdapter(List<Artist> artists, Context context) {
            this.artists = artists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewTypeForHeader() {
            return VIEW_TYPE_HEADER;
        }

        @Override
        public int getItemCountBase() {
            // One extra position for the loader row while showLoader is true; e.g. 25 artists give
            // 26 items until the last page has loaded.
            return showLoader ? artists.size() + 1 : artists.size();
        }

        @Override
        public int getItemViewTypeBase(int position) {
            // The position right after the last artist is the loader row, which exists only while
            // showLoader is true.
            return (position == artists.size()) ? VIEW_TYPE_LOADER : VIEW_TYPE_ARTIST;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderBase(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_LOADER)
                return new SimpleViewHolder(inflater.inflate(R.layout.recycler_item_loader, parent, false));
            else
                return new CatalogItemViewHolder(inflater.inflate(R.layout.recycler_item_catalog, parent, false));
        }

        @Override
        public void onBindViewHolderBase(RecyclerView.ViewHolder holder, int position) {
            // Loader rows need no binding; only artist rows are filled.
            int viewType = getItemViewTypeBase(position);
            if (viewType == VIEW_TYPE_ARTIST) {
                CatalogItemViewHolder itemHolder = (CatalogItemViewHolder) holder;
                Artist artist = artists.get(position);
                itemHolder.artistTv.setText(artist.artistName);
                itemHolder.presetCountTv.setText(holder.itemView.getResources().getQuantityString(R.plurals.preset_n, artist.getPresetCount(), artist.getPresetCount()));
                // The click reads the artist from the shared list at the position bound here.
                itemHolder.itemView.setOnClickListener(view -> openArtist(artists.get(position)));
            }
        }

        /**
         * Only changes the flag; the item count drops by one the next time the adapter is queried.
         */
        public void setShowLoader(boolean showLoader) {
            this.showLoader = showLoader;
        }

        class CatalogItemViewHolder extends RecyclerView.ViewHolder {
            TextView artistTv;
            TextView presetCountTv;

            public CatalogItemViewHolder(View itemView) {
                super(itemView);

                artistTv = itemView.findViewById(R.id.artist_name_tv);
                presetCountTv = itemView.findViewById(R.id.preset_count_tv);
            }
        }
    }

    private void openArtist(Artist artist) {
        // Replaces whatever fills this fragment's parent container with the detail fragment and
        // adds it to the back stack, so Back returns here and the cached rootView brings the list
        // back without reloading.
        int rootContainerViewId = ((ViewGroup) rootView.getParent()).getId();
        getFragmentManager().beginTransaction().replace(rootContainerViewId, CatalogDetailedFragment.newInstance(artist)).addToBackStack(null).commit();
    }

    @Override
    public void onRetryPressed() {
        // Retries the page that failed, since page is not advanced on failure; on a first-page
        // error this reloads page 1 behind the progress bar.
        getArtists();
    }
}
