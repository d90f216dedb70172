package com.uservoice.uservoicesdk;

import android.content.Context;

/**
 * Stand-in for the UserVoice SDK's entry point: init keeps the config and the context.
 */
public final class UserVoice {
    private static Config config;
    private static Context context;

    private UserVoice() {
    }

    public static synchronized void init(Config config, Context context) {
        UserVoice.config = config;
        UserVoice.context = context;
    }
}
