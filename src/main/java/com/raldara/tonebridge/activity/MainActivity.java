/*
 * Runs the home screen: a bottom bar with four tabs that swap the matching fragment into one
 * container, a search menu entry and first-run dialogs. The four fragments are built once for each
 * activity instance, with managers taken from the application singleton, and they are reused each
 * time their tab is selected. Reselecting a tab scrolls its fragment back to the start. Each
 * creation also starts a data sync.
 */
package com.raldara.tonebridge.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.roughike.bottombar.BottomBar;
import com.raldara.tonebridge.R;
import com.raldara.tonebridge.ToneBridgeApplication;
import com.raldara.tonebridge.dialogs.LatencyTourDialog;
import com.raldara.tonebridge.dialogs.PrivacyPolicyDialog;
import com.raldara.tonebridge.fragments.home.CatalogFragment;
import com.raldara.tonebridge.fragments.home.FavoritesFragment;
import com.raldara.tonebridge.fragments.home.FeaturedFragment;
import com.raldara.tonebridge.fragments.home.IScrollableToStart;
import com.raldara.tonebridge.fragments.home.PedalboardsFragment;
import com.raldara.tonebridge.utils.AppUtils;

public class MainActivity extends AppCompatActivity {
  private BottomBar bottomBar;
  /**
   * Built during construction, before onCreate, so getInstance must already return the created
   * Application. The index order must match the tab ids in initBottomBar: 0 featured, 1 catalog, 2
   * favorites, 3 pedalboards.
   */
  private Fragment[] fragments = {
      FeaturedFragment.newInstance(R.id.fragment_container),
      CatalogFragment.newInstance(),
      FavoritesFragment.newInstance(ToneBridgeApplication.getInstance().getAccountManager(), ToneBridgeApplication.getInstance().getFavoritesManager()),
      PedalboardsFragment.newInstance(ToneBridgeApplication.getInstance().getAccountManager(), ToneBridgeApplication.getInstance().getPedalboardsManager())
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!AppUtils.isTablet(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    // Pops one back-stack entry if any exist, and deeper entries stay.
    if (getFragmentManager().getBackStackEntryCount() > 0) {
      getFragmentManager().popBackStack();
    }
    setContentView(R.layout.activity_home);
    showLatencyTourIfNeeded();
    showPrivacyPolicyIfNeeded();
    setSupportActionBar(null);
    bottomBar = findViewById(R.id.home_bottom_nav_bar);
    initBottomBar();
    setBottomBarHack();
    // Runs on every creation of this activity, including recreation after a configuration change.
    ToneBridgeApplication.getInstance().getDataSyncManager().doSync();
  }

  private void showLatencyTourIfNeeded() {
    if (LatencyTourDialog.canShow()) {
      new LatencyTourDialog(this).show();
    }
  }

  private void showPrivacyPolicyIfNeeded() {
    // Skipped whenever LatencyTourDialog.canShow() returns true, so the privacy dialog is not
    // opened alongside the latency tour.
    if (!LatencyTourDialog.canShow() && PrivacyPolicyDialog.canShow()) {
      new PrivacyPolicyDialog(this).show();
    }
  }

  private void initBottomBar() {
    // Each fragment is cast to IScrollableToStart, so all four must implement it; a tab id outside
    // the four does nothing.
    bottomBar.setOnTabReselectListener(tabId -> {
      if (tabId == R.id.tab_featured) {
        ((IScrollableToStart) fragments[0]).scrollContentToStart();
      } else if (tabId == R.id.tab_catalog) {
        ((IScrollableToStart) fragments[1]).scrollContentToStart();
      } else if (tabId == R.id.tab_favorites) {
        ((IScrollableToStart) fragments[2]).scrollContentToStart();
      } else if (tabId == R.id.tab_pedalboards) {
        ((IScrollableToStart) fragments[3]).scrollContentToStart();
      }
    });
    bottomBar.setOnTabSelectListener(tabId -> {
      // Pops the top back-stack entry, if there is one, before the tab's fragment replaces the
      // container's contents.
      if (getFragmentManager().getBackStackEntryCount() > 0) {
        getFragmentManager().popBackStack();
      }
      if (tabId == R.id.tab_featured) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[0]).commit();
      } else if (tabId == R.id.tab_catalog) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[1]).commit();
      } else if (tabId == R.id.tab_favorites) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[2]).commit();
      } else if (tabId == R.id.tab_pedalboards) {
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[3]).commit();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_home, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the search button is handled here, and every other item goes to the superclass.
    if (item.getItemId() == R.id.menu_search_btn) {
      startActivity(new Intent(this, SearchActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // Forces the first bottom bar tab to re-layout whenever the content container changes its layout
  private void setBottomBarHack() {
    findViewById(R.id.fragment_container).addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
          bottomBar.getTabAtPosition(0).requestLayout();
        }
    );
  }
}
