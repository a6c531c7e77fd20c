/*
 * A horizontal paging container that lets the user drag its content sideways, then either springs
 * back or completes a swipe to the next or previous page. Touch handling intercepts drags that
 * pass the touch slop and move more sideways than vertically, then mirrors the drag into the
 * scroll offset. On release it animates the offset back to zero or out to a full width. When a
 * swipe animation ends, the offset resets to zero and an OnScrollListener is told about the next
 * page, the previous page or no page change. While scrollLocked is set, during a swipe animation
 * or from outside, touches are ignored.
 */
package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

public class VideoRelativeLayout extends RelativeLayout {
    /**
     * Edge flags that, when set, stop a swipe from moving pageOffset; pageOffset and pageTarget
     * are compared when the animation ends to choose between a page change and no change.
     */
    private boolean rightEdgeReached = false;
    private boolean leftEdgeReached = false;
    private int pageOffset = 0;
    private int pageTarget = 0;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private int touchSlop;
    /**
     * The pointer whose coordinates drive the drag; the pointer-up handling moves it to another
     * pointer so the drag keeps going.
     */
    private int activePointerId;
    private boolean isSwiping;
    private boolean pendingSettle = false;
    private int layoutWidth;
    private VelocityTracker velocityTracker;
    /**
     * While true, onInterceptTouchEvent passes every event to the children and onTouchEvent
     * consumes every event without acting on it.
     */
    private boolean scrollLocked = false;
    private OnScrollListener scrollListener;

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reads the width after super.onMeasure, so it holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWidth = getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollLocked) return false;
        boolean ret = false;

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(event.getActionIndex());
                // Adding 0.5f before the int cast rounds the non-negative coordinate to the
                // nearest pixel.
                lastX = downX = (int) (event.getX() + 0.5f);
                lastY = downY = (int) (event.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // If the tracked pointer is no longer in the event, the gesture is left to the
                // children.
                if (pointerIndex < 0) return false;
                final int x = (int) (event.getX(pointerIndex) + 0.5f);
                final int y = (int) (event.getY(pointerIndex) + 0.5f);
                // A drag is intercepted only once its horizontal distance from the down point
                // reaches the touch slop and it is more horizontal than vertical; after that, the
                // children get a cancel and onTouchEvent takes the gesture.
                if (Math.abs(downX - x) >= touchSlop) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        ret = true;
                        downY = y;
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollLocked) return true;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(event.getActionIndex());
                lastX = downX = (int) (event.getX() + 0.5f);
                lastY = downY = (int) (event.getY() + 0.5f);
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // The event is left unconsumed when the tracked pointer is missing from it.
                if (pointerIndex < 0) return false;
                final int x = (int) (event.getX(pointerIndex) + 0.5f);
                final int y = (int) (event.getY(pointerIndex) + 0.5f);

                if (Math.abs(downX - x) >= touchSlop) {
                    int dx = x - downX;
                    int dy = y - downY;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        // The scroll offset is the negative of the drag, so the content follows
                        // the finger: dragging left by 400 px sets scrollX to 400.
                        setScrollX(-dx);
                        // A swipe counts only past a third of the width. For example, with
                        // layoutWidth 1080 the limit is 360, so a drag of -400 counts and a drag
                        // of -300 springs back.
                        isSwiping = dx > layoutWidth / 3 || dx < -layoutWidth / 3;
                    }
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
                lastX = 0;
                int scrollX = getScrollX();
                if (isSwiping) {
                    // A swipe that ended exactly at offset 0 needs no animation.
                    if (scrollX == 0) {
                        return true;
                    }
                    // The lock stays on until the swipe animation ends, so a new touch cannot
                    // start a drag mid-animation.
                    scrollLocked = true;
                    if (scrollX >= 0) {
                        if (!rightEdgeReached) {
                            // Worked case: scrollX 400 moves pageOffset from 0 to 1 and animates
                            // 400→1080. At the end, 1 differs from pageTarget 0, so the offset
                            // resets, pageOffset returns to 0 and, since from>0, onScrollToNext
                            // fires.
                            pageOffset++;
                        }
                        animateScroll(1, scrollX, layoutWidth);
                    } else {
                        if (!leftEdgeReached) {
                            pageOffset--;
                        }
                        animateScroll(2, scrollX, -layoutWidth);
                    }
                } else {
                    // A drag short of the threshold springs back to 0 with direction 0, which
                    // skips the end handler logic.
                    animateScroll(0, scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                lastX = 0;
                isSwiping = false;
                // Cancel always springs back and clears isSwiping, so an interrupted gesture never
                // counts as a page change.
                animateScroll(0, getScrollX(), 0);
                break;
        }
        return true;
    }

    private void animateScroll(final int direction, final int from, final int to) {
        // The animation runs for 200 ms from the release offset to the target, using
        // accelerate-decelerate easing, and each frame writes the value into scrollX.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setScrollX(value);
            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                valueAnimator.removeAllListeners();
                // Direction 0 means spring back, which never set the lock, so there is nothing to
                // release or report.
                if (direction == 0) return;
                if (pageOffset == pageTarget) {
                    setScrollX(0);
                    scrollLocked = false;
                    if (scrollListener != null) {
                        scrollListener.onNoPageChange();
                    }
                } else {
                    setScrollX(0);
                    pageOffset = pageTarget;
                    if (scrollListener == null) {
                        return;
                    }
                    // The sign of the starting offset gives the direction: a positive from means
                    // the content was dragged left, so the next page follows.
                    if (from > 0) {
                        scrollListener.onScrollToNext();
                    } else {
                        scrollListener.onScrollToPrevious();
                    }
                    // On a page change, the lock is released only when a listener is set.
                    scrollLocked = false;
                }

            }
        });
        valueAnimator.start();
    }

    private void onPointerDown(MotionEvent event) {
        int index = MotionEventCompat.getActionIndex(event);
        activePointerId = event.getPointerId(index);
        lastX = downX = (int) (event.getX(index) + 0.5f);
        lastY = downY = (int) (event.getY(index) + 0.5f);
    }

    private void onPointerUp(MotionEvent event) {
        int index = MotionEventCompat.getActionIndex(event);
        if (event.getPointerId(index) == activePointerId) {
            // When the tracked pointer lifts, tracking moves to index 1 if it was index 0 and to
            // index 0 otherwise, and the down point is reset so the drag does not jump.
            int i = index == 0 ? 1 : 0;
            activePointerId = event.getPointerId(i);
            lastX = downX = (int) (event.getX(i) + 0.5f);
            lastY = downY = (int) (event.getY(i) + 0.5f);
        }
    }

    public void setIsStopScroll(boolean isStopScroll) {
        scrollLocked = isStopScroll;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollToNext();

        void onScrollToPrevious();

        void onNoPageChange();
    }

}
