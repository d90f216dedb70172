/*
 * Shows the privacy policy page in a full-screen WebView until the user accepts it. Accepting
 * closes the dialog and records acceptance, so canShow turns false. Declining or pressing back
 * finishes the host activity instead.
 */
package com.raldara.tonebridge.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;

public class PrivacyPolicyDialog extends Dialog {

    private static final String PRIVACY_POLICY_SHOWN = "PrivacyPolicyDialog.PRIVACY_POLICY_SHOWN";

    private Activity activity;
    private WebView webView;

    /**
     * A missing key reads as false, so the dialog keeps showing until accept has been pressed
     * once.
     */
    public static boolean canShow() {
        SharedPreferences sp = AppUtils.getApplicationPreferences();
        return !sp.getBoolean(PRIVACY_POLICY_SHOWN, false);
    }

    public PrivacyPolicyDialog(Activity activity) {
        super(activity, R.style.AppTheme);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_privacy_policy);
        webView = findViewById(R.id.dialog_privacy_policy_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.vendor.example/about/privacy.htm");

        setClickListeners();
    }

    private void setClickListeners() {
        findViewById(R.id.dialog_privacy_policy_decline).setOnClickListener(v -> {
            activity.finish();
        });
        findViewById(R.id.dialog_privacy_policy_accept).setOnClickListener(v -> {
            // Calls Dialog's own back handling directly, because the override below finishes the
            // activity instead of closing the dialog.
            super.onBackPressed();
            AppUtils.getApplicationPreferences().edit().putBoolean(PRIVACY_POLICY_SHOWN, true).apply();
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining: the host activity ends and nothing is recorded.
        activity.finish();
    }
}
