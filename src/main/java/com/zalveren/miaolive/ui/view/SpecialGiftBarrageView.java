/*
 * Scrolls one text pill across the view. setData formats the message. start shows the view and,
 * after a post, animates offset (the pill's left edge) from the right edge until the pill is fully
 * past the left edge. onDraw paints the rounded background and the text at that offset. A run that
 * ends on its own clears playing, hides the view and calls the listener. stop, detaching and a new
 * start cancel the animator without calling the listener.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.model.SpecialGift;

import mg.com.mlive.mliveapp.R;

/**
 * One-line announcement of a special gift ("A sent B 10 x rose") that crosses the room from the
 * right edge to the left. One plays at a time; when it has left the screen the view hides and
 * asks its listener for the next one.
 */
public class SpecialGiftBarrageView extends View {

    /**
     * Pixels per second, in dp.
     */
    private static final float SPEED_DP = 120f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private final float padding;
    private String text = "";
    /**
     * Left edge of the pill in view pixels, driven by the animator.
     */
    private float offset;
    /**
     * Gates both drawing and the posted start of the scroll. start sets it; stop and a run that
     * ends on its own clear it.
     */
    private boolean playing;
    private ValueAnimator animator;
    private SpecialGiftBarrageListener listener;

    public SpecialGiftBarrageView(Context context) {
        this(context, null);
    }

    public SpecialGiftBarrageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialGiftBarrageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFFFFE066);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        textPaint.setShadowLayer(3f, 0f, 1f, 0x99000000);
        backgroundPaint.setColor(0x66000000);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
    }

    public void setOnSpecialGiftBarrageListener(SpecialGiftBarrageListener listener) {
        this.listener = listener;
    }

    public void setData(SpecialGift gift) {
        text = getContext().getString(R.string.special_gift_barrage, gift.getFromName(),
                gift.getToName(), gift.getnGiftNum(), gift.getGiftName());
        requestLayout();
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(VISIBLE);
        playing = true;
        // Posted so the scroll starts after a layout pass has given the view, possibly just made
        // visible, its width.
        post(new Runnable() {
            @Override
            public void run() {
                // If stop runs before the post does, playing is false and the scroll is skipped.
                if (playing) {
                    scroll(getWidth());
                }
            }
        });
    }

    private void scroll(int width) {
        // Pill width is the text plus padding on both sides, matching the rectangle onDraw draws.
        float textWidth = textPaint.measureText(text) + 2 * padding;
        float distance = width + textWidth;
        float speed = SPEED_DP * getResources().getDisplayMetrics().density;
        animator = ValueAnimator.ofFloat(width, -textWidth);
        // Keeps a constant speed of 120dp per second, with a minimum of one second. For example,
        // width 1080, pill 300 and density 3 give 1380px at 360px/s, about 3833ms.
        animator.setDuration(Math.max(1000L, (long) (distance / speed * 1000)));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() is followed by onAnimationEnd, so this flag stops a cancelled run from
                // hiding the view and asking for the next announcement.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared on both paths, so stop and start no longer reach this finished animator.
                animator = null;
                if (cancelled) {
                    return;
                }
                playing = false;
                setVisibility(GONE);
                if (listener != null) {
                    listener.onSpecialGiftBarrageRequested();
                }
            }
        });
        animator.start();
    }

    /**
     * Ends the current announcement without asking for the next.
     */
    public void stop() {
        playing = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Height is the font's ascent-to-descent height plus one padding; the vertical centring in
        // onDraw splits that padding above and below the text.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + padding);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!playing) {
            return;
        }
        float textWidth = textPaint.measureText(text);
        float height = getHeight();
        backgroundRect.set(offset, 0, offset + textWidth + 2 * padding, height);
        // A corner radius of half the height gives the pill round ends.
        canvas.drawRoundRect(backgroundRect, height / 2f, height / 2f, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline so the text's ascent-to-descent box is centred vertically.
        float baseline = height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, offset + padding, baseline, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Goes through stop(), so a detached view never asks for the next announcement.
        stop();
    }

    public interface SpecialGiftBarrageListener {

        /**
         * The announcement has finished: show the next one if any is waiting.
         */
        void onSpecialGiftBarrageRequested();
    }
}
