/*
 * Animates the pedal scale of a PedalView across a scene change. The capture methods store each
 * PedalView's current scale under a private key, but createAnimator does not read those values.
 * Instead it runs a fixed linear ramp from 0.25 to 1 over 2000 ms on the end view: it resizes the
 * image to the mask dimension at start, then on every frame sets the scale and rescales the
 * elements. Views that are not PedalViews, or that lack start or end values, get no animator.
 */
package com.raldara.tonebridge.animation.transitions;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Log;
import android.util.Property;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.raldara.tonebridge.R;
import com.raldara.tonebridgekit.view.PedalView;

public class CustomTransition extends Transition {

    private static final String PROP_PEDAL_SCALE = "pedalScale";

    /**
     * A Float property over getPedalScale and setPedalScale whose setter also calls
     * scaleElementsAndParams(true), so any animator driving it keeps the view's elements in step
     * with the scale.
     */
    private static final Property<PedalView, Float> PEDAL_SCALE_PROPERTY =
            new Property<PedalView, Float>(Float.class, "textSize") {
                @Override
                public Float get(PedalView v) {
                    return v.getPedalScale();
                }

                @Override
                public void set(PedalView v, Float value) {
                    v.setPedalScale(value);
                    Log.d("set", value +"");
                    v.scaleElementsAndParams(true);
                }
            };

    /**
     * The transition framework calls this for each view in the outgoing scene; only PedalViews get
     * a value, so other views carry nothing under this key.
     */
    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        Log.d("customTransition", "captureStartValues " + transitionValues.view.getClass());
        if (transitionValues.view instanceof PedalView) {
            PedalView pedalView = (PedalView) transitionValues.view;
            transitionValues.values.put(PROP_PEDAL_SCALE, pedalView.getPedalScale());
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        Log.d("customTransition", "captureEndValues " + transitionValues.view.getClass());
        if (transitionValues.view instanceof PedalView) {
            PedalView pedalView = (PedalView) transitionValues.view;
            transitionValues.values.put(PROP_PEDAL_SCALE, pedalView.getPedalScale());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        // Returning null tells the framework not to animate this view pair, so a PedalView that
        // only appears or only disappears is skipped. Only the start view's type is checked, so
        // the cast of the end view below relies on both sides being PedalViews.
        if (startValues == null || endValues == null || !(startValues.view instanceof  PedalView)) {
            return null;
        }

        // Logs whether start and end are the same view instance.
        Log.d("customTransition", "createAnimator " + (startValues.view == endValues.view) + "");

        final PedalView end = (PedalView) endValues.view;
        final PedalView start = (PedalView) startValues.view;

        // Linear over 2000 ms, so the value is 0.25 + 0.75 × fraction; for example, at 1000 ms the
        // fraction is 0.5 and the value is 0.625.
        ValueAnimator animator = ValueAnimator.ofFloat(0.25f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2000);

        animator.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Runs once, when the animator starts and before any update frame, so the image
                // already has the mask size when scaling begins.
                end.setNewImageSize(end.getResources().getDimensionPixelSize(R.dimen.pedal_mask_size));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            Log.d("customTransition", value + "");

            // Only the end view is changed. On each frame the scale is set first, then the
            // elements and params are rescaled to it.
            end.setPedalScale(value);
            end.scaleElementsAndParams(true);

        });

        return animator;
    }
}
