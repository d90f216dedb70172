/*
 * Static, stateless helpers that read facts about the device and installed packages and start
 * other apps through intents. Package lookups turn NameNotFoundException into an empty string or
 * false. The intent launchers catch ActivityNotFoundException and fall back to a toast, a dialog
 * or nothing. The tab-opening path picks a package, checks it again, then either launches it or
 * offers its store page, logging an analytics event either way.
 */
package com.raldara.tonebridge.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridgekit.engine.AudioSettingsManager;

public class AppUtils {

    /**
     * Left-pads ANDROID_ID with zeros to at least 16 characters and leaves longer values as they
     * are; for example, a 13-character id gets three leading zeros.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        while(deviceId.length() < 16) {
            deviceId = "0" + deviceId;
        }
        return deviceId;
    }

    public static String getAppVersion(Context context) {

        // Stays empty when the package lookup fails, so callers get an empty string rather than an
        // exception.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    public static boolean isTablet(Context context) {
        // The answer is whatever the is_tablet bool resource resolves to for the current
        // configuration; isPhone is its negation.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static SharedPreferences getApplicationPreferences() {
        // Always goes through the application singleton, so every caller shares one private
        // preferences file named after the package, whatever context it holds.
        return ToneBridgeApplication.getInstance().getSharedPreferences(ToneBridgeApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent showIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits matches to activities that accept links from a browser; if none
            // matches, a short toast showing the URL appears instead.
            showIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(showIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context , "Failed to open url: " + url, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppInstalled(Context ctx, String appPackage) {
        try {
            PackageManager pm = ctx.getPackageManager();
            pm.getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showMarketPage(Context context, String appPackage) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackage));
        // NEW_TASK lets this start from a non-Activity context; if no store app handles the URI,
        // the exception is swallowed and nothing happens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    public static void showTBMarketPage(Context context) {
        showMarketPage(context, "com.raldara.tonebridge");
    }

    public static void openTabInApp(final Context context, final int tabId) {
        // The first package wins when installed; otherwise the second is passed on unchecked, and
        // the private overload checks installation before launching.
        if (isAppInstalled(context, "com.raldara.ugpro")) {
            openTabInApp(context, tabId, "com.raldara.ugpro");
        } else {
            openTabInApp(context, tabId, "com.raldara.tabs");
        }
    }

    private static void openTabInApp(final Context context, final int tabId, final String packageName) {
        if (isAppInstalled(context, packageName)) {
            try {
                // The intent is pinned to packageName and carries the tab id as its last path
                // segment, so tab 42 yields a URI ending in /tab/42.
                Intent showIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("ultimateguitartabs://tab/" + tabId));
                showIntent.setPackage(packageName);
                showIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(showIntent);
            } catch (ActivityNotFoundException e) {
                // The package is installed but no activity in it matched, so the user is offered
                // its store page instead.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.tabs_required_title)
                        .setMessage(R.string.we_couldnt_open)
                        .setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(R.string.open_play_store, (dialog, which) -> AppUtils.showMarketPage(context, packageName))
                        .create()
                        .show();
            }
            // Logged after the try block, so it also counts attempts that ended in the fallback
            // dialog.
            AnalyticsHelper.logSimple("OPEN_TAB");
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.tabs_update_title)
                    .setMessage(R.string.get_the_world_largest)
                    .setNegativeButton(R.string.later, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.get_the_app, (dialog, which) -> AppUtils.showMarketPage(context, packageName))
                    .create()
                    .show();
            AnalyticsHelper.logSimple("OPEN_TAB_GOOGLE_PLAY");
        }
    }

    public static void sendProblemEmail(Context context) {
        // A fresh AudioSettingsManager is built on each call to read the sample rate, original
        // buffer size and pro audio flag for the report.
        AudioSettingsManager audioSettingsManager = new AudioSettingsManager(context);
        // The leading blank lines leave room above the diagnostics.
        String body = "\n\n\n ---------------------------\n" +
                "Please, do not delete this information\n\n" +
                "Device: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n" +
                "Android version: " + android.os.Build.VERSION.SDK_INT + "\n" +
                "App version: " + getAppVersion(context) + "\n" +
                "Sample rate: " + audioSettingsManager.getSamplerate() + "\n" +
                "Buffer size: " + audioSettingsManager.getOriginalBuffersize() + "\n" +
                "Pro Audio: " + AudioSettingsManager.hasProAudio(context);
        // SENDTO with a mailto URI limits matches to apps that handle mailto, and the chooser lets
        // the user pick one with subject and body prefilled.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app-support.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Tonebridge Android problem report");
        i.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(i, "Send report"));
    }

}
