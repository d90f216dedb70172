/*
 * Bridges Java-side playback state to a native audio engine loaded from a shared library. Gains,
 * processing state, preset and demo are cached in fields and forwarded to native code only once
 * isInitialized is true; initEngine then replays the cached values, so setters may be called in
 * any order before it. Connect events from a ConnectManager mark a guitar as connected, request
 * the record-audio permission through the activity, and start the engine, while disconnect events
 * stop guitar playback. An ongoing notification is shown while processing with a guitar connected
 * and removed otherwise.
 */
package com.raldara.tonebridge.engine;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.activity.PresetPlayActivity;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.data.AudioDevice;
import com.raldara.tonebridge.manager.AudioSettingsManager;
import com.raldara.tonebridge.manager.ConnectManager;
import com.raldara.tonebridge.utils.PermissionsHelper;
import com.raldara.tonebridge.api.entities.Component;
import com.raldara.tonebridge.api.entities.Parameter;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.Collections;

public class TonebridgeEngine {
    public static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO
    };
    private static final int REQUEST_CODE_AUDIO_PERMISSION = 999;
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "processing";

    /**
     * Set by downloadDemo's callback and pushed to native code by loadDemoIntoEngine.
     */
    private PresetFileHelper.PresetDemoFile demoFile;

    /**
     * These cached values are pushed to native code each time the chain is built, so values set
     * before init are kept. Defaults are unity input and output gain and zero filter depth.
     */
    private float outputGain = 1f;
    private float inputGain = 1f;
    private float filterDepth = 0f;

    private boolean isProcessing;
    private boolean isInitialized;

    private Preset preset;
    private boolean isGuitarConnected;
    private boolean isDemoPlaying;

    private Context context;
    private Activity activity;
    private AudioSettingsManager audioSettingsManager;

    private Notification notification;
    /**
     * Optional; told when a guitar connects (after permission is granted) and when it disconnects.
     */
    private TonebridgeEngine.IGuitarConnectListener guitarConnectListener;


    static {
        // The native methods below resolve only after this library is loaded, which happens when
        // the class is first initialised.
        System.loadLibrary("SuperLibrary");
    }

    private native void initAudioEngine(int sampleRate, int bufferSize);
    private native void setDemoFile(String file);
    private native void setDemoFileAssets(String filePath, int offset, int fileLength);
    private native void setPlayingState(boolean isDemoPlaying, boolean isGuitarPlaying);
    private native void setProcessingState(boolean isProcessing);

    private native void setOutputGain(float value);
    private native void setInputGain(float value);
    private native void setFilterDepth(float value);

    private native void addComponent(int entityType, int entityId, int entityChannel, int[] params, float[] values, int paramsSize, int index);
    private native void addFeedbackFilter(float value);
    private native void updateChain();

    public TonebridgeEngine(Context context) {
        this.context = context;
        this.audioSettingsManager = new AudioSettingsManager(this.context);
        initConnectManager(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only a preset with a different id replaces the stored one; before init the chain is built
     * later by initEngine.
     */
    public void setPreset(Preset preset) {
        if (this.preset == null || !preset.id.equals(this.preset.id)) {
            this.preset = preset;
            if (isInitialized) {
                generateNativeChain(preset);
            }
        }
    }

    /**
     * Tapping the notification opens PresetPlayActivity for this preset. The fixed NOTIFICATION_ID
     * means each call replaces the previous notification and hideNotification removes it.
     */
    private void showNotification(final Preset preset) {
        if (preset == null) return;

        PendingIntent pending = PendingIntent.getActivity(
                context, 0, PresetPlayActivity.getIntentForPreset(context, preset, false), PendingIntent.FLAG_IMMUTABLE
        );

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.tonebridge_is_running))
                .setContentText(String.format("%s - %s", preset.song.artistName, preset.song.name))
                .setContentIntent(pending);

        builder.setShowWhen(false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        this.notification = builder.build();

        // Assigning replaces any flags the builder set; an ongoing notification cannot be swiped
        // away by the user.
        this.notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, this.notification);
    }

    public void hideNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public boolean isGuitarConnected() {
        return this.isGuitarConnected;
    }

    public boolean isDemoPlaying() {
        return this.isDemoPlaying;
    }

    boolean isProcessing() {
        return this.isProcessing;
    }

    /**
     * The flag is stored even before init so initEngine can apply it.
     */
    public void setProcessing(boolean isProcessing) {
        this.isProcessing = isProcessing;
        if (isInitialized) {
            setProcessingState(isProcessing);

            // Turning processing on without a connected guitar hides rather than shows the
            // notification.
            if (isProcessing && this.isGuitarConnected) {
                showNotification(this.preset);
            } else {
                hideNotification();
            }
        }
    }

    public void setIsDemoPlaying(boolean isDemoPlaying) {
        this.isDemoPlaying = isDemoPlaying;
    }

    /**
     * Feeds the native output gain; setEffect feeds input gain and setNoiseGate feeds filter
     * depth, each caching first and forwarding only after init.
     */
    void setVolume(float value) {
        this.outputGain = value;
        if (isInitialized) {
            setOutputGain(value);
        }
    }

    void setGuitarConnectListener(IGuitarConnectListener listener) {
        this.guitarConnectListener = listener;
    }

    void setEffect(float value) {
        this.inputGain = value;
        if (isInitialized) {
            setInputGain(value);
        }
    }

    void setNoiseGate(float value) {
        this.filterDepth = value;
        if (isInitialized) {
            setFilterDepth(value);
        }
    }

    /**
     * The callback runs synchronously for a bundled clip or later on the main thread after a
     * download. The caller is told first, then the demo goes to native code; before init it is
     * loaded instead by initEngine once a preset is set.
     */
    void downloadDemo(Preset preset, IDemoLoadCallback callback) {
        PresetFileHelper.getDemoFile(context, preset, (f) -> {
            demoFile = f;
            callback.onDemoLoaded(demoFile);

            loadDemoIntoEngine();
        });
    }

    /**
     * A downloaded demo is passed as an absolute path, a bundled clip as the package file path
     * plus its offset and length, so native code reads that byte range of the package.
     */
    private void loadDemoIntoEngine() {
        if (isInitialized && demoFile != null) {
            if (!demoFile.fromAssets) {
                setDemoFile(demoFile.file.getAbsolutePath());
            } else {
                setDemoFileAssets(context.getPackageResourcePath(), demoFile.fileOffset, demoFile.fileLength);
            }
        }
    }

    /**
     * One-time setup runs under the isInitialized guard in this order: create the engine with the
     * device sample rate and buffer size, apply the processing state, then build the chain and
     * load the demo. The notification and playing state are refreshed on every call, so calling it
     * again after a reconnect updates them.
     */
    public void initEngine() {
        if (!isInitialized) {
            isInitialized = true;
            initAudioEngine(audioSettingsManager.getSamplerate(), audioSettingsManager.getBuffersize());
            setProcessingState(isProcessing);
            if (preset != null) {
                generateNativeChain(preset);
                loadDemoIntoEngine();
            }
        }

        if (isGuitarConnected && isProcessing) {
            showNotification(this.preset);
        }
        setPlayingState(isDemoPlaying, isGuitarConnected);
    }

    private void initConnectManager(Context context) {
        // Plug-in and plug-out events are ignored; only connect and disconnect are acted on.
        ConnectManager connectManager = new ConnectManager(context, new ConnectManager.ConnectionCallback() {
            @Override
            public void onDevicePlugIn(AudioDevice audioDevice) {

            }

            @Override
            public void onDevicePlugOut(int deviceId) {

            }

            @Override
            public void onDeviceConnected(AudioDevice audioDevice) {
                TonebridgeEngine.this.onDeviceConnected(audioDevice);
            }

            @Override
            public void onDeviceDisconnected(int deviceId) {
                TonebridgeEngine.this.onDeviceDisconnected();
            }
        });

        connectManager.onResume();
    }


    /**
     * The flag is cleared first, so a USB device or one without a microphone leaves it false. A
     * device with a microphone sets it true even with no activity, but then the permission
     * request, listener and initEngine are skipped.
     */
    private void onDeviceConnected(AudioDevice audioDevice) {
        isGuitarConnected = false;
        audioDevice.setActive(true);
        if(audioDevice.isUSB()) {
            Toast.makeText(context, "USB will be supported in future updates 😉", Toast.LENGTH_LONG).show();
        } else if (audioDevice.isHasMic()) {
            AnalyticsHelper.logToggle("PERFORM_GUITAR_TOGGLE", true);
            isGuitarConnected = true;

            if (activity == null) return;

            // The runnable runs once permission is granted; the listener is told before the engine
            // starts.
            requestPermissions(activity, () -> {
                if (guitarConnectListener != null) {
                    guitarConnectListener.onGuitarConnected();
                }
                initEngine();
            }, null);
        }
    }

    private void onDeviceDisconnected() {
        // A disconnect is ignored when no guitar was marked connected, so repeated events are
        // logged only once.
        if (!isGuitarConnected) return;

        AnalyticsHelper.logToggle("PERFORM_GUITAR_TOGGLE", false);
        isGuitarConnected = false;

        if (isInitialized) {
            // Demo playback keeps its current state; only guitar input stops.
            setPlayingState(isDemoPlaying, false);
        }
        if (guitarConnectListener != null) {
            guitarConnectListener.onGuitarDisconnected();
        }
        hideNotification();
    }

    /**
     * The order of native calls matters: the optional feedback filter first, then components by
     * ascending index, then the cached gains and depth, and updateChain last. Components are
     * sorted in place in the preset's own list.
     */
    private void generateNativeChain(Preset preset) {
        if (preset.feedbackFilterEnabled == 1) {
            addFeedbackFilter(preset.feedbackFilterDepth);
        }

        Collections.sort(preset.components, (lhs, rhs) -> lhs.index.compareTo(rhs.index));

        for (int i = 0; i < preset.components.size(); i++) {
            Component component = preset.components.get(i);
            // A component that is on gets an extra parameter 0 with value 1, appended to its own
            // parameter list so it is sent with the others. Example: an enabled component with
            // parameter 5 at 0.3 sends params [5, 0] and values [0.3, 1.0].
            if (component.on == 1) {
                Parameter param = new Parameter();
                param.param = "0";
                param.value = "1";
                component.parameters.add(param);
            }

            // Parameter ids and values are stored as strings and parsed here; a non-numeric one
            // throws NumberFormatException.
            int[] params = new int[component.parameters.size()];
            float[] values = new float[component.parameters.size()];
            for (int j = 0; j < component.parameters.size(); j++) {
                params[j] = Integer.parseInt(component.parameters.get(j).param);
                values[j] = Float.parseFloat(component.parameters.get(j).value);

            }
            // Pedals and unknown entities map to type 0
            int entityType = 0;
            switch (component.entity) {
                case "Amplifier":
                    entityType = 1;
                    break;
                case "Cabinet":
                    entityType = 2;
                    break;
            }
            // i is the position after sorting, not the component's index field.
            addComponent(entityType, component.model, component.channel, params, values, params.length, i);
        }

        setInputGain(inputGain);
        setOutputGain(outputGain);
        setFilterDepth(filterDepth);

        updateChain();
    }

    /**
     * onAlreadyHaveRunnable runs on success and onDismissRunnable on dismissal; either may be
     * null.
     */
    public void requestPermissions(Activity activity, Runnable onAlreadyHaveRunnable, Runnable onDismissRunnable) {
        PermissionsHelper.requestPermissions(REQUIRED_PERMISSIONS, activity, R.string.record_permission_1, R.string.record_permission_2, REQUEST_CODE_AUDIO_PERMISSION, new PermissionsHelper.RequestPermissionsCallback() {
            @Override
            public void onSuccess() {
                if (onAlreadyHaveRunnable != null) {
                    onAlreadyHaveRunnable.run();
                }
            }

            @Override
            public void onDismiss() {
                if (onDismissRunnable != null) {
                    onDismissRunnable.run();
                }
            }
        });
    }

    /**
     * Stops both demo and guitar playback, unlike onPause, which keeps guitar input while
     * processing.
     */
    public void stop() {
        if (this.isInitialized) {
            setPlayingState(false, false);
        }
    }

    /**
     * The demo always stops on pause; guitar input keeps running only while connected and
     * processing, so a connected guitar with processing off stops too.
     */
    void onPause() {
        if (this.isInitialized) {
            setPlayingState(false, this.isGuitarConnected && isProcessing);
        }
    }

    /**
     * Restores the stored demo and guitar flags regardless of isProcessing.
     */
    void onResume() {
        if (this.isInitialized) {
            setPlayingState(isDemoPlaying, this.isGuitarConnected);
        }
    }


    public interface IGuitarConnectListener {
        void onGuitarConnected();
        void onGuitarDisconnected();
    }

    interface IDemoLoadCallback {
        void onDemoLoaded(PresetFileHelper.PresetDemoFile demoFile);
    }
}
