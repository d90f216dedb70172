/*
 * Feeds the real featured collections from the shared CollectionsModel into a pager view. When a
 * collection is tapped, it opens that collection's detail fragment with a shared-image transition.
 * The pager's auto-scrolling follows the presenter's resume and pause callbacks.
 */
package com.raldara.tonebridge.presenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.transition.TransitionInflater;
import android.widget.ImageView;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.analytics.AnalyticsHelper;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.architecture.BasePresenter;
import com.raldara.tonebridge.fragments.home.CollectionDetailedFragment;
import com.raldara.tonebridge.model.CollectionsModel;
import com.raldara.tonebridge.view.CollectionsPagerView;

import java.util.List;

public class CollectionsPagerPresenter extends BasePresenter<CollectionsPagerView> {

  private CollectionsModel model;

  private FragmentManager fragmentManager;
  private Context context;
  private Fragment fragment;
  private int fragmentContainerId;

  public CollectionsPagerPresenter(Context context, CollectionsModel model, int fragmentContainerId, Fragment fragment) {
    this.model = model;
    this.context = context;
    this.fragmentContainerId = fragmentContainerId;
    // The fragment manager is taken from the hosting fragment once, at construction, and is reused
    // for every later click.
    this.fragmentManager = fragment.getFragmentManager();
    this.fragment = fragment;
  }

  @Override
  public void attachView(CollectionsPagerView view) {
    super.attachView(view);

    // Served from the model's cache if an earlier fetch succeeded. Errors are ignored, which
    // leaves the pager without collections.
    model.getRealCollections(context, new CollectionsModel.CollectionsCallback() {
      @Override
      public void onCollectionsReceived(List<FeaturedCollection> featuredCollections) {
        view.setCollections(featuredCollections);
      }

      @Override
      public void onError(int messageResourceId) {

      }
    });
  }

  public void onCollectionClick(ImageView collectionImageView, FeaturedCollection featuredCollection) {
    CollectionDetailedFragment collectionDetailedFragment = CollectionDetailedFragment.newInstance(featuredCollection);

    AnalyticsHelper.logOpenCollection(featuredCollection.collection);

    // The transition name must be set before the transaction is built, because addSharedElement
    // reads it from the image view.
    initTransition(collectionImageView, featuredCollection, collectionDetailedFragment);

    // Replacing the container and adding the change to the back stack lets back navigation return
    // to this fragment, which then runs the shared return transition set on it.
    fragmentManager.beginTransaction()
            .addSharedElement(collectionImageView, collectionImageView.getTransitionName())
            .addToBackStack(null)
            .replace(fragmentContainerId, collectionDetailedFragment)
            .commit();
  }

  private void initTransition(ImageView collectionImageView, FeaturedCollection featuredCollection, CollectionDetailedFragment collectionDetailedFragment) {
    // Set shared element transitions
    fragment.setSharedElementReturnTransition(TransitionInflater.from(fragment.getActivity()).inflateTransition(R.transition.change_image_transition));
    collectionDetailedFragment.setSharedElementEnterTransition(TransitionInflater.from(fragment.getActivity()).inflateTransition(R.transition.change_image_transition));

    // Appending the collection id makes the name unique per collection, so only the tapped image
    // is paired with the detail screen.
    collectionImageView.setTransitionName(fragment.getString(R.string.transition_collection_image) + featuredCollection.collection.id);
  }

  @Override
  public void onResume() {
    // Paired with onPause, so the pager scrolls only while the screen is resumed.
    getView().startAutoScrolling();
  }

  @Override
  public void onPause() {
    getView().stopAutoScrolling();
  }
}
