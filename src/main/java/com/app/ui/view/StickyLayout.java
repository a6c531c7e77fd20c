/*
 * The last child is measured at the layout's full inner height, and the other visible children add
 * up to headerHeight, which is the furthest this layout scrolls. As a nested scroll parent, it
 * sees a descendant list's vertical scrolls and flings before the list does. Drags move scrollY
 * within 0..headerHeight and report the part they used. Flings run on an OverScroller that
 * computeScroll steps each frame. Whenever children change, attachContent finds the first
 * RecyclerView in the last child and moves the forwarding scroll listener onto it.
 */
package com.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout whose last child holds a list and whose other children form a header above it.
 * The last child is given the full height of this layout, so scrolling the list up first slides
 * the header out of view, and scrolling down with the list at its top brings the header back.
 * Scroll events of the list are passed on to the OnScrollListener.
 */
public class StickyLayout extends LinearLayout {

    /**
     * The last child, read again whenever children change. It is null while there are none.
     */
    private View contentView;
    private RecyclerView recyclerView;
    /**
     * The visible header children's heights plus their vertical margins. This is the upper bound
     * for scrollY, and it is set to 0 when there is no content or the content is GONE.
     */
    private int headerHeight;
    private OverScroller scroller;
    private OnScrollListener scrollListener;

    /**
     * A single instance, so that it can be removed from an old list. It forwards to scrollListener
     * and drops dx.
     */
    private final RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dy);
            }
        }
    };

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachContent();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachContent();
    }

    private void attachContent() {
        contentView = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        RecyclerView list = findRecyclerView(contentView);
        // If the list is the same as before, return here so the listener is not added twice.
        if (list == recyclerView) {
            return;
        }
        // Detach from the previous list so it stops reporting through this layout.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(listScrollListener);
        }
        recyclerView = list;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(listScrollListener);
        }
    }

    /**
     * Searches depth first, in child index order, and returns the first hit. For a group holding
     * two lists, the one at the lower index wins.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null || contentView.getVisibility() == GONE) {
            headerHeight = 0;
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // For example, a measured height of 1000 with no padding and margins of 10 and 10 gives
        // the content 980. Content plus header then overflow the layout, and the overflow is
        // reached by scrolling.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                - lp.topMargin - lp.bottomMargin;
        int widthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        // The content height is forced as EXACTLY. A negative result is clamped to 0.
        contentView.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));

        int header = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams childLp = (LayoutParams) child.getLayoutParams();
            header += child.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin;
        }
        headerHeight = header;
        // If the header has shrunk below the current scroll, clamp the scroll so no gap shows
        // above the list.
        if (getScrollY() > headerHeight) {
            scrollTo(0, headerHeight);
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts any nested scroll with a vertical part and refuses horizontal-only ones.
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        // A new drag stops a running fling so the two do not move the header together.
        scroller.abortAnimation();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (movesHeader(target, dy)) {
            int oldY = getScrollY();
            // For example, with headerHeight 300, scrollY 250 and dy 80, newY is 300 and 50 is
            // consumed. The list scrolls the remaining 30.
            int newY = Math.max(0, Math.min(headerHeight, oldY + dy));
            scrollTo(0, newY);
            consumed[1] = newY - oldY;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (!movesHeader(target, velocityY)) {
            return false;
        }
        // The x position stays at 0 and y is bounded to 0..headerHeight. Returning true keeps the
        // list from flinging by itself.
        scroller.fling(0, getScrollY(), 0, (int) velocityY, 0, 0, 0, headerHeight);
        postInvalidateOnAnimation();
        return true;
    }

    /**
     * Upward movement takes the header away while any of it shows; downward movement brings it
     * back once the list cannot scroll further up.
     */
    private boolean movesHeader(View target, float dy) {
        int scrollY = getScrollY();
        return (dy > 0 && scrollY < headerHeight)
                || (dy < 0 && scrollY > 0 && !target.canScrollVertically(-1));
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the fling runs. Each frame moves to its current Y
        // and asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Shows the whole header again and returns the list to its first row.
     */
    public void reset() {
        // The fling is aborted first so it cannot move the header again after the reset.
        scroller.abortAnimation();
        scrollTo(0, 0);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        // Null removes the listener, since the forwarding code checks for null.
        this.scrollListener = scrollListener;
    }

    /**
     * Same as setOnScrollListener; both names are called.
     */
    public void setScrollListener(OnScrollListener scrollListener) {
        setOnScrollListener(scrollListener);
    }

    public interface OnScrollListener {

        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        /**
         * @param dy the list's vertical scroll since the last call; negative when scrolling up
         */
        void onScrolled(RecyclerView recyclerView, int dy);
    }
}
