/*
 * Draws a progress ring. setProgress and setMax store clamped values and redraw. onDraw fits the
 * largest square into the padded area and strokes a translucent full circle in it. It then
 * overlays an opaque, round-capped arc whose sweep is the progress share of 360 degrees.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Ring that shows progress out of max as an arc drawn clockwise from twelve o'clock over a faint
 * full ring, e.g. the splash countdown around its skip button.
 */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints use this 2dp stroke, so the arc lies exactly on top of the ring.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values are clamped to 0..max.
     */
    public void setProgress(int progress) {
        // Clamps against the current max, so set the max first: with max 100, setProgress(150)
        // stores 100, and a later setMax(200) still leaves 100.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setMax(int max) {
        // Max never drops below 1, so the sweep division in onDraw never divides by zero.
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds are pulled in by half a stroke to keep
        // the whole ring inside the square.
        float inset = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(arcBounds, ringPaint);
        // The sweep starts at -90 degrees, which is twelve o'clock. Because 360f comes first, the
        // sweep is computed in float; for example, 25 of 100 gives 90 degrees.
        canvas.drawArc(arcBounds, -90f, 360f * progress / max, false, progressPaint);
    }
}
