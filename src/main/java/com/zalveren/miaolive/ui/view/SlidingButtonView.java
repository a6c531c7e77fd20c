package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * List row that slides left to uncover the buttons laid out to the right of its content (the
 * delete button of a chat row). Its single child is the content, as wide as the screen, followed
 * by the buttons. On release the row settles open when dragged past half the buttons' width,
 * and closed otherwise.
 */
public class SlidingButtonView extends HorizontalScrollView {

    private SlidingButtonListener slidingButtonListener;
    private boolean canTouch = true;

    public SlidingButtonView(Context context) {
        this(context, null);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingButtonListener(SlidingButtonListener slidingButtonListener) {
        this.slidingButtonListener = slidingButtonListener;
    }

    /**
     * A row that cannot be touched stays closed and does not slide; taps still reach its content.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
        if (!canTouch) {
            scrollTo(0, 0);
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
    }

    /**
     * Width of what lies past the right edge, i.e. of the buttons.
     */
    private int getMenuWidth() {
        View content = getChildAt(0);
        return content == null ? 0 : Math.max(0, content.getWidth() - getWidth());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && slidingButtonListener != null) {
            slidingButtonListener.onItemTouched(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch) {
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle();
        }
        return handled;
    }

    private void settle() {
        int menuWidth = getMenuWidth();
        if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            if (slidingButtonListener != null) {
                slidingButtonListener.onMenuOpened(this);
            }
        } else {
            smoothScrollTo(0, 0);
        }
    }

    public interface SlidingButtonListener {

        /**
         * The row has settled open.
         */
        void onMenuOpened(View view);

        /**
         * A touch has started on the row.
         */
        void onItemTouched(SlidingButtonView slidingButtonView);
    }
}
