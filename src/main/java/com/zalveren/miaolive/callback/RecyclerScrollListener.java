/*
 * RecyclerView scroll callbacks: the per-scroll offsets, and the moment scrolling starts.
 */
package com.zalveren.miaolive.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerScrollListener {

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onScrollStart();
}
