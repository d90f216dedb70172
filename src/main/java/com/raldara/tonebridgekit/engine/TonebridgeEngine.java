/*
 * Wraps a native audio library in a Java engine object that keeps the preset, gains and processing
 * or demo flags in fields and forwards each change to native code only after initEngine has run;
 * values set earlier are replayed at initialisation. The constructor starts a ConnectManager whose
 * callbacks track whether a device with a microphone is connected, ask for the record-audio
 * permission through the attached Activity and then initialise the engine. Demo audio comes from
 * PresetFileHelper and reaches native code either as a file path or as an offset and length inside
 * the app package. A preset becomes a native chain by sending its components in index order, then
 * the stored gains, then updateChain.
 */
package com.raldara.tonebridgekit.engine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.api.entities.Component;
import com.raldara.tonebridge.api.entities.Parameter;
import com.raldara.tonebridge.data.AudioDevice;
import com.raldara.tonebridge.utils.PermissionsHelper;
import com.raldara.tonebridgekit.api.entities.Preset;

import java.util.Collections;

public class TonebridgeEngine {
    public static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    /**
     * Request code handed to PermissionsHelper with REQUIRED_PERMISSIONS when the record-audio
     * permission is asked for.
     */
    public static final int REQUEST_CODE_AUDIO_PERMISSION = 999;
    private AudioSettingsManager audioSettingsManager;
    private Context context;
    private Activity activity;

    /**
     * Gates every native call; set at the start of the first initEngine and never cleared here, so
     * the engine is initialised at most once per instance.
     */
    private boolean isInitialized;
    private boolean isProcessing;
    private boolean isDemoPlaying;

    /**
     * True only while a non-USB device with a microphone is connected, as decided in
     * onDeviceConnected.
     */
    private boolean isGuitarConnected;

    private Preset preset;

    /**
     * The three values below are remembered before initialisation and sent again at the end of
     * every chain build.
     */
    private float outputGain = 1;
    private float inputGain = 1;
    private float filterDepth = 0;

    /**
     * currentDemoFile is what native code was last given; originalDemoFile is the last download
     * not served from assets, which switchDemoToOriginal returns to.
     */
    private PresetFileHelper.PresetDemoFile currentDemoFile;
    private PresetFileHelper.PresetDemoFile originalDemoFile;

    private IGuitarConnectListener guitarConnectListener;
    private INotificationStateListener notificationStateListener;

    /**
     * Connection callbacks can arrive right after construction, before setActivity, in which case
     * a connected guitar is recorded but no permission request or engine start happens.
     */
    public TonebridgeEngine(Context context) {
        this.context = context;
        audioSettingsManager = new AudioSettingsManager(context);
        initConnectManager(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The new preset must not be null once one is set, since its id is read. Before initialisation
     * it is only stored and initEngine builds it later.
     */
    public void setPreset(Preset preset) {
        if (this.preset != null && preset.id.equals(this.preset.id)) {
            return;
        }
        this.preset = preset;
        if (isInitialized) {
            generateNativeChain(preset);
        }
    }

    public boolean isGuitarConnected() {
        return isGuitarConnected;
    }

    public boolean isDemoPlaying() {
        return isDemoPlaying;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * The notification is shown only when processing is on and a guitar is connected; any other
     * combination hides it.
     */
    public void setProcessing(boolean processing) {
        isProcessing = processing;
        if (isInitialized) {
            setProcessingState(processing);
            if (notificationStateListener != null) {
                if (isProcessing && isGuitarConnected) {
                    notificationStateListener.showNotification();
                } else {
                    notificationStateListener.hideNotification();
                }
            }
        }
    }

    /**
     * The guitar flag goes along so native code knows whether live input is active while the demo
     * plays.
     */
    public void setIsDemoPlaying(boolean playing) {
        isDemoPlaying = playing;
        if (isInitialized) {
            setPlayingState(playing, isGuitarConnected);
        }
    }

    public void setVolume(float gain) {
        outputGain = gain;
        if (isInitialized) {
            setOutputGain(gain);
        }
    }

    public void setGuitarConnectListener(IGuitarConnectListener guitarConnectListener) {
        this.guitarConnectListener = guitarConnectListener;
    }

    public void setNotificationStateListener(INotificationStateListener notificationStateListener) {
        this.notificationStateListener = notificationStateListener;
    }

    public void setEffect(float gain) {
        inputGain = gain;
        if (isInitialized) {
            setInputGain(gain);
        }
    }

    public void setNoiseGate(float value) {
        filterDepth = value;
        if (isInitialized) {
            setFilterDepth(filterDepth);
        }
    }

    /**
     * The callback always sees the file before it is loaded; if the engine is not yet initialised
     * the file is only remembered and initEngine loads it when a preset is set. Asset files never
     * replace originalDemoFile.
     */
    public void downloadDemo(Preset preset, IDemoLoadCallback callback, IDemoChangeListener listener) {
        PresetFileHelper.getDemoFile(context, preset, file -> {
            if (!file.fromAssets) {
                originalDemoFile = file;
            }
            currentDemoFile = file;
            callback.onDemoLoaded(file);
            loadDemoIntoEngine(listener);

        });
    }

    public void switchDemo(PresetFileHelper.PresetDemoFile file, IDemoChangeListener listener) {
        currentDemoFile = file;
        loadDemoIntoEngine(listener);
    }

    /**
     * Does nothing until a non-asset demo has been downloaded.
     */
    public void switchDemoToOriginal(IDemoChangeListener listener) {
        if (originalDemoFile == null) {
            return;
        }
        currentDemoFile = originalDemoFile;
        loadDemoIntoEngine(listener);
    }

    public PresetFileHelper.PresetDemoFile getCurrentDemoFile() {
        return currentDemoFile;
    }

    /**
     * The listener is told only when a file was actually handed to native code.
     */
    private void loadDemoIntoEngine(IDemoChangeListener listener) {
        if (isInitialized && currentDemoFile != null) {
            if (!currentDemoFile.fromAssets) {
                setDemoFile(currentDemoFile.file.getAbsolutePath());
            } else {
                // Asset demos are read from the installed package file at the given offset and
                // length.
                setDemoFileAssets(context.getPackageResourcePath(), currentDemoFile.fileOffset, currentDemoFile.fileLength);
            }
            if (listener != null) {
                listener.onDemoChanged(currentDemoFile);
            }
        }
    }

    public void initEngine() {
        initEngine(null);
    }

    /**
     * The first call initialises native audio with the device sample rate and buffer size, then
     * replays the processing state, preset and demo. Later calls, such as the one after a
     * permission grant, only refresh the notification and playing state.
     */
    public void initEngine(IDemoChangeListener listener) {
        if (!isInitialized) {
            isInitialized = true;
            initAudioEngine(audioSettingsManager.getSamplerate(), audioSettingsManager.getBuffersize());
            setProcessingState(isProcessing);
            if (preset != null) {
                generateNativeChain(preset);
                loadDemoIntoEngine(listener);
            }
        }
        if (isGuitarConnected && isProcessing && notificationStateListener != null) {
            notificationStateListener.showNotification();
        }
        setPlayingState(isDemoPlaying, isGuitarConnected);
    }

    private void initConnectManager(Context context) {
        ConnectManager connectManager = new ConnectManager(context, new ConnectManager.ConnectionCallback() {
            @Override
            public void onDeviceConnected(AudioDevice device) {
                TonebridgeEngine.this.onDeviceConnected(device);
            }

            @Override
            public void onDeviceDisconnected(int type) {
                TonebridgeEngine.this.onDeviceDisconnected();
            }

            @Override
            public void onDevicePlugIn(AudioDevice device) {
            }

            @Override
            public void onDevicePlugOut(int type) {
            }
        });
        // Starts listening for device connections once, at construction.
        connectManager.onResume();
    }

    private void onDeviceConnected(AudioDevice device) {
        // Reset first so a USB device or one without a microphone leaves the guitar marked as not
        // connected.
        isGuitarConnected = false;
        device.setActive(true);
        if (device.isUSB()) {
            Toast.makeText(context, "USB will be supported in future updates 😉", Toast.LENGTH_LONG).show();
        } else if (device.isHasMic()) {
            isGuitarConnected = true;
            // Without an Activity the guitar stays marked connected, but no permission request or
            // initialisation happens.
            if (activity == null) {
                return;
            }
            // On grant the listener is told and the engine is started; a dismissed request runs
            // nothing.
            requestPermissions(activity, () -> {
                if (guitarConnectListener != null) {
                    guitarConnectListener.onGuitarConnected();
                }
                initEngine();
            }, null);
        }
    }

    private void onDeviceDisconnected() {
        // Ignores disconnects when no guitar was recorded, so listeners are not told twice.
        if (!isGuitarConnected) {
            return;
        }
        isGuitarConnected = false;
        if (isInitialized) {
            setPlayingState(isDemoPlaying, false);
        }
        if (guitarConnectListener != null) {
            guitarConnectListener.onGuitarDisconnected();
        }
        if (notificationStateListener != null) {
            notificationStateListener.hideNotification();
        }
    }

    static {
        // Loads the native library when the class is loaded; the native methods below cannot be
        // called without it.
        System.loadLibrary("TonebridgeLibrary");
    }

    /**
     * Audio engine methods
     **/
    private native void setProcessingState(boolean enabled);

    private native void setPlayingState(boolean enabled, boolean guitarActive);

    private native void setInputGain(float gain);

    private native void setOutputGain(float gain);

    private native void initAudioEngine(int samplerate, int buffersize);

    private native void setFilterDepth(float depth);

    private native void addFeedbackFilter(float depth);

    private native void setDemoFile(String path);

    private native void setDemoFileAssets(String apkPath, int demoOffset, int demoLength);

    private native void addComponent(int entity, int model, int channel, int[] paramsIndices, float[] paramsValues, int paramsCount, int index);

    private native void updateChain();

    public native float getInputLevel();

    /**
     * Sends the preset's chain to native code. Components are added on each call, including when
     * setPreset switches presets.
     */
    private void generateNativeChain(Preset preset) {
        // The feedback filter is added before any component, and only when the flag equals exactly
        // 1.
        if (preset.feedbackFilterEnabled == 1) {
            addFeedbackFilter(preset.feedbackFilterDepth);
        }
        // Sorts the preset's own list in place, so callers see the new order afterwards.
        Collections.sort(preset.components, (lhs, rhs) -> lhs.index.compareTo(rhs.index));
        for (int i = 0; i < preset.components.size(); i++) {
            Component component = preset.components.get(i);
            // An enabled component gets an extra parameter with index 0 and value 1. It is added
            // to the component's own list for the arrays below and taken off again once sent, so
            // a later rebuild of the same preset object does not send it twice.
            if (component.on == 1) {
                Parameter onParam = new Parameter();
                onParam.param = "0";
                onParam.value = "1";
                component.parameters.add(onParam);
            }
            int paramsCount = component.parameters.size();
            int[] paramsIndices = new int[paramsCount];
            float[] paramsValues = new float[paramsCount];
            for (int k = 0; k < paramsCount; k++) {
                // Parameter strings must parse as an int and a float; a bad value throws here
                // after earlier components were already added.
                paramsIndices[k] = Integer.parseInt(component.parameters.get(k).param);
                paramsValues[k] = Float.parseFloat(component.parameters.get(k).value);
            }
            // Unknown entity names fall through to 0, the same as Pedal.
            int entity = 0;
            switch (component.entity) {
                case "Pedal":
                    entity = 0;
                    break;
                case "Amplifier":
                    entity = 1;
                    break;
                case "Cabinet":
                    entity = 2;
                    break;
            }
            // The last argument is the position after sorting, not the component's index field;
            // for indices 3, 7, 9 the positions sent are 0, 1, 2.
            addComponent(entity, component.model, component.channel, paramsIndices, paramsValues, paramsCount, i);
            if (component.on == 1) {
                // The extra parameter was appended last, so removing position paramsCount - 1
                // takes exactly that entry off.
                component.parameters.remove(paramsCount - 1);
            }
        }
        // Replays the stored gains and noise-gate depth so the new chain starts with the current
        // values.
        setInputGain(inputGain);
        setOutputGain(outputGain);
        setFilterDepth(filterDepth);
        updateChain();
    }

    /**
     * Permissions
     **/
    public void requestPermissions(Activity activity, Runnable onAlreadyHaveRunnable, Runnable onDismissRunnable) {
        // Both callbacks tolerate a null Runnable, so callers may pass null for either outcome.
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
     * Other actions
     **/
    public void stop() {
        // Stops both demo and guitar output but leaves isDemoPlaying unchanged, so a later
        // onResume or initEngine can start the demo again.
        if (isInitialized) {
            setPlayingState(false, false);
            if (notificationStateListener != null) {
                notificationStateListener.hideNotification();
            }
        }
    }

    public void onPause() {
        if (isInitialized) {
            // The demo is always paused, while live guitar keeps running in the background only
            // when a guitar is connected and processing is on.
            setPlayingState(false, isGuitarConnected && isProcessing);
        }
    }

    public void onResume() {
        if (isInitialized) {
            // Restores the demo and guitar state held in the fields from before onPause.
            setPlayingState(isDemoPlaying, isGuitarConnected);
        }
    }

    public interface IGuitarConnectListener {
        void onGuitarConnected();

        void onGuitarDisconnected();
    }

    public interface INotificationStateListener {
        void showNotification();

        void hideNotification();
    }

    public interface IDemoLoadCallback {
        void onDemoLoaded(PresetFileHelper.PresetDemoFile file);
    }

    public interface IDemoChangeListener {
        void onDemoChanged(PresetFileHelper.PresetDemoFile file);
    }
}
