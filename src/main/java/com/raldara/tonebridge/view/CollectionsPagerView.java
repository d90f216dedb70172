/*
 * Displays featured collections as a horizontal pager of artwork, with the centred page sized from
 * the screen height and neighbouring pages showing at the sides. setCollections copies the list
 * and installs an adapter; an empty list hides the whole view. A Handler advances one page every
 * DELAY_TIME ms once startAutoScrolling or a touch has posted the runnable, and stopAutoScrolling
 * cancels it. Taps on a page go to presenter.onCollectionClick.
 */
package com.raldara.tonebridge.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldara.tonebridge.R;
import com.raldara.tonebridge.api.entities.FeaturedCollection;
import com.raldara.tonebridge.architecture.BaseView;
import com.raldara.tonebridge.presenter.CollectionsPagerPresenter;
import com.raldara.tonebridge.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionsPagerView extends FrameLayout implements BaseView<CollectionsPagerPresenter> {
    private static final float IMAGE_TO_SCREEN_HEIGHT_COEF = 0.32f;
    private static final float IMAGE_RATIO = 1.6F;
    private static final int DELAY_TIME = 5000;

    private List<FeaturedCollection> collections;

    private ViewPager viewPager;
    private CollectionsPagerPresenter presenter;

    /**
     * Keeps three pages on each side of the current one built, so the visible neighbours are
     * ready.
     */
    private int offscreenPageLimit = 3;
    /**
     * Created on the constructing thread, so the runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Moves one page every 5 s, from the last page on to the first. Removing before posting keeps
     * at most one pending callback.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Without collections (the first list was empty) there is no page to move to.
            if (collections != null) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % collections.size(), true);
            }
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, DELAY_TIME);
        }
    };

    public CollectionsPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot false makes inflate return the ViewPager itself, which the cast needs;
        // addView below attaches it.
        viewPager = (ViewPager) LayoutInflater.from(context).inflate(R.layout.view_collections, this, false);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);

        int pageMargin = getResources().getDimensionPixelOffset(R.dimen.mg_padding_default);
        // With clip-to-padding off, pages draw into the side padding, which is how the neighbours
        // show.
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(pageMargin / 2);
        setViewPagerHeight();

        addView(viewPager);

        setViewPagerTouchListener();
    }

    private void setViewPagerHeight() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the sizing runs a single time; getWidth is only known after
                // the first layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = (int) (getResources().getDisplayMetrics().heightPixels * IMAGE_TO_SCREEN_HEIGHT_COEF);
                // A 2000 px tall screen gives a height of 640 and a page width of 1024; in a 1080
                // px wide view each side padding is 28.
                int padding = (int) ((getWidth() - (height * IMAGE_RATIO)) / 2);

                viewPager.setPadding(padding, 0, padding, 0);
                viewPager.getLayoutParams().height = height;
            }
        });
    }

    private void setViewPagerTouchListener() {
        viewPager.setOnTouchListener((v, event) -> {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, DELAY_TIME);

            // Returning false leaves the event to the ViewPager so swiping still works; the touch
            // only restarts the countdown.
            return false;
        });
    }

    public void stopAutoScrolling() {
        handler.removeCallbacks(autoScrollRunnable);
    }

    public void startAutoScrolling() {
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, DELAY_TIME);
    }

    public void setCollections(List<FeaturedCollection> collections) {
        // On an empty list, collections and any earlier adapter stay as they were.
        if (collections.size() == 0) {
            setVisibility(GONE);
            return;
        }
        // Copying keeps later changes to the caller's list away from the adapter.
        this.collections = new ArrayList<>();
        this.collections.addAll(collections);
        initAdapter();
    }

    private void initAdapter() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return collections.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // position stays below getCount, which equals collections.size(), so the modulo
                // leaves it unchanged.
                int localPosition = position % collections.size();
                FeaturedCollection collection = collections.get(localPosition);
                ImageView imageView = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_pager_collection, container, false);
                ImageLoaderUtils.loadImage(collection.collection.artwork, imageView, 0.7f);
                // PagerAdapter expects instantiateItem to add the page itself; the returned view
                // is the key isViewFromObject compares.
                container.addView(imageView);

                imageView.setOnClickListener(v -> presenter.onCollectionClick(imageView, collection));

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    @Override
    public void attachPresenter(CollectionsPagerPresenter presenter) {
        this.presenter = presenter;
    }
}
