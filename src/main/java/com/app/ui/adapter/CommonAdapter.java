/*
 * Generic RecyclerView adapter that inflates the same layoutId for every row and wraps it in the
 * app's ViewHolder. Each position is bound by passing items.get(position) to the abstract
 * convertItem. Click and long-click listeners are attached once per created holder. When fired,
 * they look up the holder's current adapter position and forward that item to itemListener, if one
 * is set. items is used by reference, so callers change that list and then call a notify method.
 */
package com.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter
{
    protected FragmentActivity activity;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutId;

    private ItemClickListener<T> itemListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever produces the app's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return newViewHolder(parent, viewType);
    }

    public CommonAdapter(FragmentActivity activity, int layoutId, List<T> items)
    {
        this.activity = activity;
        // With a null activity the constructor stops here, so inflater, layoutId and items stay
        // unset.
        if (activity == null) {
            return;
        }
        inflater = LayoutInflater.from(activity);
        this.layoutId = layoutId;
        this.items = items;
    }

    public void setItemListener(ItemClickListener<T> itemListener)
    {
        this.itemListener = itemListener;
    }


    public ViewHolder newViewHolder(final ViewGroup parent, int viewType)
    {
        // A null convertView makes obtain inflate a new row every time. Position starts at -1 and
        // is replaced by setPosition on each bind.
        final ViewHolder holder = ViewHolder.obtain(activity, null, parent, layoutId, -1);
        // Listeners are attached here, once per holder rather than on every bind, so recycled
        // holders don't get them twice. They read the position only when a click happens.
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    protected int getItemPosition(RecyclerView.ViewHolder holder)
    {
        // getAdapterPosition accounts for pending adapter changes, so a click right after an
        // insertion resolves to the item now in that row.
        return holder.getAdapterPosition();
    }

    protected void bindClickListeners(final ViewGroup parent, final ViewHolder holder, int viewType)
    {
        // A subclass returns false from isItemEnabled to leave rows of that view type without any
        // click handling.
        if (!isItemEnabled(viewType)) {
            return;
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (itemListener != null) {
                    int position = getItemPosition(holder);
                    // NO_POSITION means the holder's item was removed or the data changed before
                    // layout caught up, so the click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemListener.onItemClick(parent, v, items.get(position), position);
                }

            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (itemListener != null) {
                    int position = getItemPosition(holder);
                    if (position == RecyclerView.NO_POSITION) {
                        // Returning false reports the long press as not consumed, so the view
                        // system can carry on with its normal handling.
                        return false;
                    }
                    return itemListener.onItemLongClick(parent, v, items.get(position), position);
                }
                return false;
            }
        });
    }

    public void bindViewHolder(ViewHolder holder, int position)
    {
        // The holder's own position is updated before the subclass binds the row.
        holder.setPosition(position);
        convertItem(holder, items.get(position), position);

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public abstract void convertItem(ViewHolder holder, T item, int position);

    protected boolean isItemEnabled(int viewType)
    {
        // The default enables clicks for every view type.
        return true;
    }
}
