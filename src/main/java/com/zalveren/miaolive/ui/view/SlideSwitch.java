/*
 * Draws only the thumb: onDraw maps thumbPosition, which runs from 0 to 1, to the thumb's centre.
 * Each tap flips open and animates thumbPosition towards the new end over 150ms. The listener is
 * told at once, before the thumb has arrived.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * On/off switch: a round thumb that slides to the right end when switched on and back to the left
 * when switched off, over whatever background the owner sets. Each tap flips it and reports the
 * new state to the OnChangeListener.
 */
public class SlideSwitch extends View {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean open;
    /**
     * 0 with the thumb at the left end, 1 at the right end.
     */
    private float thumbPosition;
    private ValueAnimator animator;
    private OnChangeListener onChangeListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(2f, 0f, 1f, 0x33000000);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private void toggle() {
        open = !open;
        // A running slide is cancelled so that two animators never write thumbPosition at the same
        // time.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current thumbPosition lets a tap during a slide send the thumb back
        // from wherever it is.
        animator = ValueAnimator.ofFloat(thumbPosition, open ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (onChangeListener != null) {
            onChangeListener.onChange(this, open);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The thumb is inset by a tenth of the height on each side. For example, height 40 and
        // width 80 give inset 4, radius 16 and travel 40, so the centre moves from 20 to 60, plus
        // the left padding.
        float inset = height * 0.1f;
        float radius = height / 2f - inset;
        // Travel is floored at 0, so in a view narrower than its height the thumb stays at the
        // left end.
        float travel = Math.max(0f, width - 2 * (radius + inset));
        float cx = getPaddingLeft() + inset + radius + travel * thumbPosition;
        canvas.drawCircle(cx, getPaddingTop() + height / 2f, radius, thumbPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // end() jumps the thumb to the final end of the slide instead of leaving it part way.
            animator.end();
        }
    }

    public interface OnChangeListener {
        void onChange(SlideSwitch view, boolean open);
    }
}
