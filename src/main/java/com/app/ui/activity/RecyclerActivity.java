/*
 * Base activity that shows items in a vertical list under the toolbar, with pull-to-refresh and
 * row clicks routed back to the activity. onCreate builds a CommonAdapter over items that binds
 * each row through the subclass's convertItem. It also installs a scroll listener that calls
 * onLoadMore when scrolling settles at the end of the list. Subclasses implement onRefresh and the
 * click callbacks, and override onLoadMore to fetch further pages.
 */
package com.app.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ui.R;
import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ItemClickListener;
import com.app.ui.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerActivity<T> extends ToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener<T>
{
    /**
     * The adapter holds this list by reference, so appending to it and then notifying adapter is
     * how new rows appear.
     */
    protected List<T> items = new ArrayList<>();

    protected CommonAdapter<T> adapter;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_activity);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        adapter.setItemListener(this);

        // load more once scrolling stops at the bottom of a list that fills the view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state)
            {
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int leng = recyclerView.computeVerticalScrollExtent();
                if (leng < recyclerView.getMeasuredHeight()) {
                    return;
                }
                // Direction 1 checks downward, so if more content lies below, the list is not at
                // its end yet and nothing loads.
                if (ViewCompat.canScrollVertically(recyclerView, 1)) {
                    return;
                }
                // This runs every time scrolling settles at the bottom, so an onLoadMore
                // implementation has to guard against starting the same request twice.
                onLoadMore();
            }
        });
    }

    private CommonAdapter<T> createAdapter()
    {
        return new CommonAdapter<T>(this, getLayoutId(), items)
        {
            @Override
            public void convertItem(ViewHolder holder, T t, int position)
            {
                RecyclerActivity.this.convertItem(holder, t, position);
            }
        };
    }


    protected abstract int getLayoutId();

    protected abstract void convertItem(ViewHolder holder, T data, int index);

    /**
     * The default does nothing, so lists without paging ignore the end-of-list signal.
     */
    public void onLoadMore()
    {

    }
}
