/*
 * Runs one pedalboard: a horizontal grid of preset cells drives the shared audio engine, and three
 * seek bars set the active preset's effect, volume and noise gate. startActivity hands the
 * pedalboard over through a static field, and onCreate reads it back before building any views.
 * Tapping a new cell stores the outgoing preset's levels, then loads the new preset's saved levels
 * or its defaults. Tapping the active cell again switches processing on or off. A second grid
 * drawn behind the presets follows their scrolling and draws the board frame, and dragging a cell
 * reorders the presets and persists the new order through the manager.
 */
package com.raldara.tonebridge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.adapters.IItemTouchHelperAdapter;
import com.raldara.tonebridge.adapters.viewholders.PresetBigViewHolder;
import com.raldara.tonebridge.adapters.viewholders.SimpleViewHolder;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.SearchResults;
import com.raldara.tonebridge.dao.entity.PedalboardDb;
import com.raldara.tonebridge.dao.entity.PedalboardPresetSettingsEntity;
import com.raldara.tonebridge.dao.entity.PedalboardPresetSettingsEntityDao;
import com.raldara.tonebridge.manager.PedalboardsManager;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.view.LastPresetView;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.engine.TonebridgeEngine;
import com.raldara.tonebridge.view.GainSeekBar;
import com.raldara.tonebridgekit.view.NoiseGateSeekBar;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PedalboardActivity extends AppCompatActivity {

    /**
     * Each bar's listener, set in initSeekBarListeners, pushes its value to the engine and mirrors
     * it into the matching current value field below.
     */
    GainSeekBar effectSeekBar;
    GainSeekBar volumeSeekBar;
    NoiseGateSeekBar noiseGateSeekBar;

    private RecyclerView recyclerView;
    /**
     * Adapter position of the cell that was last marked active, so the next switch can redraw it
     * as inactive. onItemMove keeps it in step while cells are dragged.
     */
    private int lastItemIndex;
    private TonebridgeEngine engine;

    /**
     * Last levels reported by the seek bar listeners; saveCurrentPresetSettings writes these, not
     * the engine's state, to the database.
     */
    private float currentVolumeValue;
    private float currentEffectValue;
    private float currentNoiseGateValue;
    private TextView volumeLabelTV;
    private TextView effectLabelTV;
    private TextView noiseLabelTV;

    /**
     * Set in onDestroy and checked by the network and permission callbacks, which can arrive after
     * the screen has gone.
     */
    private boolean isDestroyed;
    private PedalboardsManager pedalboardsManager;
    private PedalboardPresetSettingsEntityDao presetSettingsEntityDao;
    private Preset currentPreset;
    private LayoutInflater layoutInflater;
    /**
     * Span count for both grids: with a horizontal GridLayoutManager it is the number of rows, and
     * the back grid's frame layout depends on it.
     */
    private int numberOfRows;

    /**
     * Shared by every instance of this screen and only written by startActivity, so a screen
     * recreated without passing through startActivity reads whatever pedalboard was handed over
     * last.
     */
    private static PedalboardDb pedalboard;

    /**
     * Stores the pedalboard before starting the screen because onCreate reads it from the static
     * field rather than from the intent.
     */
    public static void startActivity(Context context, PedalboardDb pedalboard) {
        AnalyticsHelper.logSimple("OPEN_PEDALBOARD");
        PedalboardActivity.pedalboard = pedalboard;
        context.startActivity(new Intent(context, PedalboardActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step assumes at least one preset, since initEngine selects index 0, so an
        // empty or missing pedalboard closes the screen at once.
        if (pedalboard == null || pedalboard.getPresetsParsed().size() < 1) {
            finish();
            return;
        }
        // Phones are locked to portrait, so only tablets can reach the three-row layout in
        // calculateNumberOfRows.
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before both grids are built, because their layout managers and the back adapter
        // read numberOfRows.
        calculateNumberOfRows();
        pedalboardsManager = ToneBridgeApplication.getInstance().getPedalboardsManager();
        setContentView(R.layout.activity_pedalboard);
        layoutInflater = LayoutInflater.from(this);

        effectSeekBar = findViewById(R.id.effect_seekbar);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        noiseGateSeekBar = findViewById(R.id.noise_gate_seekbar);

        volumeLabelTV = findViewById(R.id.volume_label_tv);
        effectLabelTV = findViewById(R.id.effect_label_tv);
        noiseLabelTV = findViewById(R.id.noise_label_tv);

        initToolbar();
        initRecyclerView();
        initBackgroundRecyclerView();
        setMarginsForRecyclers();
        initSeekBarListeners();
        setClickListeners();
        // The DAO has to exist before initEngine, whose first changePreset call looks up saved
        // settings through it.
        presetSettingsEntityDao = ToneBridgeApplication.getInstance().getDaoSession().getPedalboardPresetSettingsEntityDao();
        initEngine();
    }

    /**
     * Two rows by default, three on a tablet held in portrait.
     */
    private void calculateNumberOfRows() {
        numberOfRows = 2;
        if (AppUtils.isTablet(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfRows = 3;
            }
        }
    }

    /**
     * Permission callbacks only start the engine; processing is turned on and the first preset
     * applied straight away, without waiting for the user's answer.
     */
    private void initEngine() {
        engine = ToneBridgeApplication.getInstance().getEngine(this);
        engine.requestPermissions(this, () -> {
            engine.initEngine();
        }, () -> {
            Toast.makeText(PedalboardActivity.this, "Microphone permission is required", Toast.LENGTH_LONG).show();
        });
        engine.setProcessing(true);
        // lastItemIndex is still 0 here, so cell 0 is simply redrawn twice.
        changePreset(pedalboard.getPresetsParsed().get(0), 0);
    }

    /**
     * Stores the three current levels keyed by this pedalboard's id and the preset's id. It does
     * nothing until a preset is active, which is the case on the first changePreset call from
     * initEngine.
     */
    private void saveCurrentPresetSettings() {
        if (currentPreset == null) {
            return;
        }
        PedalboardPresetSettingsEntity settings =
                new PedalboardPresetSettingsEntity(
                        currentEffectValue,
                        currentVolumeValue,
                        currentNoiseGateValue,
                        pedalboard.getId(),
                        currentPreset.id.intValue());
        presetSettingsEntityDao.insertOrReplace(settings);
    }

    /**
     * Two paths. A different preset saves the old one's levels, installs the new one and loads its
     * levels. The same preset instead toggles processing, and the bars and labels turn gray while
     * it is off. For example, tapping the active cell twice turns processing off, then back on.
     */
    private void changePreset(Preset preset, int position) {
        if (currentPreset != preset) {
            if (!engine.isProcessing()) {
                engine.setProcessing(true);
            }
            effectSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            volumeSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            noiseGateSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            volumeLabelTV.setTextColor(Color.WHITE);
            effectLabelTV.setTextColor(Color.WHITE);
            noiseLabelTV.setTextColor(Color.WHITE);

            AnalyticsHelper.logSimple("OPEN_SONG_PEDALBOARD");
            // Must come before currentPreset is reassigned, or the outgoing levels would be saved
            // under the new preset's id.
            saveCurrentPresetSettings();
            //change preset
            currentPreset = preset;
            engine.setPreset(preset);
            // saved settings of this preset override its defaults
            PedalboardPresetSettingsEntity settings = PedalboardPresetSettingsEntity.getSettings(pedalboard.getId(), preset.id.intValue(), presetSettingsEntityDao);

            effectSeekBar.setGainFactor(preset.inputGainFactor);
            // Each level comes from the saved row when one exists; otherwise it uses the preset's
            // defaults, where the noise gate default is feedbackFilterDepth.
            effectSeekBar.setGainValue(settings == null ? preset.inputGain : settings.getEffect());
            volumeSeekBar.setGainValue(settings == null ? preset.outputGain : settings.getVolume());
            noiseGateSeekBar.setNoiseGateValue(settings == null ? preset.feedbackFilterDepth : settings.getNoiseGate(), preset.feedbackFilterEnabled == 1);

            engine.setEffect(settings == null ? preset.inputGain : settings.getEffect());
            engine.setVolume(settings == null ? preset.outputGain : settings.getVolume());
            engine.setNoiseGate(settings == null ? preset.feedbackFilterDepth : settings.getNoiseGate());

            LastPresetView.setLastPreset(preset);
            // Redraws both the new and the previous active cell so only one shows the processing
            // indicator.
            recyclerView.getAdapter().notifyItemChanged(position);
            recyclerView.getAdapter().notifyItemChanged(lastItemIndex);
            lastItemIndex = position;
        } else {
            // The cells are redrawn after the toggle so onBindViewHolder reads the new processing
            // state.
            engine.setProcessing(!engine.isProcessing());
            recyclerView.getAdapter().notifyItemChanged(position);
            recyclerView.getAdapter().notifyItemChanged(lastItemIndex);
            lastItemIndex = position;
            if (engine.isProcessing()) {
                effectSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
                volumeSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
                noiseGateSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
                volumeLabelTV.setTextColor(Color.WHITE);
                effectLabelTV.setTextColor(Color.WHITE);
                noiseLabelTV.setTextColor(Color.WHITE);
            } else {
                effectSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
                volumeSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
                noiseGateSeekBar.getProgressDrawable().setColorFilter(getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
                volumeLabelTV.setTextColor(getColor(R.color.ripple_color_gray));
                effectLabelTV.setTextColor(getColor(R.color.ripple_color_gray));
                noiseLabelTV.setTextColor(getColor(R.color.ripple_color_gray));
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // Cells run down each column before moving to the next column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfRows, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new PedalboardAdapter());
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Centres a board that fits in two columns: with more than numberOfRows times two presets it
     * returns without changing the padding.
     */
    private void setMarginsForRecyclers() {
        if (pedalboard.getPresetsParsed().size() > numberOfRows * 2) {
            return;
        }
        View backgroundRecyclerView = findViewById(R.id.background_recycler_view);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the padding is set only once, from the first
                // measured width.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int cellWidth = getResources().getDimensionPixelSize(R.dimen.pedalboard_cell_width);
                // Pads both sides so two cell widths sit in the middle; for example a 1080 px grid
                // with 400 px cells gets 140 px of padding on each side. A narrower grid gives
                // zero or less, and then nothing changes.
                int margin = (recyclerView.getWidth() - cellWidth * 2) / 2;
                if (margin > 0) {
                    recyclerView.setPadding(margin, 0, margin, 0);
                    backgroundRecyclerView.setPadding(margin, 0, margin, 0);
                    recyclerView.requestLayout();
                    backgroundRecyclerView.requestLayout();
                    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(pedalboard.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The two settings buttons swap panels in turn: whichever panel is shown, its own button is
     * hidden and the other panel's button appears.
     */
    private void setClickListeners() {
        View button = findViewById(R.id.open_tab_btn);
        button.setOnClickListener(v -> {
            openTab(button, findViewById(R.id.open_tab_progress_bar));
        });
        View inputSettingsBtn = findViewById(R.id.input_settings_btn);
        View inputSettingsContainer = findViewById(R.id.input_settings_container);
        View soundSettingsBtn = findViewById(R.id.sound_settings_btn);
        View soundSettingsContainer = findViewById(R.id.sound_settings_container);
        inputSettingsBtn.setOnClickListener(v -> {
            AnalyticsHelper.logSimple("ADDITIONAL_SETTINGS");
            inputSettingsContainer.setVisibility(View.VISIBLE);
            soundSettingsBtn.setVisibility(View.VISIBLE);
            soundSettingsContainer.setVisibility(View.INVISIBLE);
            inputSettingsBtn.setVisibility(View.GONE);
        });
        soundSettingsBtn.setOnClickListener(v -> {
            inputSettingsContainer.setVisibility(View.INVISIBLE);
            soundSettingsBtn.setVisibility(View.GONE);
            soundSettingsContainer.setVisibility(View.VISIBLE);
            inputSettingsBtn.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The listeners do not check fromUser, so values set in code are forwarded to the engine and
     * recorded too.
     */
    private void initSeekBarListeners() {
        effectSeekBar.setGainChangeListener((value, fromUser) -> {
            engine.setEffect(value);
            currentEffectValue = value;
        });
        volumeSeekBar.setGainChangeListener((value, fromUser) -> {
            engine.setVolume(value);
            currentVolumeValue = value;
        });
        noiseGateSeekBar.setNoiseGateChangeListener(noiseGateValue -> {
            engine.setNoiseGate(noiseGateValue);
            currentNoiseGateValue = noiseGateValue;
        });
    }

    /**
     * Searches tabs by the active preset's artist and song name joined by a space, and opens the
     * first result. The button is swapped for a progress bar until the request finishes.
     */
    private void openTab(View openTabBtn, View progressBar) {
        AnalyticsHelper.logSimple("OPEN_TAB_PEDALBOARD");
        progressBar.setVisibility(View.VISIBLE);
        openTabBtn.setVisibility(View.GONE);
        ToneBridgeApplication.getInstance().ugApiService.searchTabs(currentPreset.song.artistName + " " + currentPreset.song.name).enqueue(new Callback<SearchResults>() {
            @Override
            public void onResponse(Call<SearchResults> call, Response<SearchResults> response) {
                if (isDestroyed) {
                    return;
                }
                SearchResults body = response.body();
                if (body != null && body.tabs != null && body.tabs.size() > 0) {
                    AppUtils.openTabInApp(PedalboardActivity.this, body.tabs.get(0).id);
                }
                // The button comes back one second after the response, even when no tab was found.
                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    openTabBtn.setVisibility(View.VISIBLE);
                }, 1000);
            }

            @Override
            public void onFailure(Call<SearchResults> call, Throwable t) {
                // On failure the button comes back immediately and a no-connection message is
                // shown.
                if (isDestroyed) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                openTabBtn.setVisibility(View.VISIBLE);
                Toast.makeText(PedalboardActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here means the levels survive leaving the screen without changing presets.
        saveCurrentPresetSettings();
        engine.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        engine.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedalboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_edit_pedalboard) {
            // This screen closes after opening the editor, so coming back from the editor reopens
            // nothing stale.
            PedalboardEditActivity.start(this, pedalboard);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initBackgroundRecyclerView() {
        RecyclerView backRecyclerView = findViewById(R.id.background_recycler_view);
        backRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfRows, GridLayoutManager.HORIZONTAL, false));
        backRecyclerView.setAdapter(new BackAdapter());

        // The back grid only follows the front grid's scroll deltas, so both must start at the
        // same offset and share the same layout for the frame to line up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                backRecyclerView.scrollBy(dx, dy);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled, so there is nothing to check.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission in the result is examined.
        if (requestCode == TonebridgeEngine.REQUEST_CODE_AUDIO_PERMISSION && permissions[0].equals(TonebridgeEngine.REQUIRED_PERMISSIONS[0])) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                engine.initEngine();
            } else {
                if (isDestroyed) {
                    return;
                }
                Toast.makeText(PedalboardActivity.this, "Microphone permission is required", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class PedalboardAdapter extends RecyclerView.Adapter<PresetBigViewHolder> implements IItemTouchHelperAdapter {
        @NonNull
        @Override
        public PresetBigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PresetBigViewHolder(layoutInflater.inflate(R.layout.recycler_item_pedalboard_preset, parent, false), parent, numberOfRows);
        }

        @Override
        public void onBindViewHolder(@NonNull PresetBigViewHolder holder, final int position) {
            Preset preset = pedalboard.getPresetsParsed().get(position);
            // A drag moves cells without binding them again, so the click reads the cell's current
            // position.
            holder.bind(preset, v -> changePreset(preset, holder.getAdapterPosition()), null);
            // The indicator lights only on the active preset, and only while the engine is
            // processing.
            holder.pedalView.setProcessIndicator(preset == currentPreset && engine.isProcessing());
        }

        @Override
        public int getItemCount() {
            return pedalboard.getPresetsParsed().size();
        }

        /**
         * Swapping neighbours one step at a time moves a single item and shifts the rest over. For
         * example, moving 0 to 3 swaps 0-1, 1-2 and 2-3, so the first preset ends at index 3 and
         * the presets that were at 1 to 3 each move down by one.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(pedalboard.getPresetsParsed(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(pedalboard.getPresetsParsed(), i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // The active preset may have moved, so the cell redrawn on the next switch follows it.
            lastItemIndex = pedalboard.getPresetsParsed().indexOf(currentPreset);
        }

        @Override
        public void onDragEnd(int from, int to) {
            // Called once when the drag ends, with the start position and the last target, so the
            // order is persisted once rather than at every intermediate move.
            pedalboardsManager.changePresetPosition(pedalboard, pedalboard.getPresetsParsed(), from, to);
        }
    }

    /**
     * Draws the board frame behind the preset cells: one static piece per grid slot, chosen by its
     * place in the grid, with nothing to bind.
     */
    private class BackAdapter extends RecyclerView.Adapter {

        private static final int VIEW_TYPE_TOP_LEFT = 2;
        private static final int VIEW_TYPE_BOTTOM_LEFT = 3;
        private static final int VIEW_TYPE_FILL = 0;
        private static final int VIEW_TYPE_TOP_RIGHT = 4;
        private static final int VIEW_TYPE_BOTTOM_RIGHT = 5;
        private static final int VIEW_TYPE_MIDDLE_LEFT = 6;
        private static final int VIEW_TYPE_MIDDLE_RIGHT = 7;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_TOP_LEFT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_top_left, parent, false));
                case VIEW_TYPE_BOTTOM_LEFT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_bottom_left, parent, false));
                case VIEW_TYPE_TOP_RIGHT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_top_right, parent, false));
                case VIEW_TYPE_BOTTOM_RIGHT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_bottom_right, parent, false));
                case VIEW_TYPE_MIDDLE_LEFT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_middle_left, parent, false));
                case VIEW_TYPE_MIDDLE_RIGHT:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_middle_right, parent, false));
                case VIEW_TYPE_FILL:
                default:
                    return new SimpleViewHolder(LayoutInflater.from(PedalboardActivity.this).inflate(R.layout.pedalboard_back_fill, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        /**
         * Pads the count to at least two full columns and rounds it up to whole columns so every
         * slot of the frame exists. With two rows, 3 presets give 4 slots and 5 give 6; with three
         * rows, 7 give 9.
         */
        @Override
        public int getItemCount() {
            int itemCount = pedalboard.getPresetsParsed().size();
            if (itemCount < numberOfRows * 2) {
                return numberOfRows * 2;
            }
            int remainder = itemCount % numberOfRows;
            if (remainder != 0) {
                return itemCount + (numberOfRows - remainder);
            } else {
                return itemCount;
            }
        }

        /**
         * Slots run down each column, so the first column's slots are 0 to numberOfRows minus 1
         * and the last column's start at count minus numberOfRows. The checks run in order, and
         * that order handles two rows: slot 1 matches bottom-left before middle-left, and count
         * minus 2 matches top-right before middle-right. With three rows and 9 slots, 0, 1 and 2
         * are top-, middle- and bottom-left, and 6, 7 and 8 are the right-hand pieces.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_TOP_LEFT;
            } else if (position == numberOfRows - 1) {
                return VIEW_TYPE_BOTTOM_LEFT;
            } else if (position == 1) {
                return VIEW_TYPE_MIDDLE_LEFT;
            } else if (position == getItemCount() - 1) {
                return VIEW_TYPE_BOTTOM_RIGHT;
            } else if (position == getItemCount() - numberOfRows) {
                return VIEW_TYPE_TOP_RIGHT;
            } else if (position == getItemCount() - 2) {
                return VIEW_TYPE_MIDDLE_RIGHT;
            } else {
                return VIEW_TYPE_FILL;
            }
        }
    }

    /**
     * Records where a drag started and where it last landed, and reports both to the adapter when
     * the touch goes idle.
     */
    private class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private int from = 0;
        private int to = 0;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Cells can be dragged in any direction; a swipe direction of 0 together with
            // isItemViewSwipeEnabled returning false rules out swipes.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Overwritten at every step of the drag, so at the end it holds the final target.
            to = target.getAdapterPosition();
            IItemTouchHelperAdapter adapter = (IItemTouchHelperAdapter) recyclerView.getAdapter();
            adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // The idle state comes with a null holder, so from and to keep the values captured
            // when the drag started. The adapter is reached through the activity's own
            // recyclerView field, because this method has no list parameter.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                from = viewHolder.getAdapterPosition();
                to = from;
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                ((IItemTouchHelperAdapter) recyclerView.getAdapter()).onDragEnd(from, to);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }
    }
}
