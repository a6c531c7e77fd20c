/*
 * Fits text into a box. setBounds, text changes and setTextSize each run fitText. fitText tries
 * sizes from maxTextSize downwards in one-pixel steps on a copy of the paint and applies the first
 * size that fits in both height and width. It then measures and lays the view out at exactly the
 * box size. The fitting flag stops a fit from starting while another runs, and keeps setTextSize
 * from recording fitted sizes as the largest size.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for text drawn inside a box, such as the caption of a sticker. After setBounds it
 * sizes and lays itself out to the box, and shrinks its text (down to 8sp) until the text fits.
 * The size set with setTextSize is the largest it uses.
 */
public class SizeAdjustingTextView extends AppCompatTextView {

    private RectF bounds;
    private float maxTextSize;
    private float minTextSize;
    private boolean fitting;

    public SizeAdjustingTextView(Context context) {
        this(context, null);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        // This is the floor of the shrink loop: 8sp converted to pixels for this screen.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * Takes the box the text must fit in; only its width and height are used.
     */
    public void setBounds(RectF bounds) {
        // The box is copied, so later changes to the caller's rectangle have no effect until
        // setBounds is called again.
        this.bounds = new RectF(bounds);
        fitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            fitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        // Nothing happens until setBounds has supplied a box.
        if (bounds == null || fitting) {
            return;
        }
        int width = Math.round(bounds.width());
        int height = Math.round(bounds.height());
        // Compound paddings include any drawables, so the text only gets what is left of the box.
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (textWidth <= 0 || textHeight <= 0) {
            return;
        }
        fitting = true;
        try {
            CharSequence text = getText();
            // Trial sizes are set on a copy, so the view's own paint is only changed by the final
            // setTextSize.
            TextPaint paint = new TextPaint(getPaint());
            float size = maxTextSize;
            while (size > minTextSize) {
                paint.setTextSize(size);
                StaticLayout layout = new StaticLayout(text, paint, textWidth,
                        Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
                if (layout.getHeight() <= textHeight && widestLine(layout) <= textWidth) {
                    break;
                }
                size -= 1f;
            }
            // If no size fits, the loop stops at or just below minTextSize and Math.max raises it
            // back. For example, with max 20.5px and min 16px it tries 20.5, 19.5 down to 16.5,
            // exits at 15.5 and applies 16. If maxTextSize is already at or below the minimum, the
            // loop never runs and the minimum is applied.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            layout(0, 0, width, height);
        } finally {
            fitting = false;
        }
    }

    private static float widestLine(StaticLayout layout) {
        float widest = 0f;
        for (int i = 0; i < layout.getLineCount(); i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        return widest;
    }
}
