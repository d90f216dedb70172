/*
 * Shows a paged list of presets with a loader, an error view and a trailing row, driven by
 * CatalogDetailedPresenter. The presenter pushes data in through showResults, which replaces the
 * list, and addResults, which appends a page; both write into one list that the adapter also
 * reads. Scrolling down to the end asks the presenter for the next page, and the error view's
 * retry calls presenter.retrySearch. Rows send clicks and long clicks back to the presenter.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.adapters.viewholders.PresetSmallViewHolder;
import com.raldara.tonebridge.adapters.viewholders.RequestPresetHolder;
import com.raldara.tonebridge.adapters.viewholders.SimpleViewHolder;
import com.raldara.tonebridge.architecture.BaseView;
import com.raldara.tonebridge.presenter.CatalogDetailedPresenter;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.List;

public class CatalogDetailedView extends FrameLayout implements BaseView<CatalogDetailedPresenter> {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View loaderView;
    private ErrorView errorView;

    /**
     * This same list instance is handed to the adapter, so changes here are what the adapter shows
     * after notifyDataSetChanged.
     */
    private List<Preset> presets = new ArrayList<>();

    private CatalogDetailedPresenter presenter;

    public CatalogDetailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.view_catalog_detailed, this, true);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        loaderView = rootView.findViewById(R.id.progress_bar);
        errorView = rootView.findViewById(R.id.error_view);

        initRecyclerView();
    }

    /**
     * Must run before the list first lays out: the adapter always has at least one item, and its
     * view type, binding and the scroll listener all read presenter.
     */
    @Override
    public void attachPresenter(CatalogDetailedPresenter presenter) {
        this.presenter = presenter;
        errorView.setListener(() -> presenter.retrySearch());
    }

    private void initRecyclerView() {
        // With 0, the next page is requested only once the last item, the trailing row, comes into
        // view.
        final int EXTRA_ITEMS_OFFSET = 0;

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new SearchAdapter(getContext(), presets));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int visibleItemCount;
            private int totalItemCount;
            private int firstVisibleItemPosition;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Nothing is requested unless the presenter's canLoadMoreAndNotLoading allows it.
                if (!presenter.canLoadMoreAndNotLoading())
                    return;

                if (dy > 0) { //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // With 20 presets there are 21 items; first visible 15 plus 6 visible gives 21
                    // ≥ 21, so getData runs.
                    if ((visibleItemCount + firstVisibleItemPosition) >= (totalItemCount + EXTRA_ITEMS_OFFSET)
                    ) {
                        presenter.getData();
                    }
                }
            }
        });
    }

    public void showLoader() {
        recyclerView.setVisibility(GONE);
        loaderView.setVisibility(VISIBLE);
    }

    /**
     * Leaves the list's visibility as it is, so after showLoader it stays hidden.
     */
    public void showError(int errorTitleId) {
        loaderView.setVisibility(GONE);
        errorView.setErrorCode(errorTitleId);
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }

    /**
     * Appends for pagination and shows the list again in place of the loader.
     */
    public void addResults(List<Preset> results) {
        loaderView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        presets.addAll(results);
        // Rebinds every row, including the trailing one, whose type follows presenter.canLoadMore
        // at that moment.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void showResults(List<Preset> results) {
        loaderView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        presets.clear();
        presets.addAll(results);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * One row per preset plus one extra row at the end: a loader while more can load, otherwise a
     * footer.
     */
    private class SearchAdapter extends RecyclerView.Adapter {
        private List<Preset> presets;
        private LayoutInflater inflater;

        private final int VIEW_TYPE_PRESET = 0;
        private final int VIEW_TYPE_LOADER = 1;
        private final int VIEW_TYPE_FOOTER = 2;

        SearchAdapter(Context context, List<Preset> presets) {
            this.presets = presets;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PRESET) {
                return new PresetSmallViewHolder(inflater.inflate(R.layout.recycler_item_simple_collection, parent, false));
            } else if (viewType == VIEW_TYPE_LOADER) {
                return new SimpleViewHolder(inflater.inflate(R.layout.recycler_item_loader, parent, false));
            } else if (viewType == VIEW_TYPE_FOOTER) {
                return new RequestPresetHolder(inflater.inflate(R.layout.recycler_footer_request_preset, parent, false));
            }

            // Not reached for the three types getItemViewType returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_PRESET) {
                PresetSmallViewHolder presetSmallHolder = (PresetSmallViewHolder) holder;
                // Preset rows sit at positions 0 to size-1, so position indexes the list directly.
                Preset preset = presets.get(position);

                presetSmallHolder.songNameTv.setText(preset.song.name);
                presetSmallHolder.artistTv.setText(preset.song.artistName);
                presetSmallHolder.partTv.setText(preset.songPart);
                presetSmallHolder.typeTv.setText(preset.getType().toString());
                presetSmallHolder.pedalView.setImage(preset.artwork);
                presetSmallHolder.itemView.setOnClickListener(view -> presenter.openPreset(presetSmallHolder.pedalView, preset));
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                presetSmallHolder.itemView.setOnLongClickListener(view -> {
                    presenter.showAddToDialog(preset);
                    return true;
                });
            } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
                // Visibility is checked against canLoadMore again at bind time.
                holder.itemView.setVisibility(presenter.canLoadMore() ? VISIBLE : GONE);
            }
        }

        @Override
        public int getItemCount() {
            // The +1 is the trailing row, so an empty list still has one item.
            return presets.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == presets.size()) {
                return presenter.canLoadMore() ? VIEW_TYPE_LOADER : VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_PRESET;
        }
    }
}
