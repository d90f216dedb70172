/*
 * Tracks which audio inputs are present, either USB devices the app holds permission for or a
 * wired headset, and which one is selected for input. Broadcasts received between onResume and
 * onPause, and the scan in updateConnections, all go through devicePlugged and deviceUnplugged.
 * These keep availableDevices keyed by device id and report each change to the ConnectionCallback.
 * When nothing is selected, the first plugged device that reports a microphone is selected and
 * started. A USB device without permission is first asked for it, and the answer returns as the
 * custom permission broadcast.
 */
package com.raldara.tonebridgekit.engine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.raldara.tonebridge.data.AudioDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Manages the user input sources and audio library starting process.<br/>
 * Has the callback for devices changes, that must be obtained by designated {@link ConnectionCallback}.
 */
public class ConnectManager {

    /**
     * Plug events report presence and connect events report the selected input. For one device,
     * onDevicePlugIn comes before onDeviceConnected. When the selected device is unplugged,
     * onDeviceDisconnected comes before onDevicePlugOut.
     */
    public interface ConnectionCallback {
        void onDevicePlugIn(AudioDevice device);
        void onDevicePlugOut(int deviceId);
        void onDeviceConnected(AudioDevice device);
        void onDeviceDisconnected(int deviceId);
    }



    private AudioSettingsManager audioSettingsManager;
    /**
     * The permission PendingIntent broadcasts this action, and the filter also lists it, so the
     * user's answer to a USB permission request reaches onReceive.
     */
    private static final String ACTION_USB_PERMISSION = "com.superpowered.USBAudio.USB_PERMISSION";

    private Context context;
    private PendingIntent permissionUsbIntent;
    private ConnectionCallback connectionCallback;
    /**
     * Keyed by device id, so a second plug event with the same id replaces the earlier entry
     * instead of adding a duplicate.
     */
    private Map<Integer, AudioDevice> availableDevices;

    /**
     * Set only by selectDevice from availableDevices and cleared when that device is unplugged;
     * null means no input is selected.
     */
    private AudioDevice connectedDevice;

    private Timer timer = new Timer();
    /**
     * Only stored and read through setProcessState and isProcessing; no other method here changes
     * it.
     */
    private boolean processing = false;
    private ProgressBar progressBar;


    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };


    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("ConnectManager", "action=" + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    if(usbManager != null) {
                        // With permission already granted the device is added at once; otherwise
                        // the answer arrives later as ACTION_USB_PERMISSION and is handled in the
                        // branch below.
                        if (usbManager.hasPermission(device)) {
                            devicePlugged(AudioDevice.createUSB(device.getDeviceId(), device.getDeviceName()));
                        } else {
                            usbManager.requestPermission(device, permissionUsbIntent);
                        }
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // On detach only the id is needed, since availableDevices is keyed by it; a
                    // device that was never added is still reported as plugged out.
                    deviceUnplugged(device.getDeviceId());
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    // A device the user refused is not asked for again until it is attached again.
                    if(usbManager != null) {
                        if (usbManager.hasPermission(device)) {
                            devicePlugged(AudioDevice.createUSB(device.getDeviceId(), device.getDeviceName()));
                        }
                    }
                }
            }
            else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                int hasMicrophone;
                // The headset broadcast carries state 1 when plugged in, and a missing state extra
                // defaults to 0, which is treated as unplugged.
                int state = intent.getIntExtra("state", 0);
                hasMicrophone = intent.getIntExtra("microphone", 0);
                String inputDeviceName = intent.getStringExtra("name");
                if (state == 1) {
                    devicePlugged(AudioDevice.createHeadset(inputDeviceName, hasMicrophone));
                } else {
                    // The broadcast carries no device id, so removal uses the fixed headset id.
                    deviceUnplugged(AudioDevice.DEVICE_ID_HEADSET);
                }
            }
        }
    };

    private IntentFilter filter;


    /**
     * Builds the PendingIntent and the filter but registers nothing, so no broadcast is handled
     * until onResume is called.
     */
    public ConnectManager(Context context, ConnectionCallback connectionCallback) {
        this.context = context;
        this.audioSettingsManager = new AudioSettingsManager(context);
        // Mutable, so that the system can fill in the device and the user's answer. Android 14
        // allows a mutable PendingIntent only for an explicit intent, hence the package.
        permissionUsbIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        this.connectionCallback = connectionCallback;
        this.availableDevices = new HashMap<>();
        this.filter = new IntentFilter();
        this.filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
    }

    /**
     * The bar may stay null; stopAudio checks for that before resetting it to 0.
     */
    public void setVisualizationProgress(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public AudioSettingsManager getAudioSettingsManager() {
        return audioSettingsManager;
    }

    /**
     * Registers or unregisters the receiver for USB and headset connection events.
     * @param reg true to register, false to unregister
     */
    private void registerConnectReceivers(boolean reg) {
        if (reg) {
            // Calls must alternate. unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered, so onPause must only follow onResume. Android 14
            // requires an export flag for a receiver of the app's own permission broadcast.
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
     * Calls when user selects a device for input
     * @param deviceId of the {@link AudioDevice} to identify the device set for audio lib or {@link ConnectionCallback} chain of handlers
     */
    public void selectDevice(int deviceId) {
        // Selecting the already selected device, or an id missing from availableDevices, changes
        // nothing and fires no callback.
        if(connectedDevice != null && deviceId == connectedDevice.getDeviceId()) {
            return;
        }
        if(availableDevices.get(deviceId) == null) {
            return;
        }
        // The previous device is deactivated and reported disconnected before the new one is
        // activated, so this method leaves at most one device active.
        if(connectedDevice != null) {
            connectedDevice.setActive(false);
            if(connectionCallback != null) {
                connectionCallback.onDeviceDisconnected(connectedDevice.getDeviceId());
            }
        }
        connectedDevice = availableDevices.get(deviceId);
        connectedDevice.setActive(true);
        if(connectedDevice.isUSB()) {
            Toast.makeText(context, "WAIT FOR SUUPORT USB", Toast.LENGTH_LONG).show();
        } else if(connectedDevice.isHasMic()) {

        }
        if(connectionCallback != null) {
            connectionCallback.onDeviceConnected(connectedDevice);
        }
    }

    /**
     * The device is stored and announced before auto-selection, and auto-selection happens only
     * when nothing is selected and the device reports a microphone.
     */
    private void devicePlugged(AudioDevice device) {
        availableDevices.put(device.getDeviceId(), device);
        if(connectionCallback != null) {
            connectionCallback.onDevicePlugIn(device);
        }
        if(connectedDevice == null && device.isHasMic()) {
            selectDevice(device.getDeviceId());
            startAudio();
        }
    }

    /**
     * Removing an id that is not in the map is harmless, and onDevicePlugOut is still called for
     * it.
     */
    private void deviceUnplugged(int deviceId) {
        availableDevices.remove(deviceId);
        if(connectedDevice != null && connectedDevice.getDeviceId() == deviceId) {
            // stopAudio runs while connectedDevice still refers to the leaving device, and it
            // resets the progress bar to 0.
            stopAudio();
            connectedDevice = null;
            if(connectionCallback != null) {
                connectionCallback.onDeviceDisconnected(deviceId);
            }
        }
        if(connectionCallback != null) {
            connectionCallback.onDevicePlugOut(deviceId);
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the last headset state to
     * onReceive right away.
     */
    public void onResume() {
        registerConnectReceivers(true);
    }

    public void onPause() {
        registerConnectReceivers(false);
    }

    public void stopAudio() {

        if (progressBar != null) {
            progressBar.setProgress(0);
        }
    }


    public void startAudio() {
    }

    public void startOrStop() {

            startAudio();
    }

    public void setProcessState(boolean processing){
        this.processing = processing;
    }


    public boolean isProcessing(){
        return processing;
    }

    /**
     * Rebuilds the list of available input devices from the connected USB devices and the wired headset.
     * @see #registerConnectReceivers
     * @see #onResume()
     */
    public void updateConnections() {
        // Clearing first drops devices that left while the receiver was unregistered.
        // connectedDevice is not cleared, and each device found is re-added through devicePlugged,
        // so listeners get onDevicePlugIn again for devices they already know.
        availableDevices.clear();
        // enumerate usb adapters
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if(usbManager != null) {
            Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
            for (UsbDevice entry : deviceList.values()) {
                if (entry != null) {
                    // A device without permission is only asked for it here and joins the list
                    // when the permission broadcast arrives, which needs the receiver registered.
                    if (usbManager.hasPermission(entry)) {
                        devicePlugged(AudioDevice.createUSB(entry.getDeviceId(), entry.getDeviceName()));
                    } else {
                        usbManager.requestPermission(entry, permissionUsbIntent);
                    }
                }
            }
        }

        // enumerate headset

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager != null) {
            if(audioManager.isWiredHeadsetOn()) {
                // The last headset broadcast, kept by the system, tells whether it has a microphone.
                Intent headset = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
                // Without a sticky headset broadcast, the microphone value falls back to 0.
                devicePlugged(AudioDevice.createHeadset("Headset", headset != null ? headset.getIntExtra("microphone", 0) : 0));
            }
        }
    }

    public boolean isAudioPlaying() {
        return false;
    }
}
