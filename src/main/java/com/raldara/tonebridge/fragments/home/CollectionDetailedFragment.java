/*
 * Shows one featured collection: its artwork, its description and a collapsing toolbar title above
 * a grid of its presets. newInstance passes the collection in and it stays in a field, with
 * setRetainInstance keeping the same fragment across configuration changes. onCreateView sets up
 * the screen only when that field is set. Tapping a preset starts PresetPlayActivity and logs the
 * open; a long press shows an AddToDialog built with the pedalboards and favorites managers. The
 * status bar turns transparent when the view is built and gets the primary dark color back when
 * the view is destroyed.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.ImageLoaderUtils;
import com.raldara.tonebridge.view.custom.RecyclerHeaderAdapter;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.List;

public class CollectionDetailedFragment extends Fragment {
    private View rootView;
    /**
     * Held only in this field, not in an arguments bundle; onCreateView skips all setup while it
     * is null.
     */
    private FeaturedCollection collection;
    private ImageView artworkIv;
    private TextView descTv;

    public static CollectionDetailedFragment newInstance(FeaturedCollection collection) {
        CollectionDetailedFragment fragment = new CollectionDetailedFragment();
        // Retaining the instance keeps the collection field across configuration changes, since it
        // is stored nowhere else.
        fragment.setRetainInstance(true);
        fragment.collection = collection;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated fresh on every call, so the setup below runs again each time the view is
        // recreated.
        rootView = inflater.inflate(R.layout.fragment_collection_detailed, container, false);
        if (collection != null) {
            descTv = rootView.findViewById(R.id.description_tv);
            descTv.setText(collection.collection.description);
            artworkIv = rootView.findViewById(R.id.artwork_iv);
            ImageLoaderUtils.loadImage(collection.collection.artwork, artworkIv, 1f);
            // Order matters: artworkIv and descTv must be looked up first, because
            // processTransition and initToolBarAndCollapsing use them.
            processTransition();
            makeStatusBarTransparent();
            initRecyclerView();
            initToolBarAndCollapsing();
        }
        return rootView;
    }

    private void processTransition() {
        // Name is the shared transition string followed by the collection id, so each collection
        // gets its own transition name.
        artworkIv.setTransitionName(getString(R.string.transition_collection_image) + collection.collection.id);
    }

    private void makeStatusBarTransparent() {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void makeStatusBarNormal() {
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    private void initToolBarAndCollapsing() {
        // Lets onCreateOptionsMenu clear the menu and onOptionsItemSelected receive the up button.
        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // Left empty because the collapsing layout shows the collection name instead.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP keeps the up arrow's shape and replaces its color with the blue tint.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getActivity(), R.color.main_blue_color), PorterDuff.Mode.SRC_ATOP);

        final CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(collection.collection.name);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.CollectionTitleTextStyle);

        descTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the margin is set once, after layout has given
                // descTv its measured height; before layout getHeight returns 0.
                descTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Raises the expanded title by the description's height so the title sits above
                // it.
                collapsingToolbarLayout.setExpandedTitleMarginBottom(descTv.getHeight());
            }
        });

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // Two columns on phones; tablets use 4 in landscape and 3 in portrait.
        int columnCount = 2;
        if (AppUtils.isTablet(getContext())) {
            columnCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 4 : 3;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new CollectionDetailedAdapter(getActivity(), collection.collection.presets));
    }

    /**
     * Each row is a preset card; positions in onBindViewHolderBase are used as direct indexes into
     * presets.
     */
    private class CollectionDetailedAdapter extends RecyclerHeaderAdapter {
        private LayoutInflater inflater;
        private List<Preset> presets;

        public CollectionDetailedAdapter(Context context, List<Preset> presets) {
            inflater = LayoutInflater.from(context);
            this.presets = presets;
        }

        @Override
        public int getItemCountBase() {
            return presets.size();
        }

        @Override
        public void onBindViewHolderBase(RecyclerView.ViewHolder holder, int position) {
            CollectionDetailedViewHolder itemHolder = (CollectionDetailedViewHolder) holder;
            Preset preset = presets.get(position);
            itemHolder.pedalView1.setImage(preset.artwork);
            itemHolder.songNameTv1.setText(preset.song.name);
            itemHolder.artistNameTv1.setText(preset.song.artistName);
            itemHolder.partNameTv1.setText(preset.getPartTypeString());
            // After starting the player, logs the open with the song, the collection and the
            // source label COLLECTION.
            itemHolder.itemView.setOnClickListener(view -> {
                PresetPlayActivity.startActivity(getActivity(), preset);
                AnalyticsHelper.logOpenSong(preset.song, collection.collection, "COLLECTION");
            });
            itemHolder.itemView.setOnLongClickListener(view -> {
                new AddToDialog(getActivity(), ToneBridgeApplication.getInstance().getPedalboardsManager(),
                        ToneBridgeApplication.getInstance().getFavoritesManager(), preset).show();
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderBase(ViewGroup parent, int viewType) {
            return new CollectionDetailedViewHolder(inflater.inflate(R.layout.recycler_item_collection_preset, parent, false));
        }

        class CollectionDetailedViewHolder extends RecyclerView.ViewHolder {
            TextView songNameTv1;
            TextView artistNameTv1;
            TextView partNameTv1;
            PedalView pedalView1;

            public CollectionDetailedViewHolder(View itemView) {
                super(itemView);

                songNameTv1 = itemView.findViewById(R.id.song_name_tv_1);
                artistNameTv1 = itemView.findViewById(R.id.artist_name_tv_1);
                partNameTv1 = itemView.findViewById(R.id.part_tv_1);
                pedalView1 = itemView.findViewById(R.id.pedal_view_1);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, leaving this screen's toolbar with only its up
        // button.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // With an empty back stack there is no fragment to go back to, so up closes the
            // activity; otherwise it pops back to the previous fragment.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                getActivity().finish();
                return true;
            } else {
                getFragmentManager().popBackStack();
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives the status bar back the color that onCreateView turned transparent.
        makeStatusBarNormal();
    }
}
