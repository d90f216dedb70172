/*
 * Shows the presets of one featured collection as a list, titled with the collection name and
 * followed by a request-preset footer. The collection and an analytics source label are stored by
 * newInstance and read when the view is built; with no collection only the empty layout is
 * inflated. Tapping a preset opens playback and logs the open with that source, and a long-press
 * opens AddToDialog with the app-wide pedalboard and favorites managers. Up navigation pops the
 * fragment back stack or finishes the activity when the stack is empty.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.adapters.viewholders.PresetSmallViewHolder;
import com.raldara.tonebridge.adapters.viewholders.RequestPresetHolder;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.List;

public class SimpleCollectionDetailedFragment extends Fragment {

    private FeaturedCollection collection;
    /**
     * Defaults to an empty string so the analytics call gets a non-null source when none is given.
     */
    private String analyticsSource = "";

    private View rootView;
    private RecyclerView recyclerView;

    public static SimpleCollectionDetailedFragment newInstance(FeaturedCollection collection, String analyticsSource){
        SimpleCollectionDetailedFragment fragment = new SimpleCollectionDetailedFragment();
        fragment.collection = collection;
        fragment.analyticsSource = analyticsSource;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_collection, container, false);

        // Without a collection neither toolbar nor list is set up, and options menu callbacks stay
        // off because setHasOptionsMenu is called only in initToolbar.
        if(collection!=null) {
            initToolbar();
            initRecycler();
        }

        return rootView;
    }

    private void initToolbar(){
        setHasOptionsMenu(true);
        Toolbar toolbar =  rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(collection.collection.name);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initRecycler(){
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SimpleCollectionAdapter(getActivity(), collection.collection.presets));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by earlier menus, leaving this screen with only the Up arrow.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // With an empty back stack this fragment is the activity's root, so Up closes the
            // activity; otherwise it returns to the previous fragment.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                getActivity().finish();
                return true;
            } else {
                getFragmentManager().popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Positions 0 to presets.size()-1 are presets and the final position is the footer.
     */
    private class SimpleCollectionAdapter extends RecyclerView.Adapter {

        private final int VIEW_TYPE_NORMAL = 0;
        private final int VIEW_TYPE_FOOTER = 1;

        private LayoutInflater layoutInflater;
        private List<Preset> presets;

        private SimpleCollectionAdapter(Context context, List<Preset> presets){
            this.layoutInflater = LayoutInflater.from(context);
            this.presets = presets;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_NORMAL)
                return new PresetSmallViewHolder(layoutInflater.inflate(R.layout.recycler_item_simple_collection, parent, false));
            else
                return new RequestPresetHolder(layoutInflater.inflate(R.layout.recycler_footer_request_preset, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The footer holder is left unbound here; it gets no data from this adapter.
            if(getItemViewType(position) == VIEW_TYPE_NORMAL){
                PresetSmallViewHolder holder = (PresetSmallViewHolder)viewHolder;
                Preset preset = presets.get(position);

                holder.songNameTv.setText(preset.song.name);
                holder.artistTv.setText(preset.song.artistName);
                holder.partTv.setText(preset.songPart);
                holder.typeTv.setText(preset.getType().toString());
                holder.pedalView.setImage(preset.artwork);

                holder.itemView.setOnClickListener((View v) -> {
                    PresetPlayActivity.startActivity(getActivity(), preset);
                    // Analytics are logged after the play activity is started, tagged with the
                    // source given to newInstance.
                    AnalyticsHelper.logOpenSong(preset.song, analyticsSource);
                });

                holder.itemView.setOnLongClickListener((View v) -> {
                    // Managers come from the application singleton rather than from this
                    // fragment's own fields.
                    AddToDialog addToDialog = new AddToDialog(getActivity(), ToneBridgeApplication.getInstance().getPedalboardsManager(),
                            ToneBridgeApplication.getInstance().getFavoritesManager(), preset);
                    addToDialog.show();
                    return true;
                });
            }
        }

        // The item after the last preset is the request-preset footer
        @Override
        public int getItemViewType(int position) {
            // For example, with 5 presets the count is 6 and position 5 is the footer.
            if(position == presets.size()) return VIEW_TYPE_FOOTER;
            else return VIEW_TYPE_NORMAL;
        }

        @Override
        public int getItemCount() {
            return presets.size() + 1;
        }
    }
}
