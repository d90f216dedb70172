/*
 * Tracks USB and wired-headset audio devices through one broadcast receiver, keeps them in a map
 * keyed by device id, and holds at most one of them as the connected device. The receiver is
 * registered by onResume and removed by onPause. While it is registered, attach, detach,
 * permission and headset broadcasts call devicePlugged or deviceUnplugged, which update the map
 * and report plug events to the ConnectionCallback. The first plugged device with a microphone is
 * selected automatically when nothing is connected. updateConnections rebuilds the map from the
 * current system state, so devices already present are found without waiting for a broadcast.
 */
package com.raldara.tonebridge.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raldara.tonebridge.data.AudioDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Manager to handle connections of USB and Headset devices to use only one
 */
public class ConnectManager {
    /**
     * The custom action for the USB permission reply. The same string is used for the
     * PendingIntent and the filter, so a reply is handled only while usbReceiver is registered.
     */
    private static final String ACTION_USB_PERMISSION = "com.superpowered.USBAudio.USB_PERMISSION";

    private AudioSettingsManager audioSettingsManager;

    /**
     * Context
     */
    private Context context;

    /**
     * Flag of audio processing
     */
    private boolean processing;

    /**
     * Main filter to catch USB and headset listeners
     */
    private IntentFilter filter;

    /**
     * Available devices on the time.
     */
    private Map<Integer, AudioDevice> availableDevices;

    /**
     * Interface to handle connection/disconnections and plug/plugout events
     */
    private ConnectionCallback connectionCallback;

    /**
     * Intent to init permission USB
     */
    private PendingIntent permissionUsbIntent;

    private Timer timer = new Timer();

    /**
     * Progress bar to visualize audio processing
     */
    private ProgressBar progressBar;

    /**
     * Current selected device
     */
    private AudioDevice connectedDevice;

    /**
     * Progress runnable
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    /**
     * Receiver to init connection and register it in manager
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        // A device that already has permission is registered. On attach, permission is requested
        // otherwise, and the reply comes back as ACTION_USB_PERMISSION; a refused device is not
        // asked for again until it is attached again.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("ConnectManager", "action=" + action);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                    if (usbManager != null) {
                        if (usbManager.hasPermission(usbDevice)) {
                            devicePlugged(AudioDevice.createUSB(usbDevice.getDeviceId(), usbDevice.getDeviceName()));
                        } else {
                            usbManager.requestPermission(usbDevice, permissionUsbIntent);
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    // Detach needs no permission check. Removing an id that is not in the map
                    // changes nothing, but onDevicePlugOut is still reported.
                    deviceUnplugged(usbDevice.getDeviceId());
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    if (usbManager != null) {
                        if (usbManager.hasPermission(usbDevice)) {
                            devicePlugged(AudioDevice.createUSB(usbDevice.getDeviceId(), usbDevice.getDeviceName()));
                        }
                    }
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // A state of 1 means plugged; any other value, including a missing extra (read as
                // 0), is handled as an unplug. The microphone extra is passed through to the
                // headset entry.
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", 0);
                String name = intent.getStringExtra("name");
                if (state == 1) {
                    devicePlugged(AudioDevice.createHeadset(name, microphone));
                } else {
                    // The unplug broadcast carries no device id, so the fixed headset id is used
                    // for the removal.
                    deviceUnplugged(AudioDevice.DEVICE_ID_HEADSET);
                }
            }
        }
    };

    /**
     * Builds the filter and the permission intent but does not register the receiver; onResume
     * does that.
     */
    public ConnectManager(Context context, ConnectionCallback connectionCallback) {
        this.context = context;

        this.audioSettingsManager = new AudioSettingsManager(context);

        // Mutable, so that the system can fill in the device and the user's answer. Android 14
        // allows a mutable PendingIntent only for an explicit intent, hence the package.
        permissionUsbIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_MUTABLE);

        this.connectionCallback = connectionCallback;

        // Keyed by device id, so plugging in a device whose id is already in the map replaces the
        // old entry.
        availableDevices = new HashMap<>();

        filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);

    }

    public void setVisualizationProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public AudioSettingsManager getAudioSettingsManager() {
        return audioSettingsManager;
    }

    /**
     * Calls must alternate. unregisterReceiver throws IllegalArgumentException for a receiver that
     * is not registered, so onPause must follow onResume. Android 14 requires an export flag for a
     * receiver of the app's own permission broadcast.
     */
    private void registerConnectReceivers(boolean isStart) {
        if (isStart) {
            // From this SDK level on, the receiver is registered as not exported, so other apps
            // cannot send it the permission action. System broadcasts such as USB attach and
            // headset plug are still delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(usbReceiver, filter);
            }
        } else {
            context.unregisterReceiver(usbReceiver);
        }
    }

    /**
     * Does nothing if the id is already connected or is not in the map. Otherwise the previous
     * device is deactivated and reported as disconnected before the new one is activated and
     * reported as connected. For example, switching from a headset to a USB device produces
     * onDeviceDisconnected with the headset id, followed by onDeviceConnected with the USB device.
     */
    public void selectDevice(int deviceId) {
        if (connectedDevice != null && deviceId == connectedDevice.getDeviceId()) {
            return;
        }

        if (availableDevices.get(deviceId) == null)
            return;

        if (connectedDevice != null) {
            connectedDevice.setActive(false);
            if (connectionCallback != null)
                connectionCallback.onDeviceDisconnected(connectedDevice.getDeviceId());
        }
        connectedDevice = availableDevices.get(deviceId);
        connectedDevice.setActive(true);

        if (connectedDevice.isUSB()){
            Toast.makeText(context, "WAIT FOR SUUPORT USB", Toast.LENGTH_LONG).show();
        } else if (connectedDevice.isHasMic()) {
        }
        if (connectionCallback != null)
            connectionCallback.onDeviceConnected(connectedDevice);
    }

    private void devicePlugged(AudioDevice audioDevice) {
        // onDevicePlugIn is reported before any automatic selection, so a callback receives the
        // plug-in before the connect.
        availableDevices.put(audioDevice.getDeviceId(), audioDevice);
        if (connectionCallback != null)
            connectionCallback.onDevicePlugIn(audioDevice);
        // Automatic selection happens only when nothing is connected and the new device has a
        // microphone. Any other device stays in the map until selectDevice is called for it.
        if (connectedDevice == null && audioDevice.isHasMic()) {
            selectDevice(audioDevice.getDeviceId());
            startAudio();
        }
    }

    private void deviceUnplugged(int deviceId) {
        availableDevices.remove(deviceId);
        // Audio is stopped and the selection is cleared before onDeviceDisconnected, then
        // onDevicePlugOut follows. No other device in the map is selected in its place.
        if (connectedDevice != null && connectedDevice.getDeviceId() == deviceId) {
            stopAudio();
            connectedDevice = null;

            if (connectionCallback != null)
                connectionCallback.onDeviceDisconnected(deviceId);
        }
        if (connectionCallback != null)
            connectionCallback.onDevicePlugOut(deviceId);
    }

    public void onResume() {
        registerConnectReceivers(true);
    }

    public void onPause() {
        registerConnectReceivers(false);
    }

    public void startAudio() {
    }

    public boolean isAudioPlaying(){
        return false;
    }

    public void stopAudio() {
        // Resets the progress bar only if one was set with setVisualizationProgress.
        if (progressBar != null) progressBar.setProgress(0);
    }

    public void startOrStop() {
        startAudio();
    }

    public void setProcessState(boolean processing) {
        this.processing = processing;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void updateConnections() {

        // Clears the map but leaves connectedDevice as it is. If a device was already connected,
        // devicePlugged therefore selects nothing automatically during the rebuild.
        availableDevices.clear();

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
                if (usbDevice != null) {
                    if (usbManager.hasPermission(usbDevice)) {
                        devicePlugged(AudioDevice.createUSB(usbDevice.getDeviceId(), usbDevice.getDeviceName()));
                    } else {
                        // A device without permission is only asked for it here. It is added when
                        // the reply arrives, and that happens only while the receiver is
                        // registered.
                        usbManager.requestPermission(usbDevice, permissionUsbIntent);
                    }
                }
            }
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isWiredHeadsetOn()) {
            // The microphone flag comes from the last headset broadcast, which the system keeps.
            // It decides auto-selection in devicePlugged.
            Intent headset = context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            devicePlugged(AudioDevice.createHeadset("Headset", headset != null ? headset.getIntExtra("microphone", 0) : 0));
        }
    }

    /**
     * The plug callbacks follow presence in the map, and the connect callbacks follow the current
     * selection. A device can be plugged in without ever being connected.
     */
    public interface ConnectionCallback {
        void onDevicePlugIn(AudioDevice audioDevice);
        void onDevicePlugOut(int deviceId);
        void onDeviceConnected(AudioDevice audioDevice);
        void onDeviceDisconnected(int deviceId);
    }
}
