package com.raldara.tonebridge;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in for what a device has and Robolectric's doesn't: an Android ID, which every device
 * sets and AppUtils.getDeviceId reads while ToneBridgeApplication starts. Set before the app is
 * created, for the tests and the start command alike.
 */
public class DeviceSettings implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "7b21d4685f3a9c0e");
    }
}
