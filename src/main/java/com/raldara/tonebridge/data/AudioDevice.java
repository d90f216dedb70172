/*
 * Holds one audio device choice, built through two factory methods. A USB device keeps the id and
 * name it is given. A headset always gets the fixed id DEVICE_ID_HEADSET and a mic flag derived
 * from an int. After creation, only the active flag changes, through setActive.
 */
package com.raldara.tonebridge.data;

import android.util.Log;

public class AudioDevice {

    /**
     * Every headset instance shares this id, so the id alone cannot tell two headsets apart; USB
     * ids come from the caller.
     */
    public static final int DEVICE_ID_HEADSET = 777;

    private int deviceId;
    private String name;
    private boolean isUSB;
    /**
     * Starts false for both kinds of device, and only setActive changes it.
     */
    private boolean isActive;
    private boolean hasMic;

    public static AudioDevice createUSB(int deviceId, String name) {
        AudioDevice audioDevice = new AudioDevice();
        audioDevice.deviceId = deviceId;
        audioDevice.name = name;
        audioDevice.isUSB = true;
        return audioDevice;
    }

    /**
     * hasMic is true only when microphone is exactly 1. USB devices always keep hasMic false.
     */
    public static AudioDevice createHeadset(String name, int microphone) {
        AudioDevice audioDevice = new AudioDevice();
        audioDevice.deviceId = DEVICE_ID_HEADSET;
        audioDevice.name = name;
        audioDevice.isUSB = false;
        audioDevice.hasMic = microphone == 1;
        // Only headsets are logged when created; createUSB does not log.
        Log.d("AudioDevice", audioDevice.toString());
        return audioDevice;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public boolean isUSB() {
        return isUSB;
    }

    public boolean isHasMic() {
        return hasMic;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public String toString() {
        return "AudioDevice{" +
                "deviceId=" + deviceId +
                ", name='" + name + '\'' +
                ", isUSB=" + isUSB +
                ", isActive=" + isActive +
                ", hasMic=" + hasMic +
                '}';
    }
}
