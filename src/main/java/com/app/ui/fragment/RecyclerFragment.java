/*
 * Fragment base for a list or grid with pull-to-refresh, load-more at the end and an empty-state
 * panel. onCreateView builds a grid with getSpanCount columns and an adapter over items that binds
 * rows through convertItem. Subclasses change items and call refreshItems, which notifies the
 * adapter and switches between the list and the empty view made by createEmptyView. onRefresh,
 * onLoadMore and onItemClick do nothing by default, and setRefreshing drives the spinner.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ui.R;
import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ItemClickListener;
import com.app.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerFragment<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener<T>
{
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    private LinearLayout emptyLayout;

    protected List<T> items = new ArrayList<>();

    protected CommonAdapter<T> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recycler_activity, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.emptyLayout);

        // With the default span count of 1 the grid lays out as a single column, while a return of
        // 3 from getSpanCount puts three items in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(0xFFFF6099);
        refreshLayout.setOnRefreshListener(this);

        adapter.setItemListener(this);
        // load more once scrolling stops at the bottom of a list that fills the view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState)
            {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int leng = recyclerView.computeVerticalScrollExtent();
                if (leng < recyclerView.getMeasuredHeight()) {
                    return;
                }
                // Direction 1 checks downward, so any content left below means the end has not
                // been reached.
                if (ViewCompat.canScrollVertically(recyclerView, 1)) {
                    return;
                }
                // This fires each time scrolling settles at the bottom, so an override of
                // onLoadMore must ignore calls while a load is still running.
                onLoadMore();
            }
        });
        return view;
    }


    private CommonAdapter<T> createAdapter()
    {
        return new CommonAdapter<T>(getActivity(), getLayoutId(), items)
        {
            @Override
            public void convertItem(ViewHolder holder, T t, int position)
            {
                RecyclerFragment.this.convertItem(holder, t, position);
            }
        };
    }

    protected void showEmpty()
    {
        // The empty view is created only on the first call and reused afterwards. If
        // createEmptyView returns null, the panel is still shown, just with nothing in it.
        if (emptyLayout.getChildCount() == 0) {
            View view = createEmptyView();
            if (view != null) {
                emptyLayout.addView(view);
            }
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }


    protected void setRefreshing(boolean r)
    {
        // refreshLayout is assigned in onCreateView, so this is only usable once the view exists.
        refreshLayout.setRefreshing(r);
    }

    protected void refreshItems()
    {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Zero items, including on the first load, hides the list and shows the empty panel.
        if (items.size() == 0) {
            showEmpty();
        } else {
            // The visibility only switches back when the list is hidden, so repeated refreshes
            // with data leave the views as they are.
            if (recyclerView.getVisibility() != View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, T item, int position)
    {

    }

    /**
     * Subclasses override this to choose the number of grid columns, and it is read only once, in
     * onCreateView.
     */
    public int getSpanCount()
    {
        return 1;
    }

    protected abstract int getLayoutId();

    protected abstract void convertItem(ViewHolder holder, T data, int index);

    protected abstract View createEmptyView();


    @Override
    public void onRefresh()
    {

    }

    public void onLoadMore()
    {

    }

}
