/*
 * Draws an integer as a row of digit images taken from drawables named "num" plus each digit.
 * setNumber recycles the previous bitmaps, decodes one bitmap per digit, resizes the layout params
 * to fit and asks for a redraw. onMeasure and onDraw then work from the same bitmap list, and
 * releaseBitmaps frees it.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NumberView extends View {

    /**
     * One decoded bitmap per shown digit, left to right; setNumber and releaseBitmaps own their
     * lifetime.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private Paint paint;
    private Context context;


    public NumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public NumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setNumber(int num) {
        releaseBitmaps();
        String numString = String.valueOf(num);
        int len = numString.length();
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        for (int i = 0; i < len; i++) {
            // Looks up the drawable by name at run time. Example: 305 loads num3, num0 and num5; a
            // digit whose bitmap decodes to null is skipped.
            int di = getResources().getIdentifier("num" + numString.substring(i, i + 1), "drawable", context.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), di);
            if (null != bitmap) {
                bitmaps.add(bitmap);
                bitmapWidth += bitmap.getWidth();
                bitmapHeight = bitmap.getHeight() > bitmapHeight ? bitmap.getHeight() : bitmapHeight;
            }
        }
        // Width is the summed digit widths plus padding plus 30 extra pixels; height is the
        // tallest digit plus padding.
        bitmapWidth = getPaddingLeft() + getPaddingRight() + bitmapWidth + 30;
        bitmapHeight = getPaddingTop() + getPaddingBottom() + bitmapHeight;

        final ViewGroup.LayoutParams p = getLayoutParams();
        // Without layout params, the view is not yet in a parent and its size comes from onMeasure
        // alone.
        if (p != null) {
            p.width = bitmapWidth;
            p.height = bitmapHeight;
            setLayoutParams(p);
        }
        // New layout params redraw only when the size changes, so the view is redrawn here: it
        // must show the new digits, never the recycled ones.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int bitmapWidth = 0;
        int bitmapHeight = 0;
        for (Bitmap bitmap : bitmaps) {
            if (null == bitmap) {
                continue;
            }
            bitmapWidth += bitmap.getWidth();
            bitmapHeight = bitmap.getHeight() > bitmapHeight ? bitmap.getHeight() : bitmapHeight;
        }

        // Only unconstrained dimensions are computed from the bitmaps; an exact size from the
        // parent is kept as given.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = bitmapWidth + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = bitmapHeight + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (null != bitmap) {
                // Digit i is drawn at the left padding plus i times that digit's width, all
                // top-aligned at the top padding.
                canvas.drawBitmap(bitmap, getPaddingLeft() + bitmap.getWidth() * i, getPaddingTop(), paint);
            }
        }
    }

    /**
     * Recycles every bitmap still alive and empties the list; after this the view draws nothing
     * until setNumber is called.
     */
    public void releaseBitmaps() {
        for (Bitmap b : bitmaps) {
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        bitmaps.clear();
    }
}
