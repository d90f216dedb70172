/*
 * Holds one preset cell that shows song, artist, part name and pedal artwork. The one-argument
 * constructor only looks up the views. The three-argument one also sizes the cell to a fixed
 * dimension width and a share of the root view's height, measures it, and fits the pedal artwork
 * into the pedal view's measured bounds. bind fills the texts and image and installs both
 * listeners.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public class PresetBigViewHolder extends RecyclerView.ViewHolder {

    public TextView songNameTv, artistNameTv, partNameTv;
    public static final int getDefaultLayoutRes() {
        return R.layout.recycler_item_collection_preset;
    }
    public PedalView pedalView;

    public PresetBigViewHolder(View convertView) {
        super(convertView);
        songNameTv = convertView.findViewById(R.id.song_name_tv_1);
        artistNameTv = convertView.findViewById(R.id.artist_name_tv_1);
        partNameTv = convertView.findViewById(R.id.part_tv_1);
        pedalView = convertView.findViewById(R.id.pedal_view_1);
    }

    /**
     * rootView must already be laid out, or its height reads as 0 and the cell gets zero height;
     * rowsCnt must not be 0, since the height is divided by it.
     */
    public PresetBigViewHolder(View convertView, View rootView, int rowsCnt) {
        super(convertView);
        songNameTv = convertView.findViewById(R.id.song_name_tv_1);
        artistNameTv = convertView.findViewById(R.id.artist_name_tv_1);
        partNameTv = convertView.findViewById(R.id.part_tv_1);
        pedalView = convertView.findViewById(R.id.pedal_view_1);

        // measure the view so the pedal can be fitted into the cell
        int widthPx = convertView.getContext().getResources().
                getDimensionPixelSize(R.dimen.pedalboard_cell_width);
        // Integer division drops the remainder, for example a 1000 px root with 3 rows gives each
        // cell 333 px.
        int heightPx = rootView.getHeight() / rowsCnt;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY);
        // Measuring with exact specs gives the children, including the pedal view, measured sizes
        // before any layout pass, and the fitting call below reads those sizes.
        convertView.measure(widthMeasureSpec, heightMeasureSpec);

        pedalView.fitPedalIntoWidthHeight(pedalView.getMeasuredWidth(), pedalView.getMeasuredHeight());
    }

    public void bind(final Preset preset, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener){
        songNameTv.setText(preset.song.name);
        artistNameTv.setText(preset.song.artistName);
        partNameTv.setText(preset.getPartTypeString());
        pedalView.setImage(preset.artwork);
        itemView.setOnClickListener(onClickListener);
        itemView.setOnLongClickListener(onLongClickListener);
    }
}
