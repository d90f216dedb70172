package com.raldara.tonebridge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.Reason;
import com.raldara.tonebridge.dialogs.AddToDialog;
import com.raldara.tonebridge.dialogs.PresetInfoDialog;
import com.raldara.tonebridge.manager.FavoritesManager;
import com.raldara.tonebridge.manager.HistoryManager;
import com.raldara.tonebridge.presenter.RatePresetPresenter;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.RateHelper;
import com.raldara.tonebridge.view.DemoSelectView;
import com.raldara.tonebridge.view.PedalRightView;
import com.raldara.tonebridge.view.PedalWrapperView;
import com.raldara.tonebridge.view.RatePresetView;
import com.raldara.tonebridge.view.TonebridgeUI;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridgekit.engine.TonebridgeEngine;
import com.raldara.tonebridgekit.view.PedalView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays one preset: the engine gets its chain and gains, TonebridgeUI drives the pedal, demo and
 * bars, and the preset can be rated, looked up and added to favorites or a pedalboard.
 */
public class PresetPlayActivity extends AppCompatActivity {

    /**
     * The preset travels as Gson JSON, so a notification's intent still opens it after the process
     * is gone.
     */
    private static final String EXTRA_PRESET = "PresetPlayActivity.EXTRA_PRESET";
    private static final String EXTRA_FROM_DEEP_LINK = "PresetPlayActivity.EXTRA_FROM_DEEP_LINK";

    private Preset preset;
    private TonebridgeEngine engine;
    private TonebridgeUI tonebridgeUI;
    private PedalWrapperView pedalWrapperView;
    private RatePresetView ratePresetView;
    private RatePresetPresenter ratePresetPresenter;
    private FavoritesManager favoritesManager;

    public static void startActivity(Context context, Preset preset) {
        startActivity(context, preset, false);
    }

    public static void startActivity(Context context, Preset preset, boolean fromDeepLink) {
        context.startActivity(getIntentForPreset(context, preset, fromDeepLink));
    }

    /**
     * fromDeepLink is true when the player is opened from a link: nothing of the app lies under it
     * then, so leaving it opens MainActivity.
     */
    public static Intent getIntentForPreset(Context context, Preset preset, boolean fromDeepLink) {
        Intent intent = new Intent(context, PresetPlayActivity.class);
        intent.putExtra(EXTRA_PRESET, new Gson().toJson(preset));
        intent.putExtra(EXTRA_FROM_DEEP_LINK, fromDeepLink);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getIntent().getStringExtra(EXTRA_PRESET) == null) {
            finish();
            return;
        }
        preset = new Gson().fromJson(getIntent().getStringExtra(EXTRA_PRESET), Preset.class);
        setContentView(R.layout.activity_preset_play);
        initToolbar();

        engine = ToneBridgeApplication.getInstance().getEngine(this);
        engine.setPreset(preset);
        // The bars are set before TonebridgeUI adds their listeners, so the gains are sent here.
        engine.setEffect(preset.inputGain);
        engine.setVolume(preset.outputGain);
        engine.setNoiseGate(preset.feedbackFilterDepth);

        // PedalRightView, which holds the demo controls, exists only after the first layout.
        pedalWrapperView = findViewById(R.id.pedal_wrapper_view);
        pedalWrapperView.addViewToFill(findViewById(R.id.controls_container));
        pedalWrapperView.setOnViewsAddedListener(this::initTonebridgeUI);
        if (engine.isGuitarConnected()) {
            pedalWrapperView.showRightJack(false, false);
        }

        favoritesManager = ToneBridgeApplication.getInstance().getFavoritesManager();
        ratePresetView = findViewById(R.id.rate_preset_view);

        HistoryManager.addPresetToHistory(preset);
        RateHelper.tryShowRateUsDialog(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(preset.song.name);
        toolbar.setSubtitle(preset.song.artistName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initTonebridgeUI() {
        PedalView pedalView = findViewById(R.id.pedal_view);
        pedalView.setImage(preset.artwork);
        PedalRightView rightView = pedalWrapperView.getPedalRightView();
        tonebridgeUI = new TonebridgeUI(this, engine, preset, pedalView,
                rightView.getDemoSwitch(),
                findViewById(R.id.effect_seekbar),
                findViewById(R.id.volume_seekbar),
                findViewById(R.id.noise_gate_seekbar),
                rightView.getDemoTypeText(),
                rightView.getDemoLoader(),
                new TonebridgeEngine.IGuitarConnectListener() {
                    @Override
                    public void onGuitarConnected() {
                        pedalWrapperView.showRightJack(true, false);
                    }

                    @Override
                    public void onGuitarDisconnected() {
                        pedalWrapperView.hideRightJack();
                    }
                },
                findViewById(R.id.volume_label_tv),
                findViewById(R.id.effect_label_tv),
                findViewById(R.id.noise_label_tv));
        // The demo list is itself the bottom sheet.
        DemoSelectView demoSelectView = findViewById(R.id.demo_select_view);
        tonebridgeUI.setDemoSelectView(demoSelectView, demoSelectView, findViewById(R.id.bottom_sheet_back));
        tonebridgeUI.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while shown, so a player below another one ignores the other's rating.
        // The rating is asked again each time, e.g. after signing in.
        EventBus.getDefault().register(this);
        favoritesManager.getRating(preset.id);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tonebridgeUI != null) {
            tonebridgeUI.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tonebridgeUI != null) {
            tonebridgeUI.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (tonebridgeUI != null) {
            tonebridgeUI.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (tonebridgeUI != null && tonebridgeUI.onBackPressed()) {
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_FROM_DEEP_LINK, false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preset_play, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_add_to) {
            new AddToDialog(this, ToneBridgeApplication.getInstance().getPedalboardsManager(), favoritesManager, preset).show();
            return true;
        } else if (item.getItemId() == R.id.menu_preset_info) {
            AnalyticsHelper.logSimple("OPEN_PRESET_INFO");
            // Tablets show the info over the player, phones on a screen of its own.
            if (AppUtils.isTablet(this)) {
                PresetInfoDialog dialog = new PresetInfoDialog(this);
                dialog.setPreset(preset);
                dialog.show();
            } else {
                PresetInfoActivity.startActivity(this, preset);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first answer builds the presenter with the user's rating and shows the stars; later ones
     * (after a vote) update them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRatingEvent(FavoritesManager.GetRatingEvent event) {
        if (ratePresetPresenter == null) {
            ratePresetPresenter = new RatePresetPresenter(preset, event.getRating(), favoritesManager);
            ratePresetView.attachPresenter(ratePresetPresenter);
            ratePresetPresenter.attachView(ratePresetView);
            ratePresetView.setVisibility(View.VISIBLE);
        } else {
            ratePresetPresenter.setRating(event.getRating());
        }
        if (event.isUserSetRating() && event.getRating().rating > 0) {
            ratePresetView.thanksForTheVote();
        }
    }

    /**
     * The server wants a reason for these stars: the user picks one, may comment, and the rating
     * is sent again with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetReasonsEvent(FavoritesManager.GetReasonsEvent event) {
        List<Reason> reasons = event.getReasons();
        if (reasons == null || reasons.isEmpty()) {
            return;
        }
        String[] texts = new String[reasons.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = reasons.get(i).text;
        }
        int[] checked = {0};
        EditText commentEt = new EditText(this);
        commentEt.setHint(reasons.get(0).needComment ? R.string.player_rating_comment_needed : R.string.player_rating_comment);
        AlertDialog reasonDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.player_rating_reason)
                .setSingleChoiceItems(texts, 0, (dialog, which) -> {
                    checked[0] = which;
                    commentEt.setHint(reasons.get(which).needComment ? R.string.player_rating_comment_needed : R.string.player_rating_comment);
                })
                .setView(commentEt)
                .setPositiveButton(R.string.player_rating_send, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Set after show() so that a reason missing its comment keeps the dialog open.
        reasonDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String comment = commentEt.getText().toString();
            if (reasons.get(checked[0]).needComment && TextUtils.isEmpty(comment)) {
                commentEt.setError(getString(R.string.player_rating_comment_needed));
                return;
            }
            favoritesManager.setRating(preset.id, ratePresetView.getRating(), reasons.get(checked[0]).id,
                    TextUtils.isEmpty(comment) ? null : comment);
            reasonDialog.dismiss();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedLoginEvent(FavoritesManager.NeedLoginEvent event) {
        startActivity(new Intent(this, AuthActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoInternetConnectionEvent(FavoritesManager.NoInternetConnectionEvent event) {
        Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
    }
}
