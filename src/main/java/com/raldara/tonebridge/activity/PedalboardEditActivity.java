/*
 * Edits an existing pedalboard that start hands over in a static field. onCreate closes at once if
 * none is set; otherwise it copies the pedalboard's parsed presets into pedalboardPresets and
 * lists them between a name header and a delete footer. Presets are reordered by dragging: each
 * intermediate step reorders the local list, and when the drag ends the overall from and to
 * indexes go to PedalboardsManager. Removing a preset or deleting the whole pedalboard first asks
 * for confirmation and then calls the manager. The save menu item sends only the name through
 * editPedalboard.
 */
package com.raldara.tonebridge.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.adapters.IItemTouchHelperAdapter;
import com.raldara.tonebridge.adapters.viewholders.PresetEditPbHolder;
import com.raldara.tonebridge.adapters.viewholders.SimpleViewHolder;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.view.PedalboardEditHeader;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.Collections;

public class PedalboardEditActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Local copy of the presets in display order, with row i+1 holding entry i. Drags and removals
     * change it in place.
     */
    private ArrayList<Preset> pedalboardPresets = new ArrayList<>();
    private PedalboardsManager pedalboardsManager;
    /**
     * Set by start rather than carried in the Intent, and cleared in onDestroy unless the screen is
     * recreated for a configuration change.
     */
    private static PedalboardDb pedalboard;

    /**
     * Seeded from the pedalboard's current name in onCreate, then updated on every header edit.
     */
    private String pedalboardName = "";
    private TextWatcher nameTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void afterTextChanged(Editable editable)
        {
            pedalboardName = editable.toString();
        }
    };

    public static void start(Context context, PedalboardDb pdb)
    {
        PedalboardEditActivity.pedalboard = pdb;
        Intent intent = new Intent(context, PedalboardEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (!isChangingConfigurations())
            pedalboard = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a pedalboard there is nothing to edit. The screen closes before any view,
        // adapter or toolbar that reads the field is set up.
        if (pedalboard == null)
        {
            finish();
            return;
        }

        setContentView(R.layout.activity_pedalboard_create);

        pedalboardsManager = ToneBridgeApplication.getInstance().
                getPedalboardsManager();

        // Because of this seeding, saving without touching the header keeps the current name.
        pedalboardName = pedalboard.getName();

        addPedalboardPresets();
        initRecyclerView();
        initToolbar();
    }

    private void addPedalboardPresets()
    {
        pedalboardPresets.addAll(pedalboard.getPresetsParsed());
    }

    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar shows the name as it was on opening and is not updated while typing.
        toolbar.setTitle(pedalboard.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_create_pedalboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home )
        {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_create_pedalboard)
        {
            // Only the name is saved here. Reordering and removals were already passed to the
            // manager as they happened.
            editPedalboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editPedalboard()
    {
        Toast.makeText(this, "Pedalboard edited", Toast.LENGTH_SHORT).show();

        // An emptied name falls back to the default new-pedalboard string, not to the previous
        // name.
        String name = TextUtils.isEmpty(pedalboardName) ? getString(R.string.new_pedalboard) : pedalboardName;
        pedalboardsManager.editPedalboard(name, pedalboard);
    }

    private void initRecyclerView()
    {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PedalboardEditAdapter(this));
        // The touch helper drives drag reordering. Each PresetEditPbHolder receives this helper
        // when it is created.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private class ItemTouchHelperCallback extends ItemTouchHelper.Callback
    {
        /**
         * Preset indexes, meaning adapter position minus the header, of where the current drag
         * started and where it last moved. Both are reset when a new drag begins.
         */
        private int from = 0;
        private int to = 0;

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            int position = viewHolder.getAdapterPosition();

            // With fewer than two presets there is nothing to reorder, so no row can be dragged.
            if (pedalboardPresets.size() < 2) // no dragging
                return makeMovementFlags(0,0);

            if (viewHolder instanceof PresetEditPbHolder) // drag one preset above or below another
            {
                // Row 0 is the header and the footer sits after the last preset. With 3 presets in
                // rows 1 to 3, row 1 may only move down, row 3 may only move up and row 2 may move
                // either way.
                if (position == 1) // first preset
                    return makeMovementFlags(ItemTouchHelper.DOWN, 0);
                if (position == pedalboardPresets.size()) // last preset
                    return makeMovementFlags(ItemTouchHelper.UP,0);
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            // The header and delete footer can never be dragged.
            return makeMovementFlags(0,0); // no dragging
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
        {
            // Only a preset passing over another preset moves anything. Hovering over the header
            // or footer changes nothing, yet true is still returned.
            if (source instanceof PresetEditPbHolder && target instanceof PresetEditPbHolder)
            {
                // to follows every step while from keeps the start, so onDragEnd gets the overall
                // move. For example, dragging row 1 down to row 3 reports from 0 and to 2.
                to = target.getAdapterPosition() - 1;
                IItemTouchHelperAdapter adapter = (IItemTouchHelperAdapter) recyclerView.getAdapter();
                adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // A drag start records both indexes. The return to idle reports the whole move once,
            // so the manager is called once per drag rather than once per step.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                to = from = viewHolder.getAdapterPosition() - 1;
            else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE)
                ((IItemTouchHelperAdapter)recyclerView.getAdapter()).onDragEnd(from, to);

            super.onSelectedChanged(viewHolder, actionState);
        }
    }

    /**
     * Row 0 is the name header, rows 1 to n are the n presets, and row n+1 is the
     * delete-pedalboard footer.
     */
    private class PedalboardEditAdapter extends RecyclerView.Adapter implements IItemTouchHelperAdapter
    {
        private final int VIEW_TYPE_HEADER = 0;
        private final int VIEW_TYPE_PRESET = 1;
        private final int VIEW_TYPE_DELETE_FOOTER = 2;
        private LayoutInflater inflater;

        private PedalboardEditAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == VIEW_TYPE_HEADER)
            {
                // The header starts from the stored name, and its edits reach pedalboardName
                // through the watcher.
                PedalboardEditHeader header = new PedalboardEditHeader(pedalboard.getName(), parent.getContext(), null);
                return new PedalboardEditHeader.PedalboardEditHeaderHolder(header, nameTextWatcher);
            }
            if (viewType == VIEW_TYPE_PRESET)
            {
                View itemView = inflater.inflate(PresetEditPbHolder.getDefaultLayoutRes(), parent, false);
                return new PresetEditPbHolder(itemView, itemTouchHelper);
            }
            if (viewType == VIEW_TYPE_DELETE_FOOTER)
            {
                View itemView = inflater.inflate(R.layout.recycler_footer_delete_pedalboard, parent, false);
                View button = itemView.findViewById(R.id.delete_pedalboard_btn);
                // The click handler is attached once, when the footer holder is created, so
                // binding does not need to touch it.
                button.setOnClickListener(view -> onDeletePedalboardClick());
                return new SimpleViewHolder(itemView);
            }
            return null;
        }

        private void onDeletePedalboardClick()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PedalboardEditActivity.this);
            builder.setMessage(String.format("Delete pedalboard %s?", pedalboard.getName()));
            builder.setPositiveButton("Delete", (DialogInterface dialog, int which) -> {

                // The pedalboard is removed through the manager and the screen closes. Because of
                // that, the list is not refreshed.
                pedalboardsManager.removePedalboard(pedalboard);
                finish();
            }).setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
                dialog.dismiss();
            }).show();
        }

        private void onRemovePresetClick(Preset preset)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(PedalboardEditActivity.this);
            builder.setMessage(String.format("Remove preset %s from pedalboard?", preset.song.name));
            builder.setPositiveButton("Remove", (DialogInterface dialog, int which) -> {
                // The preset is removed from the local list first, then through the manager. A
                // full refresh follows because every later row shifts up and the header count
                // changes.
                pedalboardPresets.remove(preset);
                pedalboardsManager.removePresetFromPedalboard(pedalboard, preset);
                notifyDataSetChanged();
            }).setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
                dialog.dismiss();
            }).show();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_PRESET)
            {
                int presetPosition = position - 1;
                Preset preset = pedalboardPresets.get(presetPosition);

                ((PresetEditPbHolder) holder).bind(preset, (View view) -> {
                    onRemovePresetClick(preset);
                });
            }
            else if (viewType == VIEW_TYPE_HEADER)
                ((PedalboardEditHeader.PedalboardEditHeaderHolder)holder).bind(pedalboardPresets.size());
        }

        @Override
        public int getItemCount()
        {
            // The minimum is 2: with no presets, the list is just the header and the footer.
            return pedalboardPresets.size() + 2; // header + delete button
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position == VIEW_TYPE_HEADER)
                return VIEW_TYPE_HEADER;
            else if (position == getItemCount() - 1)
                return VIEW_TYPE_DELETE_FOOTER;
            return VIEW_TYPE_PRESET;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition)
        {
            // -1 because of header
            fromPosition -= 1;
            // Both positions now index pedalboardPresets. For example, adapter positions 1 and 3
            // become 0 and 2.
            toPosition -= 1;

            // Adjacent swaps carry the dragged item across and shift the items between by one.
            // Moving 0 to 2 in [A, B, C] gives [B, A, C], then [B, C, A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(pedalboardPresets, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(pedalboardPresets, i, i - 1);
                }
            }
            // +1 because of header
            notifyItemMoved(fromPosition + 1, toPosition + 1);
        }

        @Override
        public void onDragEnd(int from, int to)
        {
            // The manager receives the already reordered list along with the overall start and end
            // indexes.
            pedalboardsManager.changePresetPosition(pedalboard, pedalboardPresets, from, to);
        }
    }
}
