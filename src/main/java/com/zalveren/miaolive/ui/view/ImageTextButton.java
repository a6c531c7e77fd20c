/*
 * Lays out an icon and a text label in a horizontal row, built in code. At construction it reads
 * the icon and text from the XML attributes and passes them through the same setters that callers
 * use. setEnabled passes the state down to both children and dims the whole row.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Button showing an optional icon left of its text, e.g. the follow button of the live end
 * screen. The text and icon can come from android:text and android:src. A disabled button is
 * drawn at half opacity.
 */
public class ImageTextButton extends LinearLayout {

    /**
     * Index 0 is read as the drawable and index 1 as the text, so the order here must match those
     * reads.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private final ImageView iconView;
    private final TextView textView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A LinearLayout skips GONE children, so with no icon this margin does not shift the text.
        iconParams.rightMargin = gap;
        addView(iconView, iconParams);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        setButtonIcon(a.getDrawable(0));
        setButtonText(a.getText(1));
        // The TypedArray is recycled only after both values have been read from it.
        a.recycle();
    }

    /**
     * Null removes the icon.
     */
    public void setButtonIcon(@Nullable Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setButtonText(@Nullable CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children get the state too, so state-dependent drawables and text colours change
        // with it.
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
