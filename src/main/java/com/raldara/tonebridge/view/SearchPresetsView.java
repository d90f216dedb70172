/*
 * Shows preset search results under an optional history section in one RecyclerView, switching
 * between loader, empty message, error view and list as the presenter reports progress. The
 * constructor inflates the layout and reads the history once. attachPresenter must come next,
 * because it builds the layout manager, the adapter and the scroll listener that the show and add
 * methods rely on. The adapter holds the same two list objects as the view, so showResults and
 * addResults change them in place and then notify the adapter. Scrolling to the end calls the
 * presenter's loadMore.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.adapters.viewholders.PresetSmallViewHolder;
import com.raldara.tonebridge.adapters.viewholders.RequestPresetHolder;
import com.raldara.tonebridge.adapters.viewholders.SimpleViewHolder;
import com.raldara.tonebridge.architecture.BaseView;
import com.raldara.tonebridge.manager.HistoryManager;
import com.raldara.tonebridge.presenter.SearchPresetsPresenter;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view bound to a SearchPresetsPresenter, which drives every state change after
 * attachPresenter.
 */
public class SearchPresetsView extends FrameLayout implements BaseView<SearchPresetsPresenter> {

    private View rootView;
    private RecyclerView recyclerView;
    private SearchPresetsPresenter presenter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared with the adapter by reference, so it is changed in place and never reassigned.
     */
    private List<Preset> searchPresets = new ArrayList<>();
    /**
     * Reassigned once by getHistory in the constructor before the adapter exists, so the adapter
     * gets the reassigned list. Afterwards it is only cleared and refilled.
     */
    private List<Preset> historyPresets = new ArrayList<>();
    private View emptyContainerView;
    private TextView noResultMsgTv;
    private View loaderView;
    private ErrorView errorView;

    public SearchPresetsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the returned view is this FrameLayout, and the lookups below
        // search this view's own children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_search_presets, this, true);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyContainerView = rootView.findViewById(R.id.empty_container);
        loaderView = rootView.findViewById(R.id.progress_bar);
        noResultMsgTv = rootView.findViewById(R.id.no_results_tv);
        errorView = rootView.findViewById(R.id.error_view);

        setClickListeners();
        // History is read only here. Later history changes arrive through the history argument of
        // showResults.
        getHistory();
    }

    private void setClickListeners(){
        findViewById(R.id.request_btn).setOnClickListener(v -> {
            AppUtils.openUrl(getContext(),
                    getContext().getString(R.string.url_request_preset));
        });
    }

    private void getHistory() {
        historyPresets = HistoryManager.getHistory();
    }

    @Override
    public void attachPresenter(SearchPresetsPresenter presenter) {
        // The lambda below reads the presenter parameter, so a retry goes to the presenter passed
        // in this call.
        this.presenter = presenter;
        initRecyclerView();

        errorView.setListener(() -> {
            presenter.retrySearch();
        });
    }

    private void initRecyclerView() {
        // Before any search runs, the list is shown only when there is history to display. With no
        // history, the list stays hidden until showResults makes it visible.
        recyclerView.setVisibility(historyPresets.size() > 0 ? View.VISIBLE : View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new SearchAdapter(getContext(), searchPresets, historyPresets));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int visibleItemCount;
            private int totalItemCount;
            private int firstVisibleItemPosition;
            // With an offset of 0, loading starts only once the last row is on screen. A positive
            // value would demand that many extra rows before the end, which can never be reached.
            private final int EXTRA_ITEMS_OFFSET = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Skips every check while a page is loading or no more pages exist, so one scroll
                // burst triggers at most one loadMore until the presenter's state changes.
                if (!presenter.canLoadMoreAndNotLoading()) {
                    return;
                }

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Example: 10 rows, first visible index 6, 4 rows on screen gives 6 + 4 >= 10,
                    // so the last row is showing and the next page is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount + EXTRA_ITEMS_OFFSET)) {
                        // End has been reached
                        presenter.loadMore();
                    }
                }
            }
        });
    }

    public void showLoader() {
        emptyContainerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
    }

    public void showEmptyResults(String query) {
        recyclerView.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        noResultMsgTv.setText(getResources().getString(R.string.no_result_found, query) + " 😞");
    }

    /**
     * Appends a further page to the current results. The trailing row is re-evaluated on the
     * redraw, so it turns from loader to footer once the presenter says no more can load.
     */
    public void addResults(List<Preset> presets) {
        searchPresets.addAll(presets);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Replaces both sections together and scrolls to the top, so a new query never opens in the
     * middle of the old list. The error view is left as it is.
     */
    public void showResults(List<Preset> presets, List<Preset> history) {
        loaderView.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        layoutManager.scrollToPosition(0);
        historyPresets.clear();
        historyPresets.addAll(history);
        searchPresets.clear();
        searchPresets.addAll(presets);

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Leaves the list and empty message as they were and only overlays the error. hideError
     * removes it again, and its retry listener is set in attachPresenter.
     */
    public void showError(int error) {
        loaderView.setVisibility(View.GONE);
        errorView.setErrorCode(error);
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * Row layout: row 0 is a section header. History rows follow when history is non-empty, then a
     * second header when there are search results. Search rows come next, and a trailing
     * loader/footer row appears only when there are search results.
     */
    private class SearchAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_SECTION = 0;
        private final int VIEW_TYPE_PRESET = 1;
        private final int VIEW_TYPE_LOADER = 2;
        private final int VIEW_TYPE_FOOTER = 3;
        private LayoutInflater inflater;
        private List<Preset> searchPresets;
        private List<Preset> historyPresets;

        SearchAdapter(Context context, List<Preset> searchPresets, List<Preset> historyPresets) {
            this.historyPresets = historyPresets;
            this.searchPresets = searchPresets;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_SECTION) {
                return new SectionViewHolder(inflater.inflate(R.layout.recycler_item_section, parent, false));
            } else if (viewType == VIEW_TYPE_PRESET) {
                return new PresetSmallViewHolder(inflater.inflate(R.layout.recycler_item_simple_collection, parent, false));
            } else if (viewType == VIEW_TYPE_LOADER) {
                return new SimpleViewHolder(inflater.inflate(R.layout.recycler_item_loader, parent, false));
            } else if (viewType == VIEW_TYPE_FOOTER) {
                return new RequestPresetHolder(inflater.inflate(R.layout.recycler_footer_request_preset, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // Only preset rows carry data. Loader and footer rows need no binding, and section
            // rows only get a title.
            if (getItemViewType(position) == VIEW_TYPE_PRESET) {
                PresetSmallViewHolder holder = (PresetSmallViewHolder) viewHolder;
                Preset preset = getPresetForPosition(position);
                holder.songNameTv.setText(preset.song.name);
                holder.artistTv.setText(preset.song.artistName);
                holder.partTv.setText(preset.songPart);
                holder.typeTv.setText(preset.getType().toString());
                holder.pedalView.setImage(preset.artwork);
                // The click source is "HISTORY" for a row of the history section, else "SEARCH".
                holder.itemView.setOnClickListener(view -> {
                    presenter.openPreset(holder.pedalView, preset, position <= historyPresets.size() ? "HISTORY" : "SEARCH");
                });
                holder.itemView.setOnLongClickListener(v -> {
                    presenter.showAddToDialog(preset);
                    return true;
                });
            } else if (getItemViewType(position) == VIEW_TYPE_SECTION) {
                SectionViewHolder holder = (SectionViewHolder) viewHolder;

                int titleRes = R.string.search_results;
                // The top header reads "history" when history exists and "search results"
                // otherwise. The second header, which appears only with history, always reads
                // "search results".
                if (position == 0) {
                    holder.titleTv.setText(historyPresets.size() > 0 ? R.string.history : titleRes);
                } else {
                    holder.titleTv.setText(R.string.search_results);
                }
            }
        }

        /**
         * Maps an adapter position to a list element, skipping the header rows. Example with 2
         * history and 3 results: positions 1 to 2 map to history 0 to 1, and position 4 maps to
         * search index 4 - 2 - 2 = 0. Without history, position p maps to search index p - 1.
         */
        private Preset getPresetForPosition(int position) {
            if (historyPresets.size() == 0) {
                return searchPresets.get(position - 1);
            }

            if (position <= historyPresets.size()) {
                return historyPresets.get(position - 1);
            } else {
                return searchPresets.get(position - historyPresets.size() - 2);
            }
        }

        @Override
        public int getItemCount() {
            // One row for the top header, plus one for the trailing loader/footer when search
            // results exist, and with history one for the second header before them. For example,
            // 3 results and no history give 5 rows; 3 results and 2 history rows give 8.
            int addMore = searchPresets.size() > 0 ? 1 : 0;

            if (historyPresets.size() > 0) {
                // With history, the second header is added only when results exist. With history
                // but no results, there are just the top header and the history rows, e.g. 2
                // history rows give 3 rows.
                addMore += searchPresets.size() > 0 ? 2 : 1;
            } else {
                addMore++;
            }

            return searchPresets.size() + historyPresets.size() + addMore;
        }

        @Override
        public int getItemViewType(int position) {
            // The last row is special only when results exist. Otherwise the last row is the final
            // history row, or the lone header when both lists are empty.
            if (position == getItemCount() - 1 && searchPresets.size() > 0) { // last
                // Asked on every bind, so the same row changes from loader to footer once the
                // presenter reports no further pages.
                return presenter.canLoadMore() ? VIEW_TYPE_LOADER : VIEW_TYPE_FOOTER;
            } else if (position == 0) {
                return VIEW_TYPE_SECTION;
            } else if (historyPresets.size() > 0 && position == (historyPresets.size() + 1)) {
                return VIEW_TYPE_SECTION;
            } else {
                return VIEW_TYPE_PRESET;
            }
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {

            TextView titleTv;

            public SectionViewHolder(@NonNull View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.section_tv);
            }
        }
    }
}
