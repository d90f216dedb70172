/*
 * Shows the details of one artist. startActivity turns the Artist into JSON with Gson, passes it
 * as a string extra and logs an analytics event. onCreate parses the JSON back and puts a
 * CatalogDetailedFragment for that artist into the container.
 */
package com.raldara.tonebridge.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.fragments.home.CatalogDetailedFragment;
import com.raldara.tonebridge.utils.AppUtils;

public class CatalogDetailedActivity extends AppCompatActivity {
  private static final String EXTRA_ARTIST = "PresetInfoActivity.EXTRA_ARTIST";

  public static void startActivity(Context context, Artist artist) {
    Intent intent = new Intent(context, CatalogDetailedActivity.class);
    intent.putExtra(EXTRA_ARTIST, new Gson().toJson(artist));
    context.startActivity(intent);
    AnalyticsHelper.logSimple("OPEN_ARTIST");
  }

  private Artist artist;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones are locked to portrait, while tablets may rotate.
    if (!AppUtils.isTablet(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.activity_catalog_detailed);

    // Without the JSON extra there is no artist to show, so the activity closes right away with
    // only the empty layout set.
    if (getIntent().getExtras() == null || getIntent().getExtras().getString(EXTRA_ARTIST) == null) {
      finish();
    } else {
      String artistStr = getIntent().getExtras().getString(EXTRA_ARTIST);
      artist = new Gson().fromJson(artistStr, Artist.class);
      getFragmentManager().beginTransaction().replace(R.id.fragment_container, CatalogDetailedFragment.newInstance(artist)).commit();
    }
  }
}
