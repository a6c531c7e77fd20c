/*
 * Row holder that caches child views by id in a SparseArray, so repeated lookups during binding
 * skip findViewById, and offers chained setters for text and background colour. obtain either
 * builds a holder for a freshly inflated layout or reuses the one stored in a recycled view's tag.
 */
package com.app.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder
{

    private SparseArray<View> views;
    private View itemView;
    private Context context;
    private int position;
    private int layoutId;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position)
    {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        this.views = new SparseArray<>();
        // The holder stores itself as the row view's tag, and obtain's reuse branch reads it back
        // from there.
        this.itemView.setTag(this);
    }


    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            ViewHolder holder = new ViewHolder(context, convertView, parent, position);
            holder.layoutId = layoutId;
            return holder;
        } else {
            // This branch assumes the view was created by obtain, so its tag is a ViewHolder, and
            // layoutId stays the value set at creation.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public <T extends View> T findView(int id)
    {
        View view = views.get(id);
        // A lookup that found nothing is cached as null, so that id is searched again on each
        // call.
        if (null == view) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so a mismatched expected type only fails with a
        // ClassCastException where the caller uses the result.
        return (T) view;
    }


    public View getItemView()
    {
        return this.itemView;
    }


    public ViewHolder setText(int viewId, String text)
    {
        // viewId must refer to a TextView inside this row.
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int backColor)
    {
        findView(viewId).setBackgroundColor(backColor);
        return this;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
}
