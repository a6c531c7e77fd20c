package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.Random;

import mg.com.mlive.mliveapp.R;

/**
 * Burst of coins over the gift channel that shows the user's own big lucky win. The room passes
 * the channel's on-screen y (the value its gift channel listener stores) to setCount, and the
 * coins scatter upwards from that height over the channel's side of the screen, fading out.
 */
public class SbLayout extends FrameLayout {

    private static final int COINS = 12;

    private final Random random = new Random();
    private final int coinSize;

    public SbLayout(Context context) {
        this(context, null);
    }

    public SbLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SbLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        coinSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        setClickable(false);
    }

    /**
     * @param channelScreenY the gift channel's top, in screen coordinates
     */
    public void setCount(final int channelScreenY) {
        if (getWidth() == 0) {
            // Just inflated: wait for the first layout to know where this layout sits.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0) {
                        setCount(channelScreenY);
                    }
                }
            });
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        float startY = Math.max(0, Math.min(getHeight() - coinSize, channelScreenY - location[1]));
        int spread = Math.max(1, getWidth() / 2);
        for (int i = 0; i < COINS; i++) {
            burstCoin(random.nextInt(spread), startY);
        }
    }

    private void burstCoin(float x, float y) {
        final ImageView coin = new ImageView(getContext());
        coin.setImageResource(R.drawable.gold);
        addView(coin, new LayoutParams(coinSize, coinSize));
        coin.setX(x);
        coin.setY(y);

        float riseTo = y - coinSize * (2 + random.nextInt(5));
        float driftTo = x + (random.nextFloat() - 0.5f) * coinSize * 4;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(coin, View.Y, y, riseTo),
                ObjectAnimator.ofFloat(coin, View.X, x, driftTo),
                ObjectAnimator.ofFloat(coin, View.ROTATION, 0f, random.nextInt(720) - 360f),
                ObjectAnimator.ofFloat(coin, View.ALPHA, 1f, 0f));
        set.setDuration(1000 + random.nextInt(500));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(coin);
            }
        });
        set.start();
    }
}
