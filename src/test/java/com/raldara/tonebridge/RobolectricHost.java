package com.raldara.tonebridge;

import android.provider.Settings;

import com.raldara.tonebridge.server.ApiServer;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before ToneBridgeApplication is created, for the tests and the start command
 * alike: the server stand-in (stubs/server) is started once on a loopback port and the app's
 * base URL setting points at it; and the device gets what every device has and Robolectric's
 * lacks, an Android ID (AppUtils.getDeviceId).
 */
public class RobolectricHost implements TestEnvironmentLifecyclePlugin {

    public static final String BASE_URL = "tonebridge.api.base_url";

    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(BASE_URL, server.url());
        }
        return server;
    }

    @Override
    public void onSetupApplicationState() {
        server();
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "7b21d4685f3a9c0e");
    }
}
