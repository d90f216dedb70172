package com.raldara.tonebridge.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;

/**
 * The app's version, FAQ and feedback (FaqFeedbackView in the layout) and the privacy policy link.
 */
public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        initToolbar();

        TextView versionTv = findViewById(R.id.about_version_tv);
        versionTv.setText(getString(R.string.about_version, AppUtils.getAppVersion(this)));
        findViewById(R.id.about_privacy_policy).setOnClickListener(v -> AppUtils.openUrl(this, "https://www.vendor.example/about/privacy.htm"));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
