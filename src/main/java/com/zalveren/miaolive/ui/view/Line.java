/*
 * Fills a rounded rectangle in the black_10 color over the view's area minus its padding, so the
 * bar's length and thickness come only from the view's size and padding.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import mg.com.mlive.mliveapp.R;

public class Line extends View {

    private Paint paint;
    private RectF rectF;

    public Line(Context context) {
        this(context, null);
    }

    public Line(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Line(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.black_10));
        paint.setStyle(Paint.Style.FILL);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // The rectangle is rebuilt from the current size and padding on every draw, so resizing or
        // changing padding needs no extra bookkeeping; the 1 px corner radius only softens the
        // ends.
        rectF.left = getPaddingLeft();
        rectF.right = width - getPaddingRight();
        rectF.top = getPaddingTop();
        rectF.bottom = height - getPaddingBottom();
        canvas.drawRoundRect(rectF, 1, 1, paint);
    }
}
