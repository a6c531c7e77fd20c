package com.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list inside a StickyLayout. When a downward scroll brings its last row into view, it asks
 * its OnLoadMoreListener for the next page.
 */
public class StickyRecyclerView extends RecyclerView {

    private OnLoadMoreListener loadMoreListener;
    /**
     * Set when the listener reports a page still loading; cleared once the item count changes.
     */
    private boolean loading;
    private int countAtRequest = -1;

    public StickyRecyclerView(Context context) {
        this(context, null);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener == null || dy <= 0) {
            return;
        }
        Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (loading && count != countAtRequest) {
            loading = false;
        }
        if (!loading && count > 0 && !canScrollVertically(1)) {
            countAtRequest = count;
            loading = loadMoreListener.onLoadMore();
        }
    }
}
