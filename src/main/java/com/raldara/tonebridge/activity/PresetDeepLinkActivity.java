/*
 * Opens a preset from a link, after first showing the latency tour dialog if it can be shown. It
 * reads the last path segment of the intent's data URI as a positive integer id and fetches that
 * preset asynchronously through the API service. A loaded preset is handed to PresetPlayActivity.
 * Every branch ends by closing this screen.
 */
package com.raldara.tonebridge.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.dialogs.LatencyTourDialog;
import com.raldara.tonebridgekit.api.entities.Preset;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresetDeepLinkActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preset_deep_link);

        showLatencyTourIfNeeded();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Turns off the transition animation whenever this screen is left.
        overridePendingTransition(0, 0);
    }

    private void showLatencyTourIfNeeded()
    {
        if (LatencyTourDialog.canShow())
        {
            LatencyTourDialog latencyTourDialog = new LatencyTourDialog(this);
            // The link check waits for the tour to be dismissed, so the fetch never starts while
            // the dialog is showing.
            latencyTourDialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                checkDeepLink();
            });
            latencyTourDialog.show();
        }
        else
            checkDeepLink();
    }

    private void checkDeepLink()
    {
        Uri data = getIntent().getData();
        if (data == null)
        {
            Toast.makeText(this, "Not deep link", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        int tabPresetId;
        try
        {
            // For a path ending in /123 this yields 123. A null last segment also throws
            // NumberFormatException, so it falls into the catch.
            tabPresetId = Integer.parseInt(data.getLastPathSegment());
        }
        catch (NumberFormatException e)
        {
            // a missing or non-numeric id is treated as invalid
            tabPresetId = 0;
        }

        // A zero or negative id closes quietly, unlike a missing URI, which shows a message.
        if (tabPresetId <= 0)
            finish();
        else
        {
            // The request is queued asynchronously. The callbacks below decide whether the player
            // opens.
            ToneBridgeApplication
                    .getInstance()
                    .ugApiService
                    .getPreset(tabPresetId)
                    .enqueue(new Callback<Preset>()
            {
                @Override
                public void onResponse(@NonNull Call<Preset> call, @NonNull Response<Preset> response)
                {
                    Preset preset = response.body();

                    // The player opens only for a non-null response body. An error status, such as
                    // an unknown id, has none and closes with a message.
                    if (preset != null)
                    {
                        overridePendingTransition(0, 0);
                        // The body was checked just above, so the player always receives a
                        // non-null preset.
                        PresetPlayActivity.startActivity(PresetDeepLinkActivity.this, response.body(), true);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(PresetDeepLinkActivity.this, "Error loading preset", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Preset> call, @NonNull Throwable t)
                {
                    // Covers network errors and bodies that could not be converted, not error
                    // statuses, which arrive in onResponse.
                    Toast.makeText(PresetDeepLinkActivity.this, "Error loading preset", Toast.LENGTH_SHORT).show();
                    PresetDeepLinkActivity.this.finish();
                }
            });
        }
    }
}
