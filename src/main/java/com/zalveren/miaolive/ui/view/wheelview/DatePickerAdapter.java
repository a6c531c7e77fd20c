package com.zalveren.miaolive.ui.view.wheelview;

import android.content.Context;
import android.util.TypedValue;

/**
 * Items of a WheelView: the whole numbers from min to max. The context, once given, sizes the
 * item text for its screen.
 */
public class DatePickerAdapter {

    private static final float TEXT_SIZE_SP = 22f;

    private final int min;
    private final int max;
    private Context context;

    public DatePickerAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    /**
     * Text of the item at the index, counted from min; empty outside the range.
     */
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return "";
        }
        return String.valueOf(min + index);
    }

    /**
     * Index of the item showing the value, or -1.
     */
    public int indexOf(int value) {
        return value < min || value > max ? -1 : value - min;
    }

    /**
     * Item text size in pixels: 22sp on the context's screen (taken as is without a context).
     */
    public float getTextSize() {
        if (context == null) {
            return TEXT_SIZE_SP;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }
}
