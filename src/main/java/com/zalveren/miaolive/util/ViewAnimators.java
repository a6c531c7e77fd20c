/*
 * Builds animations for icons and list items: a rotation wobble that repeats without end, a scale
 * pulse that restarts itself after each run until cancelled, and a staggered fade-and-slide
 * entrance. Callers start the returned animations themselves and must cancel the two looping ones
 * to stop them.
 */
package com.zalveren.miaolive.util;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ViewAnimators {


    public static ObjectAnimator shake(ImageView imageView) {
        // Over the 2500 ms cycle the view holds at 0° until 0.3 (750 ms), turns to 30° at 0.4,
        // back to 0 at 0.5, to -30° at 0.6, and rests at 0 from 0.7 (1750 ms) to the end.
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(0.1f, 0),
                Keyframe.ofFloat(0.2f, 0),
                Keyframe.ofFloat(0.3f, 0),
                Keyframe.ofFloat(0.4f, 30f),
                Keyframe.ofFloat(0.5f, 0),
                Keyframe.ofFloat(0.6f, -30f),
                Keyframe.ofFloat(0.7f, 0f),
                Keyframe.ofFloat(0.8f, 0f),
                Keyframe.ofFloat(0.9f, 0),
                Keyframe.ofFloat(1.0f, 0));

        ObjectAnimator rotateAnim = ObjectAnimator.ofPropertyValuesHolder(imageView, rotation);
        rotateAnim.setDuration(2500);
        // INFINITE repeats never end on their own; only a cancel stops them.
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
        // Applied to the whole cycle's fraction, so the easing spans all keyframes rather than
        // each swing.
        rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return rotateAnim;
    }


    public static ObjectAnimator pulse(ImageView imageView, boolean isStart) {

        // isStart picks the phase: true runs 1 → 0.6 → 0.2 → 0.6 → 1, false runs 0.2 → 0.6 → 1 →
        // 0.6 → 0.2, with X and Y equal so the view scales evenly.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, isStart ? 1f : 0.2f),
                Keyframe.ofFloat(0.2f, 0.6f),
                Keyframe.ofFloat(0.4f, isStart ? 0.2f : 1f),
                Keyframe.ofFloat(0.7f, 0.6f),
                Keyframe.ofFloat(1.0f, isStart ? 1f : 0.2f));

        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, isStart ? 1f : 0.2f),
                Keyframe.ofFloat(0.2f, 0.6f),
                Keyframe.ofFloat(0.4f, isStart ? 0.2f : 1f),
                Keyframe.ofFloat(0.7f, 0.6f),
                Keyframe.ofFloat(1.0f, isStart ? 1f : 0.2f));

        ObjectAnimator pulseAnim = ObjectAnimator.ofPropertyValuesHolder(imageView, scaleX, scaleY);
        pulseAnim.setDuration(1000);
        // The delay applies again on every restart, so each pulse is 1000 ms at rest plus 1000 ms
        // of motion.
        pulseAnim.setStartDelay(1000);
        pulseAnim.setInterpolator(new AccelerateInterpolator());
        pulseAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from onAnimationEnd is what makes the pulse loop, since no repeat
                // count is set.
                animation.start();

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also calls onAnimationEnd afterwards; removing this listener first
                // keeps that call from restarting the pulse.
                animation.removeListener(this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return pulseAnim;
    }


    public static AnimationSet slideIn(int index) {
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);


        // The item starts five of its own widths to the left and slides into place; the vertical
        // offset stays 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -5.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(500);

        // A tension of 2 carries the slide past its place before settling; the set was built with
        // shareInterpolator true, so both children use it.
        Interpolator interpolator = new OvershootInterpolator(2f);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(interpolator);
        // Items are staggered by 100 ms each, so index 3 starts 300 ms after index 0.
        animationSet.setStartOffset(index * 100);
        // The final opaque, in-place state is kept after the set ends.
        animationSet.setFillAfter(true);

        return animationSet;

    }
}
