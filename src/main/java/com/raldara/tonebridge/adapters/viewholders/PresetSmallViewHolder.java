/*
 * Holds a compact preset row. The constructor looks up the pedal image and four text views, and
 * bind fills them from a preset and makes the whole row clickable.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public class PresetSmallViewHolder extends RecyclerView.ViewHolder {

    public PedalView pedalView;
    public TextView songNameTv, partTv, artistTv, typeTv;

    public PresetSmallViewHolder(View convertView) {
        super(convertView);
        pedalView = convertView.findViewById(R.id.pedal_view);
        songNameTv = convertView.findViewById(R.id.song_name_tv);
        partTv = convertView.findViewById(R.id.part_tv);
        artistTv = convertView.findViewById(R.id.artist_name_tv);
        typeTv = convertView.findViewById(R.id.type_tv);
    }

    public void bind(Preset preset, View.OnClickListener onClickListener) {
        songNameTv.setText(preset.song.name);
        artistTv.setText(preset.song.artistName);
        // Unlike the other preset holders, this sets the part label from the raw songPart field
        // rather than from getPartTypeString.
        partTv.setText(preset.songPart);
        // getType must not return null here, because its string form is used directly as the type
        // label.
        typeTv.setText(preset.getType().toString());
        pedalView.setImage(preset.artwork);
        itemView.setOnClickListener(onClickListener);
    }

}
