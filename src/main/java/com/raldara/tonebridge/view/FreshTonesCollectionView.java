/*
 * Shows presets in a horizontally scrolling grid with a see-all button. setPresets copies the
 * presets into a list owned by the view and sets a new adapter over it. attachPresenter stores the
 * presenter that the adapter's rows use for tap and long-press actions and wires the see-all
 * button. Row actions read the presenter field when tapped, so the presenter should be attached
 * before the user can interact with the rows.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.presenter.interfaces.SimpleCollectionsPresenter;
import com.raldara.tonebridge.view.interfaces.ISimplePresetsListView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.ArrayList;
import java.util.List;

public class FreshTonesCollectionView extends FrameLayout implements ISimplePresetsListView
{

    /**
     * The adapter is given this same list object, so it always sees the contents from the last
     * setPresets.
     */
    private ArrayList<Preset> presets = new ArrayList<>();
    private RecyclerView recyclerView;
    private SimpleCollectionsPresenter presenter;
    private View rootView;



    public FreshTonesCollectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.view_popular_fresh_tones_collection, this, true);

        initRecyclerView();
    }

    @Override
    public void setPresets(List<Preset> rawPresets)
    {
        // The new presets replace those of an earlier call.
        presets.clear();
        presets.addAll(rawPresets);
        // A new adapter is set rather than notifying the old one, so every row is bound again from
        // scratch.
        recyclerView.setAdapter(new FreshTonesCollectionAdapter(getContext(), presets));
    }

    private void initRecyclerView()
    {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // In a horizontal grid the span count is the number of rows, so items fill four rows and
        // scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void attachPresenter(SimpleCollectionsPresenter presenter)
    {
        this.presenter = presenter;

        View seeAllBtn = rootView.findViewById(R.id.see_all_btn);

        // The lambda captures the parameter, so later changes to the presenter field do not affect
        // this button.
        seeAllBtn.setOnClickListener(v -> presenter.seeAll());
    }


    /**
     * An inner class, so bound rows can reach the outer view's presenter.
     */
    private class FreshTonesCollectionAdapter extends RecyclerView.Adapter<FreshTonesCollectionAdapter.CustomHolder>
    {

        private LayoutInflater layoutInflater;
        private List<Preset> presets;

        private FreshTonesCollectionAdapter(Context context, List<Preset> presets)
        {
            this.layoutInflater = LayoutInflater.from(context);
            this.presets = presets;
        }

        @NonNull
        @Override
        public CustomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new CustomHolder(layoutInflater.inflate(R.layout.recycler_item_fresh_tones, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomHolder holder, int position)
        {
            Preset preset = presets.get(position);
            holder.songNameTv.setText(preset.song.name);
            holder.artistTv.setText(preset.song.artistName);
            holder.partTv.setText(preset.songPart);
            holder.typeTv.setText(preset.getType().toString());
            holder.pedalView.setImage(preset.artwork);

            // Holders are recycled, so both listeners are set again on every bind to capture the
            // preset at this position.
            holder.itemView.setOnClickListener(v ->
            {
                // The row's pedal view is passed along with the preset.
                presenter.openPreset(holder.pedalView, preset);
            });

            holder.itemView.setOnLongClickListener(v ->
            {
                presenter.showAddToDialog(preset);
                // Returning true consumes the long press, so a normal tap is not also delivered.
                return true;
            });
        }

        @Override
        public int getItemCount()
        {
            return presets.size();
        }


        /**
         * Looks up the row's child views once per holder so binding does not search the layout
         * each time.
         */
        class CustomHolder extends RecyclerView.ViewHolder
        {
            private TextView songNameTv;
            private TextView partTv;
            private PedalView pedalView;
            private TextView artistTv;
            private TextView typeTv;

            CustomHolder(View view)
            {
                super(view);

                pedalView = view.findViewById(R.id.pedal_view);
                songNameTv = view.findViewById(R.id.song_name_tv);
                partTv = view.findViewById(R.id.part_tv);
                artistTv = view.findViewById(R.id.artist_name_tv);
                typeTv = view.findViewById(R.id.type_tv);
            }
        }
    }


}
