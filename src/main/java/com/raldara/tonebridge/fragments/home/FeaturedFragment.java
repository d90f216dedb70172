/*
 * Loads the featured collections through the shared CollectionsModel and, once they arrive, links
 * three presenter and view pairs: the collections pager, top of the week, and fresh tones. A
 * progress bar shows while loading, and on failure an ErrorView appears whose retry runs the load
 * again. The created view is cached, so the load runs once per fragment instance rather than on
 * each view creation. Only the pager presenter is kept as a field, so it can receive onResume and
 * onPause.
 */
package com.raldara.tonebridge.fragments.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.model.CollectionsModel;
import com.raldara.tonebridge.presenter.CollectionsPagerPresenter;
import com.raldara.tonebridge.presenter.FreshTonesCollectionPresenter;
import com.raldara.tonebridge.presenter.TopOfTheWeekCollectionPresenter;
import com.raldara.tonebridge.view.CollectionsPagerView;
import com.raldara.tonebridge.view.ErrorView;
import com.raldara.tonebridge.view.FreshTonesCollectionView;
import com.raldara.tonebridge.view.TopOfTheWeekCollectionView;

import java.util.List;

public class FeaturedFragment extends Fragment implements ErrorView.ErrorViewListener, IScrollableToStart {

    private View rootView;
    private ErrorView errorView;
    private ScrollView mainContainer;
    private View progressBar;
    /**
     * Container id passed to every presenter; it is set only by newInstance.
     */
    private int fragmentContainerId;
    /**
     * Null until the collections have loaded, which is why the lifecycle forwards check it first.
     */
    private CollectionsPagerPresenter pagerPresenter;

    public static FeaturedFragment newInstance(int fragmentContainerId) {
        FeaturedFragment fragment = new FeaturedFragment();
        fragment.fragmentContainerId = fragmentContainerId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later view creations the cached tree is returned without fetching again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_featured, container, false);
            progressBar = rootView.findViewById(R.id.progress_bar);
            mainContainer = rootView.findViewById(R.id.main_container);
            errorView = rootView.findViewById(R.id.error_view);
            errorView.setListener(this);

            initToolbar();
            getCollections();
        }

        return rootView;
    }

    @Override
    public void scrollContentToStart() {
        mainContainer.scrollTo(0, 0);
    }

    private void initToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.featured);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    private void getCollections() {
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // INVISIBLE keeps the container's layout space while it is hidden.
        mainContainer.setVisibility(View.INVISIBLE);

        // The received list is not used here; the presenters are given the model itself.
        CollectionsModel.getInstance().getRealCollections(getActivity(), new CollectionsModel.CollectionsCallback() {
            @Override
            public void onCollectionsReceived(List<FeaturedCollection> collections) {
                // The callback can arrive after the fragment has left its activity; in that case
                // the views are left alone.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);

                initPresenters();
            }

            @Override
            public void onError(int code) {
                // The main container stays invisible; onRetryPressed hides the error and loads
                // again.
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initPresenters() {
        CollectionsModel model = CollectionsModel.getInstance();

        CollectionsPagerView collectionsPagerView = rootView.findViewById(R.id.collections_pager_view);
        TopOfTheWeekCollectionView topOfTheWeekCollectionView = rootView.findViewById(R.id.top_of_the_week_collection_view);
        FreshTonesCollectionView freshAndPopularCollectionView = rootView.findViewById(R.id.popular_fresh_tones_collection_view);

        pagerPresenter = new CollectionsPagerPresenter(getActivity(), model, fragmentContainerId, this);

        // Each pair is linked both ways: the presenter gets its view and the view gets its
        // presenter.
        pagerPresenter.attachView(collectionsPagerView);
        collectionsPagerView.attachPresenter(pagerPresenter);

        // The two collection presenters also receive the fragment manager, whereas the pager
        // presenter receives this fragment as its last argument.
        TopOfTheWeekCollectionPresenter topOfTheWeekCollectionPresenter = new TopOfTheWeekCollectionPresenter(getActivity(), model, fragmentContainerId, getFragmentManager());
        topOfTheWeekCollectionPresenter.attachView(topOfTheWeekCollectionView);
        topOfTheWeekCollectionView.attachPresenter(topOfTheWeekCollectionPresenter);

        FreshTonesCollectionPresenter freshTonesPresenter = new FreshTonesCollectionPresenter(getActivity(), model, fragmentContainerId, getFragmentManager());
        freshTonesPresenter.attachView(freshAndPopularCollectionView);
        freshAndPopularCollectionView.attachPresenter(freshTonesPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerPresenter != null) {
            pagerPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerPresenter != null) {
            pagerPresenter.onPause();
        }
    }

    @Override
    public void onRetryPressed() {
        getCollections();
    }
}
