/*
 * Shows one artist's catalog screen. newInstance stores the Artist; onCreateView inflates the
 * layout and, when an artist is present, sets up the toolbar first and then the presenter and
 * view. The toolbar becomes the host's support action bar with an up arrow, and selecting that
 * arrow either pops the fragment back stack or finishes the activity. The host must be an
 * AppCompatActivity for the casts in initToolbar to succeed.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.api.entities.Artist;
import com.raldara.tonebridge.presenter.CatalogDetailedPresenter;
import com.raldara.tonebridge.view.CatalogDetailedView;

/**
 * One artist's presets, paged by CatalogDetailedPresenter into a CatalogDetailedView.
 */
public class CatalogDetailedFragment extends Fragment {

    /**
     * Set only by newInstance and kept in a field rather than in the fragment arguments; the views
     * are built only while it is non-null.
     */
    private Artist artist;

    private View rootView;

    public static CatalogDetailedFragment newInstance(Artist artist) {
        CatalogDetailedFragment fragment = new CatalogDetailedFragment();
        fragment.artist = artist;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_catalog_detailed, container, false);

        // Without an artist, the bare layout is returned with no title, up arrow or presets.
        if (artist != null) {
            initToolbar();
            initCatalogView();
        }

        return rootView;
    }

    private void initToolbar() {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment, including for the up arrow.
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(artist.artistName);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initCatalogView() {
        CatalogDetailedView catalogDetailedView = rootView.findViewById(R.id.catalog_detailed_view);
        CatalogDetailedPresenter presenter = new CatalogDetailedPresenter(artist);
        // The view's scroll listener and adapter read the presenter, so it is attached first; the
        // presenter's attachView then loads page 1.
        catalogDetailedView.attachPresenter(presenter);
        presenter.attachView(catalogDetailedView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops any items already added by the activity or other fragments, so only the
        // up arrow remains on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With nothing on the back stack there is no earlier fragment to return to, so up
            // closes the activity; otherwise it returns to the previous fragment.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                getActivity().finish();
            } else {
                getFragmentManager().popBackStack();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
