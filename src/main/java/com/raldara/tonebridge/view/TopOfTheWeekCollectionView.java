/*
 * Shows a horizontal, scrolling row of presets with a see-all button, inflating its own layout
 * into itself when built from XML. The presenter feeds data in through setPresets, which installs
 * a new inner adapter over the given list. The adapter binds song name, artist, part label and
 * artwork for each item and sends taps back to the presenter. Item handlers read the presenter
 * field at tap time, so attachPresenter must run before the user taps an item.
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
import com.raldara.tonebridge.presenter.interfaces.SimpleCollectionsPresenter;
import com.raldara.tonebridge.view.interfaces.ISimplePresetsListView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.List;

public class TopOfTheWeekCollectionView extends FrameLayout implements ISimplePresetsListView {
    private View rootView;
    private RecyclerView recyclerView;

    private List<Preset> presets;
    private SimpleCollectionsPresenter presenter;

    public TopOfTheWeekCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout is added as a child of this frame and the call
        // returns this view, so lookups through rootView search the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_top_of_the_week_collection, this, true);

        initRecyclerView();
    }

    @Override
    public void setPresets(List<Preset> presets) {
        this.presets = presets;
        // A new adapter is built on every call rather than updating the old one, so the whole row
        // is redrawn; the list must be non-null because the adapter calls size on it.
        recyclerView.setAdapter(new TopOfTheWeekCollectionAdapter(getContext(), presets));
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void attachPresenter(SimpleCollectionsPresenter presenter) {
        this.presenter = presenter;
        // The lambda captures the parameter, not the field, so the button keeps the presenter
        // passed here.
        rootView.findViewById(R.id.see_all_btn).setOnClickListener(view -> {
            presenter.seeAll();
        });
    }

    private class TopOfTheWeekCollectionAdapter extends RecyclerView.Adapter<TopOfTheWeekCollectionAdapter.CustomHolder> {

        private LayoutInflater layoutInflater;
        private List<Preset> presets;

        class CustomHolder extends RecyclerView.ViewHolder {
            private PedalView pedalView;
            private TextView songNameTv;
            private TextView partTv;
            private TextView artistTv;

            CustomHolder(View itemView) {
                super(itemView);
                pedalView = itemView.findViewById(R.id.pedal_view);
                songNameTv = itemView.findViewById(R.id.song_name_tv);
                partTv = itemView.findViewById(R.id.part_tv);
                artistTv = itemView.findViewById(R.id.artist_name_tv);
            }
        }

        private TopOfTheWeekCollectionAdapter(Context context, List<Preset> presets) {
            this.layoutInflater = LayoutInflater.from(context);
            this.presets = presets;
        }

        @NonNull
        @Override
        public CustomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CustomHolder(layoutInflater.inflate(R.layout.recycler_item_top_of_the_week, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomHolder holder, int position) {
            Preset preset = presets.get(position);

            holder.songNameTv.setText(preset.song.name);
            holder.artistTv.setText(preset.song.artistName);
            holder.partTv.setText(preset.getPartTypeString());
            holder.pedalView.setImage(preset.artwork);

            // Listeners are set on every bind because holders are reused for other positions; each
            // lambda captures this bind's preset, so a recycled holder reports the preset it now
            // shows.
            holder.itemView.setOnClickListener(view -> {
                presenter.openPreset(holder.pedalView, preset);
            });

            // Returning true consumes the long press, so the plain click handler does not also
            // fire for the same touch.
            holder.itemView.setOnLongClickListener(view -> {
                presenter.showAddToDialog(preset);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }
    }
}
