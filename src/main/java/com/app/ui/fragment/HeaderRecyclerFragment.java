/*
 * Fragment version of the header list screen. onCreateView inflates the same header-and-list
 * layout as the activity variant and gives the header container to setupHeader. It then wires a
 * vertical list to a CommonAdapter over items, whose rows are bound by convertItem. Item clicks,
 * load-more from the list and swipe-to-refresh all call back into this fragment, so subclasses
 * implement those callbacks.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public abstract class HeaderRecyclerFragment<T>
        extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener<T>, OnLoadMoreListener
{

    protected List<T> items = new ArrayList<>();

    protected CommonAdapter<T> adapter;

    private StickyLayout stickyLayout;

    private SwipeRefreshLayout refreshLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.header_recycler_activity, container, false);

        ViewGroup header = view.findViewById(R.id.headerView);
        // The header is set up before the adapter exists, so setupHeader must not use adapter.
        setupHeader(header);

        StickyRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);
        stickyLayout = view.findViewById(R.id.stickyLayout);
        recyclerView.setOnLoadMoreListener(this);

        refreshLayout = view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    private CommonAdapter<T> createAdapter()
    {
        // getActivity supplies the adapter's context, and it is only non-null here because
        // createAdapter is called while the view is being created.
        return new CommonAdapter<T>(getActivity(), getLayoutId(), items)
        {
            @Override
            public void convertItem(ViewHolder holder, T t, int position)
            {
                HeaderRecyclerFragment.this.convertItem(holder, t, position);
            }
        };
    }

    protected abstract int getLayoutId();

    protected abstract void setupHeader(ViewGroup header);

    protected abstract void convertItem(ViewHolder holder, T data, int index);

}
