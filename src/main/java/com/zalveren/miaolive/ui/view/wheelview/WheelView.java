/*
 * Draws a vertical strip of adapter items around a fractional position, currentItem plus
 * rollOffset, clipped to the padded area. setCurrentItem jumps straight to an item. scrollToDigit
 * works out a signed step count, and roll animates rollOffset from 0 to it, then folds the result
 * into currentItem and resets the offset. Set the adapter first: the text size comes from it, and
 * normalize wraps or clamps any index.
 */
package com.zalveren.miaolive.ui.view.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

/**
 * Drum of items from a DatePickerAdapter, showing visibleItems of them with the current one in
 * the middle. NumView uses one per digit and rolls it with scrollToDigit; the drum is only
 * moved from code.
 */
public class WheelView extends View {

    private static final long ROLL_MS = 500L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DatePickerAdapter adapter;
    private boolean cyclic;
    private int visibleItems = 1;
    /**
     * Used for rolls when set; otherwise ValueAnimator's default interpolator applies.
     */
    private Interpolator interpolator;
    private int currentItem;
    /**
     * Items rolled past currentItem while an animation runs.
     */
    private float rollOffset;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFFFD24C);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3f, 0f, 1f, 0x99000000);
    }

    public void setAdapter(DatePickerAdapter adapter) {
        this.adapter = adapter;
        // The text size, and with it the item height and measured size, follow the adapter.
        paint.setTextSize(adapter.getTextSize());
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = Math.max(1, visibleItems);
        requestLayout();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Shows the item at once, stopping any roll.
     */
    public void setCurrentItem(int index) {
        // Cancelling runs the roll's end listener, which writes its own target; the lines after it
        // overwrite that.
        if (animator != null) {
            animator.cancel();
        }
        rollOffset = 0f;
        currentItem = normalize(index);
        invalidate();
    }

    /**
     * Brings the digit to the middle. Animated, a forward roll always turns the drum onwards
     * (past 9 to 0 on a cyclic drum, a full turn when the digit is already showing), as a
     * counter does when a higher digit has grown; otherwise the drum takes the direct way.
     */
    public void scrollToDigit(Integer digit, boolean animate, boolean forward) {
        if (adapter == null || digit == null) {
            return;
        }
        int target = adapter.indexOf(digit);
        if (target < 0) {
            return;
        }
        if (!animate) {
            setCurrentItem(target);
            return;
        }
        if (animator != null) {
            // Finish the roll in progress first, so the new one starts from its digit.
            animator.end();
        }
        int count = adapter.getItemsCount();
        int steps;
        if (forward && cyclic) {
            // Counts steps onwards modulo the item count. For example, from 7 to 2 with 10 items:
            // ((2 - 7) % 10 + 10) % 10 = 5, rolling through 8, 9, 0, 1, 2.
            steps = ((target - currentItem) % count + count) % count;
            if (steps == 0) {
                steps = count;
            }
        } else {
            // Signed distance: a negative value rolls backwards, moving the items down.
            steps = target - currentItem;
        }
        if (steps == 0) {
            return;
        }
        roll(steps, target);
    }

    private void roll(int steps, final int target) {
        // rollOffset is in item units, so the position passes each step on its way to currentItem
        // plus steps.
        animator = ValueAnimator.ofFloat(0f, steps);
        animator.setDuration(ROLL_MS);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rollOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                rollOffset = 0f;
                // This listener also runs on cancel and end(), so once the animator stops,
                // currentItem is target and rollOffset is back to 0.
                currentItem = target;
                invalidate();
            }
        });
        animator.start();
    }

    private int normalize(int index) {
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getItemsCount();
        if (count <= 0) {
            return 0;
        }
        // Cyclic drums wrap with a non-negative modulo, so -1 with 10 items gives 9; non-cyclic
        // drums clamp to 0..count-1.
        return cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    private float itemHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Row pitch is 10% above the font height. Measuring and drawing share it, so the rows
        // match the measured height.
        return (metrics.descent - metrics.ascent) * 1.1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width of one "0" in the bold font, so the drum fits a single digit.
        int width = (int) Math.ceil(paint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

        float position = currentItem + rollOffset;
        // Uses floor rather than a cast, so a backward roll below 0 still splits into a base and a
        // fraction in 0..1; for example, -0.25 gives base -1 and fraction 0.75.
        int base = (int) Math.floor(position);
        float fraction = position - base;
        // One extra row beyond half the visible count on each side keeps the edges filled while
        // rows slide. For example, 3 visible items draw rows -2..2, and the clip hides the
        // overflow.
        int reach = visibleItems / 2 + 1;
        // Rolling onwards moves items up: the next item comes in from below.
        for (int i = -reach; i <= reach; i++) {
            int index = base + i;
            // Non-cyclic drums leave blank rows past either end instead of wrapping.
            if (!cyclic && (index < 0 || index >= adapter.getItemsCount())) {
                continue;
            }
            // Row i sits (i - fraction) rows from the centre, so the rows move up as the fraction
            // grows.
            float y = centerY + (i - fraction) * itemHeight + baselineShift;
            canvas.drawText(adapter.getItemText(normalize(index)), centerX, y, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // end() jumps to the final digit and runs the end listener, so the drum is left
            // showing the target.
            animator.end();
        }
    }
}
