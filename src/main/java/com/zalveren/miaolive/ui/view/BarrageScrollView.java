/*
 * A ScrollView that takes no user touch input; onTouchEvent always returns false, so drags never
 * reach ScrollView's own scrolling.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 不可滑动的ScrollView
 */

public class BarrageScrollView extends ScrollView {
    public BarrageScrollView(Context context) {
        super(context);
    }

    public BarrageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false here means this view never consumes a touch event itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
