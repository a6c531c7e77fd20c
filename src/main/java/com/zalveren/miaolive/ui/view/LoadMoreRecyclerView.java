/*
 * A RecyclerView that accepts only a LinearLayoutManager. Its inner scroll listener forwards every
 * scroll to a RecyclerScrollListener, and calls that listener's onScrollStart once the last item
 * becomes completely visible while no load is in progress. The caller owns the loading flag: it
 * should set it true when a load begins and false when the load finishes, because while it stays
 * true the end-of-list trigger is skipped. The layout manager must be set before any scrolling,
 * since the listener casts it without a check.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.callback.RecyclerScrollListener;

public class LoadMoreRecyclerView extends RecyclerView {

    private boolean loading = false;
    private RecyclerScrollListener loadMoreListener;

    /**
     * Last completely visible position seen by the previous onScrolled call, kept so that the end
     * trigger fires only when that position changes.
     */
    private int lastVisiblePosition;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (!(layout instanceof LinearLayoutManager))
            throw new IllegalArgumentException("LoadMoreRecyclerView must have a LinearLayoutManager!");
        super.setLayoutManager(layout);
    }

    public void setOnLoadMoreListener(RecyclerScrollListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        addOnScrollListener(new OnLoadMoreScrollListener());
    }

    public RecyclerScrollListener getOnLoadMoreListener() {
        return loadMoreListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LoadMoreRecyclerView loadMoreRecyclerView = (LoadMoreRecyclerView) recyclerView;
            RecyclerScrollListener loadMoreListener = loadMoreRecyclerView.getOnLoadMoreListener();
            loadMoreListener.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager)
                    loadMoreRecyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            // Example with 20 items: moving from position 17 to 19 with loading false calls
            // onScrollStart. Further scrolls that still end on 19 take the first branch and
            // trigger nothing.
            if (lastVisiblePosition == lastVisibleItem)
                super.onScrolled(recyclerView, dx, dy);
            else if (lastVisibleItem >= totalItemCount - 1 && !loadMoreRecyclerView.isLoading())
                loadMoreListener.onScrollStart();
            else
                super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = lastVisibleItem;
        }
    }
}
