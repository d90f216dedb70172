/*
 * Builds a new pedalboard from favorite presets. startWithPreset parks an optional preset in a
 * static field and launches the screen. onCreate loads the local favorites, leaving out that
 * preset, and lists them below a header row. Tapping a favorite toggles it in favoritesSelected,
 * and the header's text watcher keeps pedalboardName current. The create menu item passes the
 * optional preset, followed by the selected favorites, to PedalboardsManager and then closes. The
 * static preset must be set before the screen starts, since onCreate and the adapter read it.
 */
package com.raldara.tonebridge.activity;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.adapters.viewholders.PresetCreatePbHolder;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.PresetFavorite;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.view.PedalboardCreateHeader;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.ArrayList;
import java.util.Objects;

public class PedalboardCreateActivity extends AppCompatActivity
{
    private RecyclerView recyclerView;
    /**
     * Favorites shown in the list, in the order the manager returns them. Row i+1 shows entry i,
     * because row 0 is the header.
     */
    private ArrayList<PresetFavorite> favorites = new ArrayList<>();
    /**
     * Presets the user has toggled on, kept in tap order. This order carries into the created
     * pedalboard, after the opening preset if there is one.
     */
    private ArrayList<Preset> favoritesSelected = new ArrayList<>();
    private FavoritesManager favoritesManager;
    private PedalboardsManager pedalboardsManager;
    /**
     * Set by startWithPreset rather than carried in the Intent, and cleared in onDestroy unless the
     * screen is recreated for a configuration change. Null when the screen was opened without a
     * preset.
     */
    private static Preset preset;

    /**
     * Latest header text. It stays empty until the user types, and on create an empty value is
     * replaced by the default name string.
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

    /**
     * The field is assigned before startActivity, so the new screen's onCreate already sees it.
     */
    public static void startWithPreset(Context context, Preset preset)
    {
        PedalboardCreateActivity.preset = preset;
        Intent intent = new Intent(context, PedalboardCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropped when the screen is destroyed, so the field does not keep holding the preset
        // afterwards; a rotation's new screen still needs it.
        if (!isChangingConfigurations())
            preset = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedalboard_create);

        favoritesManager = ToneBridgeApplication.getInstance().getFavoritesManager();
        pedalboardsManager = ToneBridgeApplication.getInstance().getPedalboardsManager();

        addFavoritePresets();
        initRecyclerView();
        initToolbar();
    }

    private void addFavoritePresets()
    {
        // With an opening preset, any favorite with the same id is skipped so it is not offered
        // twice. For example, favorites with ids 3, 5 and 8 and a preset with id 5 leave rows for
        // 3 and 8. Objects.equals also treats two null ids as equal, so they are excluded too.
        if (preset == null)
            favorites.addAll(favoritesManager.getLocalFavorites());
        else
            for (PresetFavorite favorite : favoritesManager.getLocalFavorites())
            {
                if (!Objects.equals(favorite.preset.id, preset.id))
                    favorites.add(favorite);
            }
    }

    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.create_pedalboard);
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
        // Nothing is validated before creating, so a tap with no preset and no selection still
        // creates a pedalboard from an empty list.
        if (item.getItemId() == R.id.menu_create_pedalboard)
        {
            AnalyticsHelper.logSimple("CREATE_PEDALBOARD");
            createPedalboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createPedalboard()
    {
        Toast.makeText(this, "pedalboard created", Toast.LENGTH_SHORT).show();

        ArrayList<Preset> presets = new ArrayList<>();
        // The opening preset always comes first, then the favorites in tap order. For example,
        // preset A plus taps on C then B gives [A, C, B].
        if (preset != null)
            presets.add(preset);
        presets.addAll(favoritesSelected);
        String name = TextUtils.isEmpty(pedalboardName) ? getString(R.string.new_pedalboard) : pedalboardName;
        pedalboardsManager.createPedalboard(name, presets);
    }

    private void initRecyclerView()
    {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the activity's fields directly, so favorites must already be filled;
        // onCreate runs addFavoritePresets before this.
        recyclerView.setAdapter(new PedalboardCreateAdapter(this));
    }

    /**
     * Lays out row 0 as the header and every later row as one favorite.
     */
    private class PedalboardCreateAdapter extends RecyclerView.Adapter
    {
        private final int VIEW_TYPE_HEADER = 0;
        private final int VIEW_TYPE_FAVORITES = 1;
        private LayoutInflater inflater;

        private PedalboardCreateAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == VIEW_TYPE_HEADER)
            {
                // The header receives the static preset, which may be null, the favorites count
                // and the name watcher that feeds pedalboardName.
                PedalboardCreateHeader header = new PedalboardCreateHeader(preset, parent.getContext(), null);
                return new PedalboardCreateHeader.PedalboardCreateHeaderHolder(header, favorites.size(), nameTextWatcher);
            }
            if (viewType == VIEW_TYPE_FAVORITES)
            {
                View itemView = inflater.inflate(PresetCreatePbHolder.getDefaultLayoutRes(), parent, false);
                return new PresetCreatePbHolder(itemView);
            }
            // getItemViewType only yields the two types handled above, so this return is not
            // reached.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_FAVORITES)
            {
                // Subtracts the header row; position 1 maps to favorites index 0.
                int favoritePosition = position - 1;
                Preset preset = favorites.get(favoritePosition).preset;
                ((PresetCreatePbHolder) holder).bind(preset, favoritesSelected.contains(preset), (View view) -> {
                    boolean contains = favoritesSelected.contains(preset);

                    if (!contains)
                        favoritesSelected.add(preset);
                    else
                        favoritesSelected.remove(preset);

                    ((PresetCreatePbHolder) holder).addBtn.setSelected(!contains);
                }, view -> false);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; with no favorites the list shows only the header.
            return favorites.size() + 1;
        }

        @Override
        public int getItemViewType(int position)
        {
            // The position is compared with the header constant, which is 0, because the header
            // always sits at position 0.
            if (position == VIEW_TYPE_HEADER)
                return VIEW_TYPE_HEADER;
            else
                return VIEW_TYPE_FAVORITES; // favorite presets without header
        }
    }
}
