/*
 * Shows the details of one preset. startActivity serializes the preset to JSON with Gson into an
 * Intent extra, and onCreate parses it back and hands it to PresetInfoView. A missing extra closes
 * the screen with a message. Phones are locked to portrait and tablets may rotate.
 */
package com.raldara.tonebridge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.utils.AppUtils;
import com.raldara.tonebridge.view.PresetInfoView;
import com.raldara.tonebridgekit.api.entities.Preset;

public class PresetInfoActivity extends AppCompatActivity
{
    private static final String EXTRA_PRESET = "PresetInfoActivity.EXTRA_PRESET";
    private Preset preset;

    public static void startActivity(Context context, Preset preset)
    {
        Intent intent = new Intent(context, PresetInfoActivity.class);
        // The preset crosses the Intent as a JSON string, so this screen works on a freshly parsed
        // object rather than the caller's instance.
        intent.putExtra(EXTRA_PRESET, new Gson().toJson(preset));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!AppUtils.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_preset_info);

        // Both a missing extras bundle and a missing string close the screen before any parsing is
        // attempted.
        if (getIntent().getExtras() == null || getIntent().getExtras().getString(EXTRA_PRESET) == null)
        {
            Toast.makeText(this, "Extras is null", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        // The same Gson mapping is used in both directions, so fields written by startActivity are
        // read back here.
        preset = new Gson().fromJson(getIntent().getExtras().getString(EXTRA_PRESET), Preset.class);
        ((PresetInfoView)findViewById(R.id.preset_info_view)).setPreset(preset);

        initToolbar();
    }

    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.preset_info);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow simply closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home )
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
