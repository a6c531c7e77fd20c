package com.app.ui.view;

/**
 * Asked by StickyRecyclerView for the next page when its list reaches the bottom.
 */
public interface OnLoadMoreListener {

    /**
     * @return true while the requested page is still loading: the list then asks again only
     * after its item count has changed. False lets it ask on the next arrival at the bottom.
     */
    boolean onLoadMore();
}
