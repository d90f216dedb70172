/*
 * Decides whether to open RateUsActivity, using three values in application preferences: a flag
 * that turns the prompt off for good, the time it was last shown, and a counter raised on each
 * eligible call. Callers call tryShowRateUsDialog at each counted event and setGpWasOpened to stop
 * it permanently.
 */
package com.raldara.tonebridge.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.raldara.tonebridge.activity.RateUsActivity;

public class RateHelper {
    public static final String PREF_PRESETS_LAST_TIME_SHOWN = "RateHelper.PREF_PRESETS_LAST_TIME_SHOWN";
    public static final String PREF_PRESETS_OPENED_PER_CURRENT_SESSION = "RateHelper.PREF_PRESETS_OPENED_PER_CURRENT_SESSION";
    public static final String PREF_PRESETS_WAS_GP_OPENED = "RateHelper.PREF_PRESETS_WAS_GP_OPENED";
    public static final int PRESETS_TO_OPEN_RATE = 8;

    public static boolean tryShowRateUsDialog(Context context) {
        boolean isGpOpened = AppUtils.getApplicationPreferences().getBoolean(PREF_PRESETS_WAS_GP_OPENED, false);
        if (isGpOpened)
            return false;
        // Defaults to 0, so the two-day pause never blocks the first prompt; calls inside the
        // pause return before the counter moves.
        long lastTimeShown = AppUtils.getApplicationPreferences().getLong(PREF_PRESETS_LAST_TIME_SHOWN, 0);
        // if was shown less than 2 days
        if (System.currentTimeMillis() < lastTimeShown + AlarmManager.INTERVAL_DAY * 2)
            return false;
        int presetsPerSession = AppUtils.getApplicationPreferences().getInt(PREF_PRESETS_OPENED_PER_CURRENT_SESSION, 0);
        // From 0, calls one to eight only raise the counter to 8; the ninth eligible call resets
        // it, stores the time and opens the screen.
        if (presetsPerSession >= PRESETS_TO_OPEN_RATE) {
            AppUtils.getApplicationPreferences().edit().putInt(PREF_PRESETS_OPENED_PER_CURRENT_SESSION, 0).apply();
            AppUtils.getApplicationPreferences().edit().putLong(PREF_PRESETS_LAST_TIME_SHOWN, System.currentTimeMillis()).apply();
        } else {
            AppUtils.getApplicationPreferences().edit().putInt(PREF_PRESETS_OPENED_PER_CURRENT_SESSION, presetsPerSession + 1).apply();
            return false;
        }
        context.startActivity(new Intent(context, RateUsActivity.class));
        return true;
    }

    public static void setGpWasOpened() {
        AppUtils.getApplicationPreferences().edit().putBoolean(PREF_PRESETS_WAS_GP_OPENED, true).apply();
    }
}
