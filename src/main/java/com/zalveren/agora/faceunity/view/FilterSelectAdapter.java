/*
 * Builds a row of FilterItemView cells from three parallel arrays and tracks one selected
 * position. Tapping a cell moves the highlight to that cell and reports the matching filter key to
 * the listener. selectFilter sets the selected index from a key, and the highlight then appears
 * when rows are bound.
 */
package com.zalveren.agora.faceunity.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.agora.R;

public class FilterSelectAdapter extends RecyclerView.Adapter<FilterSelectAdapter.FilterViewHolder> {

    public interface OnFilterItemSelectedListener {
        void onFilterItemSelected(String filterName);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        FilterItemView item;

        FilterViewHolder(View itemView) {
            super(itemView);
            item = (FilterItemView) itemView;
        }
    }

    /**
     * Holds the cell that currently shows the highlight, so a click can clear it without
     * rebinding.
     */
    private FilterItemView selectedItem;
    /**
     * Starts at 0, so the first entry is highlighted until a click or selectFilter changes it.
     */
    private int selectedPosition;

    /**
     * ICON_RES_IDS, TEXT_RES_IDS and FILTER_KEYS share positions and must keep the same length.
     * The item count comes from TEXT_RES_IDS, while binding and clicks index the other two arrays.
     */
    private static final int[] ICON_RES_IDS = {
            R.drawable.origin,
            R.drawable.natural,
            R.drawable.mild,
            R.drawable.pretty,
            R.drawable.classic,
            R.drawable.customize
    };

    private static final int[] TEXT_RES_IDS = {
            R.string.original,
            R.string.natural,
            R.string.mild,
            R.string.pretty,
            R.string.classic,
            R.string.customize
    };

    public static final String[] FILTER_KEYS = {
            "origin",
            "electric",
            "delta",
            "slowlived",
            "tokyo",
            "customize"
    };

    private OnFilterItemSelectedListener listener;

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FilterItemView view = new FilterItemView(parent.getContext());
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterViewHolder holder, final int position) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.item.getLayoutParams();
        // The first cell gets a 15dp start margin and the others 8dp, and only the last cell gets
        // a 15dp end margin, so both ends of the row have equal padding.
        lp.setMarginStart(position == 0 ? dpToPx(holder.itemView.getContext(), 15) : dpToPx(holder.itemView.getContext(), 8));
        lp.setMarginEnd(position == ICON_RES_IDS.length - 1 ? dpToPx(holder.itemView.getContext(), 15) : 0);
        holder.item.setItemIcon(ICON_RES_IDS[position]);
        holder.item.setItemText(TEXT_RES_IDS[position]);
        // The highlight is set or cleared on every bind because recycled cells keep their previous
        // background.
        if (position == selectedPosition) {
            holder.item.showSelected();
            selectedItem = holder.item;
        } else {
            holder.item.clearSelection();
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old highlight is cleared first so only one cell shows it.
                if (selectedItem != null) {
                    selectedItem.clearSelection();
                }
                selectedItem = holder.item;
                selectedPosition = position;
                holder.item.showSelected();
                notifyFilterSelected(position);
            }
        });
    }

    private int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: a density of 1.5 and 15dp
        // gives 22.5 + 0.5 = 23 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    @Override
    public int getItemCount() {
        return TEXT_RES_IDS.length;
    }

    /**
     * An unknown name leaves the selection unchanged. No change notification is sent, so rows
     * already on screen keep their old highlight until they are bound again.
     */
    public void selectFilter(String filterName) {
        int i = 0;
        for (; i < FILTER_KEYS.length; ++i) {
            if (FILTER_KEYS[i].equals(filterName)) {
                selectedPosition = i;
                return;
            }
        }
    }

    private void notifyFilterSelected(int position) {
        if (position < 0) {
            return;
        }
        // Without a listener, the click still moves the highlight but nothing is reported.
        if (listener != null) {
            listener.onFilterItemSelected(FILTER_KEYS[position]);
        }
    }

    public void setOnFilterItemSelectedListener(OnFilterItemSelectedListener l) {
        listener = l;
    }
}
