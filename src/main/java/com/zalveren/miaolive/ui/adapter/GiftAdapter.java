/*
 * Shows one ImageView per drawable resource id, reusing rows through a GiftViewHolder kept in each
 * view's tag.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class GiftAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Integer> iconIds;

    public GiftAdapter(Context context, List<Integer> iconIds) {
        this.iconIds = iconIds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget never calls getItem or getView against it.
        return iconIds == null ? 0 : iconIds.size();
    }

    @Override
    public Object getItem(int position) {
        return iconIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params of item_gift_count are not
            // applied.
            convertView = inflater.inflate(R.layout.item_gift_count, null);
            holder = new GiftViewHolder();
            holder.icon = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        Integer iconId = iconIds.get(position);
        // Each entry is used directly as a drawable resource id.
        holder.icon.setImageResource(iconId);
        return convertView;
    }

    static class GiftViewHolder {
        ImageView icon;
    }

}
