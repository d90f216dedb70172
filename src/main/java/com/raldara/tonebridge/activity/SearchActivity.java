package com.raldara.tonebridge.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.presenter.SearchPresetsPresenter;
import com.raldara.tonebridge.view.SearchPresetsView;

/**
 * Preset search: the toolbar's SearchView submits queries to SearchPresetsPresenter, whose results
 * (or the history, before a search) show in SearchPresetsView.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initToolbar();

        SearchPresetsView searchPresetsView = findViewById(R.id.search_presets_view);
        SearchPresetsPresenter presenter = new SearchPresetsPresenter((SearchView) findViewById(R.id.search_view));
        presenter.attachView(searchPresetsView);
        searchPresetsView.attachPresenter(presenter);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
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
