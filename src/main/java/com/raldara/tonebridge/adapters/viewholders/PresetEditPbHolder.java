/*
 * Holds a preset row in the pedalboard-editing list, where presets are reordered and removed. The
 * constructor looks up the views and gives the reorder handle a touch listener that starts an
 * ItemTouchHelper drag of this holder. bind fills the text and artwork and sets the remove
 * button's listener. The ItemTouchHelper passed in has to be attached to the RecyclerView for the
 * drag to move anything.
 */
package com.raldara.tonebridge.adapters.viewholders;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.view.PedalView;

public class PresetEditPbHolder extends RecyclerView.ViewHolder {
    public View reorderBtn;
    public View removePresetBtn;

    private TextView songNameTv, partTv, artistTv;
    private PedalView pedalView;
    public PresetEditPbHolder(View itemView, ItemTouchHelper itemTouchHelper) {
        super(itemView);
        pedalView = itemView.findViewById(R.id.pedal_view);
        songNameTv = itemView.findViewById(R.id.song_name_tv);
        partTv = itemView.findViewById(R.id.part_tv);
        artistTv = itemView.findViewById(R.id.artist_name_tv);
        reorderBtn = itemView.findViewById(R.id.reorder_btn);
        removePresetBtn = itemView.findViewById(R.id.remove_preset_btn);

        // Start a drag whenever the handle view is touched
        reorderBtn.setOnTouchListener((v, event) -> {
            // Only the initial down event starts the drag, so the handle reacts at once instead of
            // waiting for a long press.
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
            }
            // Returning false leaves the event unconsumed, so the handle's own touch handling
            // still runs after the drag begins.
            return false;
        });
    }

    public void bind(Preset preset, View.OnClickListener removeClickListener){
        songNameTv.setText(preset.song.name);
        artistTv.setText(preset.song.artistName);
        partTv.setText(preset.getPartTypeString());
        pedalView.setImage(preset.artwork);

        removePresetBtn.setOnClickListener(removeClickListener);
    }

    public static int getDefaultLayoutRes() {
        return R.layout.recycler_item_edit_pb_favorites;
    }
}
