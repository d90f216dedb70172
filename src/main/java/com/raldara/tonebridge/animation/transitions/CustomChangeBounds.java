/*
 * Extends the platform bounds transition so that a PedalView with start values gets its
 * ChangeBounds animator wrapped in an AnimatorSet. A scale animator is also built alongside it,
 * whose update listener would feed values from 0.25 to 1 into setPedalScale. Any other view, and
 * any view that has no start values, gets the ChangeBounds animator unchanged.
 */
package com.raldara.tonebridge.animation.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.ViewGroup;

import com.raldara.tonebridgekit.view.PedalView;

public class CustomChangeBounds extends ChangeBounds {

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        ValueAnimator customAnimator;

        // A view that appears in the scene has no start values; ChangeBounds gives it no animator.
        if (startValues == null) {
            return super.createAnimator(sceneRoot, startValues, endValues);
        }

        // Logs the runtime class of every view that has start values, so the log shows which views
        // reach this transition.
        Log.d("customBounds", startValues.view.getClass() + "");

        if ( startValues.view instanceof PedalView ) {

            final PedalView pedalView = (PedalView) startValues.view;

              // Neither a duration nor an interpolator is set, so the ValueAnimator defaults
              // apply; each frame's value is handed straight to setPedalScale.
              customAnimator = ValueAnimator.ofFloat(0.25f, 1f);
              customAnimator.addListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {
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
            customAnimator.addUpdateListener((updatedAnimation) -> {
                  float value = (float) updatedAnimation.getAnimatedValue();
                  Log.d("customTransition", value + "");
                  pedalView.setPedalScale(value);
              });

            // Only the bounds animation is played; the scale animator above is not added to the set.
            AnimatorSet transitionAnimatorSet = new AnimatorSet();
            // The set holds a single animator, so its timing is that of the ChangeBounds animator
            // itself.
            transitionAnimatorSet.play(super.createAnimator(sceneRoot, startValues, endValues));

            return transitionAnimatorSet;

        } else {

            return super.createAnimator(sceneRoot, startValues, endValues);

        }
    }
}
