/*
 * Shows a list of lucky turntables, one row per LuckyTableInfo, drawing each table's slices from
 * its show type and values and showing an edit label only for non-zero table types. Taps on the
 * table or on the edit label go to a single OnTableClickListener set through
 * setOnTableClickListener; with none set, taps do nothing. The list is kept as the passed
 * reference, so callers change it and then notify the adapter.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.ui.view.LuckyTurnTable;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * des：转盘列表适配器
 */

public class LuckyTableListAdapter extends RecyclerView.Adapter<LuckyTableListAdapter.TableViewHolder> {

    /**
     * Used only to inflate row layouts.
     */
    private Context context;
    private List<LuckyTableInfo> tableList;
    private OnTableClickListener listener;

    public LuckyTableListAdapter(Context context, List<LuckyTableInfo> tableList) {
        this.context = context;
        this.tableList = tableList;
    }

    @NonNull
    @Override
    public TableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_rl_lucky_table_list, null);
        return new TableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TableViewHolder holder, final int position) {
        final LuckyTableInfo info = tableList.get(position);
        if (info != null) {
            holder.table.setSlices(info.getShowType(), info.getValues());
            // Called with false on every bind, so a recycled row never keeps an earlier setting.
            holder.table.setIsCanClickGo(false);
            // Table type 0 hides the edit label and any other value shows it; both branches set
            // visibility because rows are recycled.
            if (info.getTableType() == 0) {
                holder.edit.setVisibility(View.GONE);
            } else {
                holder.edit.setVisibility(View.VISIBLE);
            }

            // Both listeners are replaced on every bind and capture this bind's position and info;
            // the listener field is read at tap time, so one set after binding still gets taps.
            holder.table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTableClick(position, info);
                    }
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tableList.size();
    }

    /**
     * Finds the turntable and edit label once per inflated row.
     */
    class TableViewHolder extends RecyclerView.ViewHolder {

        private LuckyTurnTable table;
        private TextView edit;

        public TableViewHolder(View itemView) {
            super(itemView);
            table = itemView.findViewById(R.id.ItemLuckyTable_table);
            edit = itemView.findViewById(R.id.ItemLuckyTable_tvEdit);
        }
    }

    public void setOnTableClickListener(OnTableClickListener listener) {
        this.listener = listener;
    }

    /**
     * onEditClick gets only the position, while onTableClick also gets the row's LuckyTableInfo.
     */
    public interface OnTableClickListener {
        void onEditClick(int position);

        void onTableClick(int position, LuckyTableInfo info);
    }

}
