package com.raldara.tonebridge.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.utils.RateHelper;

/**
 * The rate-us prompt opened by RateHelper. Rating opens the store page and stops the prompt for
 * good; later only closes it.
 */
public class RateUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        findViewById(R.id.rate_us_rate_btn).setOnClickListener(v -> {
            AppUtils.showTBMarketPage(this);
            RateHelper.setGpWasOpened();
            finish();
        });
        findViewById(R.id.rate_us_later_btn).setOnClickListener(v -> finish());
    }
}
