package com.zalveren.miaolive.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's root view for the soft keyboard opening and closing. After each layout it
 * compares the window's visible frame with the root height; more than a quarter of the height
 * hidden counts as the keyboard being open. Only changes are reported.
 */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        /**
         * heightDiff is the hidden height in pixels (0 once closed).
         */
        void onKeyboardChanged(boolean open, int heightDiff);
    }

    private final View rootView;
    private final boolean keyboardOnly;
    private final Rect frame = new Rect();
    private KeyboardListener listener;
    private boolean open;
    private int baseline = Integer.MAX_VALUE;

    /**
     * keyboardOnly: report the keyboard's own height, leaving out what the system bars hide
     * while it is closed.
     */
    public KeyboardVisibilityWatcher(View rootView, boolean keyboardOnly) {
        this.rootView = rootView;
        this.keyboardOnly = keyboardOnly;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int height = rootView.getRootView().getHeight();
        if (height == 0) {
            return;
        }
        rootView.getWindowVisibleDisplayFrame(frame);
        int hidden = Math.max(0, height - frame.bottom);
        boolean nowOpen = hidden > height / 4;
        if (!nowOpen) {
            baseline = Math.min(baseline, hidden);
        }
        if (nowOpen == open) {
            return;
        }
        open = nowOpen;
        int diff = hidden;
        if (keyboardOnly && baseline != Integer.MAX_VALUE) {
            diff = Math.max(0, hidden - baseline);
        }
        if (listener != null) {
            listener.onKeyboardChanged(open, open ? diff : 0);
        }
    }
}
