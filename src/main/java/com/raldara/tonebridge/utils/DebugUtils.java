/*
 * Logs each extra of an Intent at debug level as key, value and the value's class name, or logs
 * one line when the intent or its extras are null.
 */
package com.raldara.tonebridge.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DebugUtils {
    private static final String TAG = "DebugUtils";

    public static void printIntentExtras(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "Intent is null");
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            for (String key : extras.keySet())
            {
                Object value =  extras.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key,
                        value, value != null ? value.getClass().getName() : null));
            }
        } else {
            Log.d(TAG, "Extras is null");
        }
    }
}
