/*
 * Connects a preset player's controls to a shared TonebridgeEngine and mirrors engine state back
 * into them. The constructor wires the pedal button, the demo switch and the volume, effect and
 * noise gate bars, then registers this object as the engine's notification listener, which shows
 * or cancels an ongoing notification. setDemoSelectView must run before start, because start loads
 * the demo through the select view, and onDemoChanged also uses it. The hosting activity forwards
 * back presses, pause and resume, and permission results, which can start the engine or cancel
 * demo playback.
 */
package com.raldara.tonebridge.view;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridgekit.api.entities.Preset;
import com.raldara.tonebridge.utils.PermissionsHelper;
import com.raldara.tonebridgekit.engine.PresetFileHelper;
import com.raldara.tonebridgekit.engine.TonebridgeEngine;

public class TonebridgeUI
        implements TonebridgeEngine.INotificationStateListener, TonebridgeEngine.IDemoChangeListener {

    /**
     * Used for both notify and cancel, so hideNotification removes the notification that
     * showNotification posted.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * The channel is created and assigned under this same id, so the builder always points at an
     * existing channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "processing";
    private com.raldara.tonebridgekit.view.PedalView pedalView;
    private TonebridgeEngine engine;
    private Activity activity;
    private Preset preset;
    private SwitchCompat playDemoSwitch;
    private com.raldara.tonebridge.view.GainSeekBar effectSeekBar;
    private com.raldara.tonebridge.view.GainSeekBar volumeSeekBar;
    private com.raldara.tonebridgekit.view.NoiseGateSeekBar noiseGateSeekBar;
    private TextView demoTypeText;
    private View demoLoader;
    private Notification notification;
    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetBack;
    private DemoSelectView demoSelectView;
    private TonebridgeEngine.IGuitarConnectListener guitarConnectListener;
    private TextView volumeLabelTV;
    private TextView effectLabelTV;
    private TextView noiseLabelTv;

    public TonebridgeUI(
            Activity activity,
            TonebridgeEngine engine,
            Preset preset,
            com.raldara.tonebridgekit.view.PedalView pedalView,
            SwitchCompat playDemoSwitch,
            com.raldara.tonebridge.view.GainSeekBar effectSeekBar,
            com.raldara.tonebridge.view.GainSeekBar volumeSeekBar,
            com.raldara.tonebridgekit.view.NoiseGateSeekBar noiseGateSeekBar,
            TextView demoTypeText,
            View demoLoader,
            TonebridgeEngine.IGuitarConnectListener guitarConnectListener,
            TextView volumeLabelTV,
            TextView effectLabelTV,
            TextView noiseLabelTv) {
        this.engine = engine;
        this.activity = activity;
        this.preset = preset;
        this.pedalView = pedalView;
        this.playDemoSwitch = playDemoSwitch;
        this.effectSeekBar = effectSeekBar;
        this.volumeSeekBar = volumeSeekBar;
        this.noiseGateSeekBar = noiseGateSeekBar;
        this.volumeLabelTV = volumeLabelTV;
        this.effectLabelTV = effectLabelTV;
        this.noiseLabelTv = noiseLabelTv;
        this.demoTypeText = demoTypeText;
        this.demoLoader = demoLoader;
        this.guitarConnectListener = guitarConnectListener;

        setPedalViewListeners();
        setPlayDemoSwitchListener();
        setVolumeSeekBarListener();
        setEffectSeekBarListener();
        setNoiseGateSeekBarListener();

        // The listener is also kept in a field, so onRequestPermissionsResult can report a guitar
        // that was already connected when the permission is granted.
        engine.setGuitarConnectListener(guitarConnectListener);
        engine.setNotificationStateListener(this);
    }

    public void setDemoSelectView(DemoSelectView demoSelectView, View bottomSheetView, View sheetBack) {
        this.demoSelectView = demoSelectView;
        this.bottomSheetBack = sheetBack;
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        // A peek height of 0 hides the collapsed sheet completely, so collapsed means closed.
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Also covers collapses caused by dragging the sheet, not just
                // hideSelectDemosBottomSheet, so the dimmed backdrop never stays over a closed
                // sheet.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        demoTypeText.setOnClickListener(v -> {
            AnalyticsHelper.logSimple("PERFORM_OPEN_SELECT_DEMO");
            // The sheet opens only from the permission granted callback. No action is given for
            // denial, so a denial leaves the sheet closed.
            engine.requestPermissions(activity,
                    () -> showSelectDemosBottomSheet(),
                    null);
        });

        sheetBack.setOnClickListener(v -> {
            hideSelectDemosBottomSheet();
        });

        demoSelectView.setType(preset.getType());

        demoSelectView.setListener(new DemoSelectView.OnDemoSelectedListener() {
            @Override
            public void onDemoSelected(PresetFileHelper.PresetDemoFile demoFile) {
                AnalyticsHelper.logSimple("PERFORM_PRESET_PLAY_DEMO");
                // Passing this as the change listener routes the engine's demo change back to
                // onDemoChanged, which updates the select view.
                engine.switchDemo(demoFile, TonebridgeUI.this);
                engine.setIsDemoPlaying(true);
                playDemoSwitch.setChecked(true);
                demoTypeText.setText(demoFile.titleRes);
            }

            @Override
            public void onDemoStopped() {
                engine.setIsDemoPlaying(false);
                playDemoSwitch.setChecked(false);
            }

            @Override
            public void onOriginalSelected() {
                AnalyticsHelper.logSimple("PERFORM_PRESET_PLAY_DEMO");
                engine.switchDemoToOriginal(TonebridgeUI.this);
                engine.setIsDemoPlaying(true);
                playDemoSwitch.setChecked(true);
                demoTypeText.setText(R.string.original);
            }
        });

    }

    /**
     * Returns true, consuming the back press, only when the sheet is expanded. The null checks
     * cover a screen where setDemoSelectView was never called.
     */
    public boolean onBackPressed() {
        if ((bottomSheetBack != null && bottomSheetBehavior != null)
                && (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            hideSelectDemosBottomSheet();
            return true;
        }
        return false;
    }

    private void hideSelectDemosBottomSheet() {
        bottomSheetBack.setVisibility(View.GONE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showSelectDemosBottomSheet() {
        bottomSheetBack.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showNotification(Preset preset) {
        if (preset == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras for the current preset. Tapping the notification reopens the player for that
        // preset.
        PendingIntent intent = PendingIntent.getActivity(
                activity,
                0,
                PresetPlayActivity.getIntentForPreset(activity, preset, false),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        Notification.Builder builder = new Notification.Builder(activity)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(activity.getString(R.string.tonebridge_is_running))
                .setContentText(String.format("%s - %s", preset.song.artistName, preset.song.name))
                .setContentIntent(intent);

        builder.setShowWhen(false);
        // From Android 8 on, a notification without a channel is dropped. A low importance keeps
        // it silent when it is posted again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        notification = builder.build();
        // Plain assignment replaces any flags the builder set, so ongoing is the only flag left
        // and the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        NotificationManager notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void showNotification() {
        showNotification(preset);
    }

    @Override
    public void hideNotification() {
        NotificationManager notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void start() {
        // Without the permissions, the engine is not started here. It starts later from a
        // permission granted callback or from onRequestPermissionsResult, while the demo still
        // loads either way.
        if (PermissionsHelper.hasPermissions(TonebridgeEngine.REQUIRED_PERMISSIONS, activity)) {
            engine.initEngine();
        }
        loadDemo();
    }

    @Override
    public void onDemoChanged(PresetFileHelper.PresetDemoFile demoFile) {
        demoSelectView.setDemoState(demoFile, engine.isDemoPlaying());
    }

    private void loadDemo() {

        demoSelectView.startOriginalLoading();
        // A preset with a demo value gets a download spinner in place of the switch. INVISIBLE
        // keeps the switch's layout space so nothing shifts when they swap. Without a demo, the
        // label shows the default demo straight away.
        if (!TextUtils.isEmpty(preset.demo)) {
            demoLoader.setVisibility(View.VISIBLE);
            playDemoSwitch.setVisibility(View.INVISIBLE);
        } else {
            demoTypeText.setText(activity.getString(R.string.default_demo));
        }

        engine.downloadDemo(preset, demoFile -> {

            // A demo from assets is marked as not the original and its title goes on the label. A
            // downloaded one is passed with true and the label is left unchanged.
            if (demoFile.fromAssets) {
                demoSelectView.endOriginalLoading(false, demoFile);
                demoTypeText.setText(demoFile.titleRes);
            } else {
                demoSelectView.endOriginalLoading(true, demoFile);
            }
            playDemoSwitch.setVisibility(View.VISIBLE);
            demoLoader.setVisibility(View.INVISIBLE);
        }, this);
    }

    private void setNoiseGateSeekBarListener() {
        // Only the value 1 enables the gate, and any other value shows it disabled with the stored
        // depth.
        noiseGateSeekBar.setNoiseGateValue(preset.feedbackFilterDepth, preset.feedbackFilterEnabled == 1);
        noiseGateSeekBar.setNoiseGateChangeListener(gate -> engine.setNoiseGate(gate));
    }

    private void setPedalViewListeners() {
        pedalView.getProcessBtn().setOnClickListener(v -> toggleProcessing());
    }

    private void setVolumeSeekBarListener() {
        // The knob reports a fraction of its range. With a max of 100, an angle of 0.5 sets
        // progress 50.
        pedalView.setVolumeKnobListener(angle ->
                volumeSeekBar.setProgress((int) (angle * volumeSeekBar.getMax())));

        // Volume uses a fixed factor of 1.0, while the effect bar below takes its factor from the
        // preset.
        volumeSeekBar.setGainFactor(1.0F);
        volumeSeekBar.setGainValue(preset.outputGain);
        volumeSeekBar.setGainChangeListener((gain, fromUser) -> {
            engine.setVolume(gain);
            // The knob moves only on changes flagged fromUser, and then as progress over max.
            // Example: progress 30 of 100 puts the knob at 0.3. Other changes, such as those
            // coming from the knob itself, leave it as it is.
            if (fromUser) {
                pedalView.updateVolumeKnob((float) volumeSeekBar.getProgress() / volumeSeekBar.getMax());
            }
        });
    }

    private void setEffectSeekBarListener() {
        pedalView.setEffectKnobListener(angle ->
                effectSeekBar.setProgress((int) (angle * effectSeekBar.getMax())));

        effectSeekBar.setGainFactor(preset.inputGainFactor);
        effectSeekBar.setGainValue(preset.inputGain);
        effectSeekBar.setGainChangeListener((gain, fromUser) -> {
            engine.setEffect(gain);
            // Same scheme as the volume bar: engine first, then the knob only for changes flagged
            // fromUser.
            if (fromUser) {
                pedalView.updateEffectKnob((float) effectSeekBar.getProgress() / effectSeekBar.getMax());
            }
        });
    }

    private void setPlayDemoSwitchListener() {
        // The engine is shared, so a demo left playing by the last player keeps playing here.
        playDemoSwitch.setChecked(engine.isDemoPlaying());
        playDemoSwitch.setOnClickListener(v -> {
            boolean isPlaying = playDemoSwitch.isChecked();
            // The engine's demo flag follows the switch before the permission result is known. A
            // denial unchecks the switch and clears the flag.
            engine.setIsDemoPlaying(isPlaying);
            engine.requestPermissions(activity,
                    () -> engine.initEngine(),
                    () -> {
                        if (playDemoSwitch != null) {
                            playDemoSwitch.setChecked(false);
                        }
                        engine.setIsDemoPlaying(false);
                    });
            // Built from the engine's flag rather than isPlaying, so a denial that has already
            // cleared the flag shows as stopped.
            demoSelectView.setDemoState(engine.getCurrentDemoFile(), engine.isDemoPlaying());
            AnalyticsHelper.logToggle("PERFORM_DEMO_TOGGLE", isPlaying);
        });
    }

    public void toggleProcessing() {
        // Every later step reads the state back from the engine instead of assuming the flip took
        // effect. On, the bars turn blue with white labels; off, everything turns gray.
        engine.setProcessing(!engine.isProcessing());
        pedalView.setProcessIndicator(engine.isProcessing());
        AnalyticsHelper.logToggle("PERFORM_PEDAL_TOGGLE", engine.isProcessing());

        if (engine.isProcessing()) {
            effectSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            volumeSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            noiseGateSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.main_blue_color), PorterDuff.Mode.SRC_IN);
            volumeLabelTV.setTextColor(Color.WHITE);
            effectLabelTV.setTextColor(Color.WHITE);
            noiseLabelTv.setTextColor(Color.WHITE);
        } else {
            effectSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
            volumeSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
            noiseGateSeekBar.getProgressDrawable().setColorFilter(activity.getColor(R.color.ripple_color_gray), PorterDuff.Mode.SRC_IN);
            volumeLabelTV.setTextColor(activity.getColor(R.color.ripple_color_gray));
            effectLabelTV.setTextColor(activity.getColor(R.color.ripple_color_gray));
            noiseLabelTv.setTextColor(activity.getColor(R.color.ripple_color_gray));
        }
    }

    public void onPause() {
        engine.onPause();
    }

    public void onResume() {
        engine.onResume();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, such as from an interrupted request, carry no answer and are ignored.
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }

        // Acts only on the engine's audio request code, and only when the first permission is the
        // engine's first required one.
        if (requestCode != TonebridgeEngine.REQUEST_CODE_AUDIO_PERMISSION || !permissions[0].equals(TonebridgeEngine.REQUIRED_PERMISSIONS[0])) {
            return;
        }

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            engine.initEngine();
            // A guitar may already be connected when the engine starts, so the listener is told at
            // once.
            if (engine.isGuitarConnected() && guitarConnectListener != null) {
                guitarConnectListener.onGuitarConnected();
            }
        } else {
            // Same rollback as the denial callback in setPlayDemoSwitchListener: the switch and
            // the engine's demo flag are both cleared.
            playDemoSwitch.setChecked(false);
            engine.setIsDemoPlaying(false);
        }
    }
}
