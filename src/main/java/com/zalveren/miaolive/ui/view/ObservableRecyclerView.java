/*
 * A RecyclerView that tells a listener how far its first item has scrolled and when scrolling
 * stops at the last item, and that can ignore touches. It expects a LinearLayoutManager:
 * onScrolled casts to it and throws with any other manager.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ObservableRecyclerView extends RecyclerView {
    private ScrollViewListener scrollListener = null;
    private boolean touchEnabled = true;
    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    // The offset is reported only while item 0 is laid out. Example: its top at
                    // -120 gives offset 120; once it scrolls out of view no more offsets are sent.
                    View firstChild = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(0);
                    if (firstChild != null) {
                        scrollListener.onScrollOffsetChanged(-firstChild.getTop());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null == recyclerView) {
                    return;
                }
                // At idle, the end is reached when the last visible position is the last item.
                // With no items both sides are -1, so onReachEnd also fires on an empty list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager)
                            .findLastVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1) {
                        if (scrollListener != null) {
                            scrollListener.onReachEnd();
                        }
                    }
                }
            }
        });
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setScrollViewListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When touch is disabled, super is never called and the event is reported unhandled; only
        // onTouchEvent is gated, not interception.
        return touchEnabled && super.onTouchEvent(e);
    }

    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }

    public interface ScrollViewListener {
        void onScrollOffsetChanged(int offset);
        void onReachEnd();
    }
}
