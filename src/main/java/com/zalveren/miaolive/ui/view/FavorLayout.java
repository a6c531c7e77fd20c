package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mg.com.mlive.mliveapp.R;

/**
 * The room's likes: every addFavor sends one heart from the bottom centre up to the top along a
 * random Bezier curve, fading out as it rises.
 */
public class FavorLayout extends FrameLayout {

    private static final int[] HEARTS = {R.drawable.heart1, R.drawable.heart2, R.drawable.heart3,
            R.drawable.heart4, R.drawable.heart5};

    private final Random random = new Random();
    private final List<Animator> running = new ArrayList<>();
    private final int heartSize;

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        heartSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics()));
    }

    public void addFavor() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
        addView(heart, new LayoutParams(heartSize, heartSize));

        PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
        PointF end = new PointF(random.nextInt(Math.max(1, width - heartSize)), 0);
        PointF control1 = new PointF(random.nextInt(Math.max(1, width)), height * 0.6f + random.nextInt(Math.max(1, height / 5)));
        PointF control2 = new PointF(random.nextInt(Math.max(1, width)), random.nextInt(Math.max(1, height / 2)));
        heart.setX(start.x);
        heart.setY(start.y);

        AnimatorSet pop = new AnimatorSet();
        pop.playTogether(ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.2f, 1f),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 0.2f, 1f));
        pop.setDuration(300);
        pop.setInterpolator(new LinearInterpolator());

        ValueAnimator rise = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        rise.setDuration(3000);
        rise.setInterpolator(new AccelerateDecelerateInterpolator());
        rise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                heart.setAlpha(1f - animation.getAnimatedFraction());
            }
        });

        final AnimatorSet all = new AnimatorSet();
        all.playSequentially(pop, rise);
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(all);
                removeView(heart);
            }
        });
        running.add(all);
        all.start();
    }

    /**
     * Stops every heart in flight and removes it.
     */
    public void release() {
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        removeAllViews();
    }
}
