/*
 * A Scroller that ignores the duration its callers pass and runs every scroll for its own
 * duration, 800 ms unless setDuration changes it, or for zero when instant is true.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    private int duration = 800;
    private boolean instant;

    public DurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped here, so setDuration is the only way to change
        // the length of a scroll.
        super.startScroll(startX, startY, dx, dy, instant ? 0 : this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, instant ? 0 : duration);
    }

    public int getScrollDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
