/*
 * Holds a preset row in the pedalboard-creation list. The constructor looks up the views, and bind
 * fills in song, artist, part and artwork. bind also shows whether the preset is already added
 * through the add button's selected state, and sets the row's click and long-click handlers.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public class PresetCreatePbHolder extends RecyclerView.ViewHolder {
    public View addBtn;

    private TextView songNameTv, partTv, artistTv;
    private PedalView pedalView;

    public PresetCreatePbHolder(View itemView) {
        super(itemView);
        pedalView = itemView.findViewById(R.id.pedal_view);
        songNameTv = itemView.findViewById(R.id.song_name_tv);
        partTv = itemView.findViewById(R.id.part_tv);
        artistTv = itemView.findViewById(R.id.artist_name_tv);
        addBtn = itemView.findViewById(R.id.add_btn);
    }

    public void bind(Preset preset, boolean isAdded, View.OnClickListener addClickListener,
                     View.OnLongClickListener longClickListener){
        songNameTv.setText(preset.song.name);
        artistTv.setText(preset.song.artistName);
        partTv.setText(preset.getPartTypeString());
        pedalView.setImage(preset.artwork);
        // The add button only displays the added state here; the add action itself comes from the
        // row-level click listener set below.
        addBtn.setSelected(isAdded);

        itemView.setOnClickListener(addClickListener);
        itemView.setOnLongClickListener(longClickListener);

    }

    public static int getDefaultLayoutRes() {
        return R.layout.recycler_item_create_pb_favorites;
    }
}
