/*
 * Lays out a pedal with a right-hand panel and two jack images around it, and slides the jacks in
 * and out. It waits for the first global layout, since its own size is unknown before then. It
 * then takes its first child as the pedal, fixes its own height to fit the pedal into half its
 * width, and adds the panel and both jacks. The show and hide methods move the jacks by animating
 * their margins. Until that first layout, pedalView is null, and a request to show the right jack
 * is saved in a flag and replayed after the views are added.
 */
package com.raldara.tonebridge.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldara.tonebridge.R;

import java.util.ArrayList;

public class PedalWrapperView extends RelativeLayout {

    /**
     * Called once, right after the panel and jacks have been added, so callers can reach
     * getPedalRightView only from then on.
     */
    private OnViewsAddedListener onViewsAddedListener;

    /**
     * Both values are in milliseconds: the slide length, and the optional pause before it starts.
     */
    private static final int ANIMATION_DURATION = 400;
    private static final int ANIMATION_DELAY = 500;

    private com.raldara.tonebridgekit.view.PedalView pedalView;
    private PedalRightView pedalRightView;

    /**
     * Sibling views that take the height this view gives up. They must be registered before the
     * first layout pass, because recalculateHeight reads the list only then.
     */
    private ArrayList<View> viewsToFill = new ArrayList<>();

    private ImageView leftJack;
    private ImageView rightJack;

    /**
     * Set when showRightJack runs before the pedal is known. addJacksAndRightView clears it and
     * replays the call with animation and delay.
     */
    private boolean needToShowRightJackAfterLayout = false;

    public PedalWrapperView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        // The listener removes itself on its first call, so the child views are added only once; a
        // later layout pass would otherwise stack more jacks and panels.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                addJacksAndRightView();

                if (onViewsAddedListener != null) {
                    onViewsAddedListener.onViewsAdded();
                }
            }
        });
    }

    public void setOnViewsAddedListener(OnViewsAddedListener onViewsAddedListener) {
        this.onViewsAddedListener = onViewsAddedListener;
    }

    public void addViewToFill(View view) {
        viewsToFill.add(view);
    }

    private void addJacksAndRightView() {
        // The first child must be the pedal. With no children, the method logs and returns and
        // nothing is added, while onViewsAdded still fires.
        if ((pedalView = (com.raldara.tonebridgekit.view.PedalView) getChildAt(0)) == null) {
            Log.e("PedalView", "PedalWrapperView must have first child PedalView");
            return;
        }

        // Sizing runs first, and each add method then reads the pedal's scale, so they read it
        // after the fit call.
        recalculateHeight();
        // Each view is inserted at index 0, so they are drawn under the pedal. After the three
        // calls the child order is right jack, left jack, panel, pedal.
        addPedalRightView(pedalView);
        addLeftJack(pedalView);
        addRightJack(pedalView);

        // The flag is cleared before replaying, so the deferred show runs only once.
        if (needToShowRightJackAfterLayout) {
            needToShowRightJackAfterLayout = false;
            showRightJack(true, true);
        }
    }

    /**
     * Fits the pedal into half this view's width and its full height, then takes the returned
     * height with weight 0. Each registered sibling gets height 0 and weight 1, so the siblings
     * share the rest of the space. The parent and every sibling must use LinearLayout params, or
     * the casts throw.
     */
    private void recalculateHeight() {
        int newHeight = pedalView.fitPedalIntoWidthHeight(getWidth() / 2, getHeight());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = newHeight;
        layoutParams.weight = 0;
        setLayoutParams(layoutParams);

        for (View view : viewsToFill) {
            layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.weight = 1;
            view.setLayoutParams(layoutParams);
        }
    }

    private void addPedalRightView(com.raldara.tonebridgekit.view.PedalView pedalView) {
        float scale = pedalView.getPedalScale();

        pedalRightView = new PedalRightView(getContext(), null);
        pedalRightView.setScale(scale, pedalView.getId());

        addView(pedalRightView, 0);
    }

    /**
     * Jack size and margins are dimension resources scaled by the pedal's scale; for example a
     * 40px width at scale 0.5 gives 20px. The jack sits LEFT_OF the pedal, and its rightMargin,
     * the gap to the pedal, is the value showLeftJack animates.
     */
    private void addLeftJack(com.raldara.tonebridgekit.view.PedalView pedalView) {
        float scale = pedalView.getPedalScale();
        int width = (int) (getResources().getDimensionPixelSize(R.dimen.jack_width) * scale);
        int height = (int) (getResources().getDimensionPixelSize(R.dimen.jack_height) * scale);

        leftJack = new ImageView(getContext());
        leftJack.setImageResource(R.drawable.jack_long_left);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.jack_right_margin_top) * scale);
        relativeLayoutParams.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.jack_right_margin_left) * scale);
        relativeLayoutParams.leftMargin = -width;
        relativeLayoutParams.addRule(LEFT_OF, pedalView.getId());
        leftJack.setLayoutParams(relativeLayoutParams);

        addView(leftJack, 0);
    }

    private void addRightJack(com.raldara.tonebridgekit.view.PedalView pedalView) {
        float scale = pedalView.getPedalScale();
        int width = (int) (getResources().getDimensionPixelSize(R.dimen.jack_width) * scale);
        int height = (int) (getResources().getDimensionPixelSize(R.dimen.jack_height) * scale);

        rightJack = new ImageView(getContext());
        rightJack.setImageResource(R.drawable.jack_long_right);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        relativeLayoutParams.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.jack_right_margin_top) * scale);
        relativeLayoutParams.leftMargin = (int) (getResources().getDimensionPixelSize(R.dimen.jack_right_margin_left) * scale);
        relativeLayoutParams.rightMargin = -width;
        relativeLayoutParams.addRule(RIGHT_OF, pedalView.getId());
        rightJack.setLayoutParams(relativeLayoutParams);
        // Starts hidden; only showRightJack makes it visible.
        rightJack.setVisibility(GONE);

        addView(rightJack, 0);
    }

    /**
     * Slides the right jack from the pedal's left edge out to its resting leftMargin.
     */
    public void showRightJack(boolean animate, boolean delayed) {
        if (pedalView == null) {
            needToShowRightJackAfterLayout = true;
            return;
        }

        // right minus width equals the pedal's left edge; for a pedal spanning 100 to 400, the
        // slide starts at 100. The resting margin is whatever leftMargin holds at call time.
        int startMargin = pedalView.getRight() - pedalView.getWidth();
        int restingMargin = ((MarginLayoutParams) rightJack.getLayoutParams()).leftMargin;

        // Without animation, the panel's plug-in elements are hidden and the jack shows at once at
        // its resting margin.
        if (!animate) {
            pedalRightView.hidePlugInElements();
            rightJack.setVisibility(GONE);

            LayoutParams layoutParams = (LayoutParams) rightJack.getLayoutParams();
            layoutParams.leftMargin = restingMargin;
            rightJack.setLayoutParams(layoutParams);

            rightJack.setVisibility(VISIBLE);
            return;
        }

        // Each frame writes the animated value into leftMargin and reapplies the params, which
        // triggers a new layout.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startMargin, restingMargin);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            LayoutParams layoutParams = (LayoutParams) rightJack.getLayoutParams();
            layoutParams.leftMargin = (int) animation.getAnimatedValue();
            rightJack.setLayoutParams(layoutParams);
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // These changes wait for the animation's start, so during the 500 ms delay the old
                // state stays on screen.
                pedalRightView.hidePlugInElements();
                rightJack.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
        valueAnimator.setStartDelay(delayed ? ANIMATION_DELAY : 0);
        valueAnimator.start();
    }

    /**
     * Does nothing before the first layout; unlike showRightJack, the call is not saved for later.
     */
    public void hideRightJack() {
        if (pedalView == null) {
            return;
        }

        // Slides the jack from its resting margin to the space right of the pedal: with this view
        // 1000 wide and the pedal's right edge at 600, it ends at 400.
        int endMargin = -(pedalView.getRight() - getWidth());
        final int restingMargin = ((MarginLayoutParams) rightJack.getLayoutParams()).leftMargin;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(restingMargin, endMargin);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            LayoutParams layoutParams = (LayoutParams) rightJack.getLayoutParams();
            layoutParams.leftMargin = (int) animation.getAnimatedValue();
            rightJack.setLayoutParams(layoutParams);
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rightJack.setVisibility(GONE);
                pedalRightView.showPlugInElements();

                MarginLayoutParams layoutParams = (MarginLayoutParams) rightJack.getLayoutParams();
                // Writes the resting value back into the params, so the next showRightJack reads
                // the original margin and not the slid-out one.
                layoutParams.leftMargin = restingMargin;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public PedalRightView getPedalRightView() {
        return pedalRightView;
    }

    /**
     * pedalView and leftJack are set only on the first layout, so this must run after it. The
     * rightMargin animates from the pedal's left edge down to its resting value.
     */
    public void showLeftJack(OnJackConnectListener onJackConnectListener, boolean animate, boolean delayed) {
        int startMargin = pedalView.getLeft();
        int restingMargin = ((MarginLayoutParams) leftJack.getLayoutParams()).rightMargin;

        if (!animate) {
            leftJack.setVisibility(VISIBLE);
            return;
        }

        // Hidden during any start delay, so the jack does not show at its resting spot before it
        // slides.
        leftJack.setVisibility(GONE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startMargin, restingMargin);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            LayoutParams layoutParams = (LayoutParams) leftJack.getLayoutParams();
            layoutParams.rightMargin = (int) animation.getAnimatedValue();
            leftJack.setLayoutParams(layoutParams);
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                leftJack.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Fires only when the animated path ends; the non-animated path never calls the
                // listener.
                if (onJackConnectListener != null) {
                    onJackConnectListener.onJackConnected();
                }
            }
        });
        valueAnimator.setStartDelay(delayed ? ANIMATION_DELAY : 0);
        valueAnimator.start();
    }

    public interface OnViewsAddedListener {
        void onViewsAdded();
    }

    public interface OnJackConnectListener {
        void onJackConnected();
    }
}
