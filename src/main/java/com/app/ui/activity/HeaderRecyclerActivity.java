/*
 * Base activity for a list with a header above it, placed inside the toolbar frame. onCreate hands
 * the header container to the subclass through setupHeader, then wires a vertical list to a
 * CommonAdapter over items. That adapter binds each row through the subclass's convertItem. Item
 * clicks, the list's load-more signal and swipe-to-refresh all call back into this activity, so
 * subclasses implement those callbacks.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.ui.R;
import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ItemClickListener;
import com.app.ui.adapter.ViewHolder;
import com.app.ui.view.OnLoadMoreListener;
import com.app.ui.view.StickyLayout;
import com.app.ui.view.StickyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderRecyclerActivity<T>
        extends ToolBarActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener<T>, OnLoadMoreListener
{
    /**
     * The adapter keeps a reference to this same list, so subclasses add or remove entries here
     * and then notify adapter.
     */
    protected List<T> items = new ArrayList<>();
    protected CommonAdapter<T> adapter;

    private StickyLayout stickyLayout;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.header_recycler_activity);
        ViewGroup header = findViewById(R.id.headerView);
        // setupHeader runs before the adapter is created, so a subclass must not touch adapter
        // from inside it.
        setupHeader(header);

        StickyRecyclerView sticky = findViewById(R.id.recyclerView);
        sticky.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        sticky.setAdapter(adapter);
        adapter.setItemListener(this);
        stickyLayout = findViewById(R.id.stickyLayout);
        sticky.setOnLoadMoreListener(this);

        refreshLayout = findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
    }


    private CommonAdapter<T> createAdapter()
    {
        // Every row inflates the layout from getLayoutId, and binding is forwarded to this
        // activity's abstract convertItem.
        return new CommonAdapter<T>(this, getLayoutId(), items)
        {
            @Override
            public void convertItem(ViewHolder holder, T t, int position)
            {
                HeaderRecyclerActivity.this.convertItem(holder, t, position);
            }
        };
    }

    protected abstract int getLayoutId();

    protected abstract void setupHeader(ViewGroup header);

    protected abstract void convertItem(ViewHolder holder, T data, int index);

}
