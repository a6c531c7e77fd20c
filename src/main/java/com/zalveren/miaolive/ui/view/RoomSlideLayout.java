package com.zalveren.miaolive.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zalveren.miaolive.model.Anchor;

import java.util.ArrayList;

/**
 * Root of the room screen that switches anchors by vertical swipes: the room follows the finger,
 * and a swipe past a quarter of the height (or a fling) carries it off the screen and reports the
 * next anchor of the list (swiping up) or the previous one (swiping down), wrapping at the ends.
 * A shorter swipe springs back. Drags that a scrollable child under the finger can take, such as
 * the chat list, are left to that child.
 */
public class RoomSlideLayout extends FrameLayout {

    private ArrayList<Anchor> anchors = new ArrayList<>();
    private int anchorIndex = -1;
    private OnSlideListener onSlideListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean cancelled;
    private ValueAnimator settleAnimator;

    public RoomSlideLayout(Context context) {
        this(context, null);
    }

    public RoomSlideLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomSlideLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * The list is kept, not copied: slides use it as it is at the time.
     */
    public void setAnchors(ArrayList<Anchor> anchors) {
        this.anchors = anchors == null ? new ArrayList<Anchor>() : anchors;
    }

    /**
     * Position of the shown anchor in the list, -1 when it is not in it.
     */
    public void setAnchorIndex(int anchorIndex) {
        this.anchorIndex = anchorIndex;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Drops a slide in progress: the room springs back and the rest of the gesture is ignored.
     */
    public void cancelSlide() {
        cancelled = true;
        if (dragging) {
            dragging = false;
            settle(0, false);
        }
    }

    private boolean canSlide() {
        return !cancelled && isEnabled() && onSlideListener != null && anchors.size() > 1
                && (settleAnimator == null || !settleAnimator.isRunning());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                cancelled = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfVertical(ev);
            default:
                return dragging;
        }
    }

    private boolean startDragIfVertical(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (!canSlide()) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2
                && !childCanScroll(this, (int) downX, (int) downY, dy > 0 ? -1 : 1)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            obtainTracker().clear();
        }
        return dragging;
    }

    /**
     * Whether a visible view under the point (in group's coordinates) can scroll its content in the
     * given direction (negative: towards the top).
     */
    private static boolean childCanScroll(ViewGroup group, int x, int y, int direction) {
        Rect hit = new Rect();
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hit);
            if (!hit.contains(x, y)) {
                continue;
            }
            if (child.canScrollVertically(direction)) {
                return true;
            }
            if (child instanceof ViewGroup
                    && childCanScroll((ViewGroup) child, x - child.getLeft(), y - child.getTop(), direction)) {
                return true;
            }
        }
        return false;
    }

    private VelocityTracker obtainTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // No child took the touch: follow it if a slide is possible at all.
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            cancelled = false;
            return canSlide();
        }
        if (!dragging && !(action == MotionEvent.ACTION_MOVE && startDragIfVertical(ev))) {
            return false;
        }
        obtainTracker().addMovement(ev);
        float offset = ev.getY() - downY;
        if (action == MotionEvent.ACTION_MOVE) {
            setContentOffset(offset);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            VelocityTracker tracker = obtainTracker();
            tracker.computeCurrentVelocity(1000);
            float velocity = tracker.getYVelocity();
            tracker.clear();
            boolean far = Math.abs(offset) > getHeight() / 4f;
            boolean fling = Math.abs(velocity) > minFlingVelocity && Math.signum(velocity) == Math.signum(offset);
            if (action == MotionEvent.ACTION_UP && offset != 0 && (far || fling)) {
                settle(offset < 0 ? -getHeight() : getHeight(), true);
            } else {
                settle(0, false);
            }
        }
        return true;
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private float getContentOffset() {
        return getChildCount() > 0 ? getChildAt(0).getTranslationY() : 0f;
    }

    /**
     * Animates the content to the target offset; when switching, reports the new anchor there
     * and puts the content back in place for it.
     */
    private void settle(final float target, final boolean switchAnchor) {
        float from = getContentOffset();
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(from, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((float) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean interrupted;

            @Override
            public void onAnimationCancel(Animator animation) {
                interrupted = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (interrupted) {
                    return;
                }
                setContentOffset(0);
                if (switchAnchor && !cancelled) {
                    slideTo(target < 0 ? 1 : -1);
                }
            }
        });
        settleAnimator.start();
    }

    private void slideTo(int step) {
        int count = anchors.size();
        if (count == 0 || onSlideListener == null) {
            return;
        }
        anchorIndex = ((anchorIndex + step) % count + count) % count;
        onSlideListener.onSlide(anchorIndex);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (settleAnimator != null) {
            settleAnimator.cancel();
            setContentOffset(0);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnSlideListener {
        /**
         * @param position index in the anchor list of the anchor to show
         */
        void onSlide(int position);
    }
}
