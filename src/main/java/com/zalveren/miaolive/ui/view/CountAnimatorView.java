/*
 * Counts down from FROM to 1 by chaining one AnimatorSet per number. Each set scales the text up
 * from 0.3 past full size and back while fading it out at the end. Its end listener lowers the
 * shared current counter and starts the next set. After the last number it clears the text and
 * calls the listener instead. start and detaching both cancel the running set, and a cancelled
 * set's listener does nothing, so an old chain never continues.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalveren.miaolive.callback.ActionCallback;

/**
 * Countdown shown before a host's room opens: the numbers 3, 2 and 1, each growing in and fading
 * out over one second. When the last one has gone the listener's onAction runs.
 */
public class CountAnimatorView extends AppCompatTextView {

    /**
     * Three numbers at one second each: 3 seconds from start to onAction.
     */
    private static final int FROM = 3;
    private static final long STEP_MS = 1000L;

    private ActionCallback listener;
    /**
     * The set now running, or null when idle, so cancel knows what to stop.
     */
    private AnimatorSet animator;
    private int current;

    public CountAnimatorView(Context context) {
        this(context, null);
    }

    public CountAnimatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountAnimatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
        setTypeface(Typeface.DEFAULT_BOLD);
        setShadowLayer(4f, 0f, 2f, 0x66000000);
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts again from 3, cancelling a count that is still running.
     */
    public void start() {
        // Cancelled first so the old chain's end cannot lower the new counter.
        cancel();
        current = FROM;
        showStep();
    }

    private void showStep() {
        setText(String.valueOf(current));
        animator = new AnimatorSet();
        // The three values are spread evenly over the second: scale reaches 1.2 at 500ms and
        // settles to 1 at 1000ms, while alpha stays at 1 until 500ms and then fades to 0.
        animator.playTogether(
                ObjectAnimator.ofFloat(this, "scaleX", 0.3f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.3f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "alpha", 1f, 1f, 0f));
        animator.setDuration(STEP_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animator.cancel also calls onAnimationEnd, so this flag stops the chain from
                // moving on.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // After 3 it shows 2 and then 1; after 1 the counter reaches 0 and the countdown
                // finishes.
                current--;
                if (current > 0) {
                    showStep();
                } else {
                    // Dropped so a later cancel does not touch a finished set.
                    animator = null;
                    setText(null);
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain and its listener once the view is detached.
        cancel();
    }
}
