/*
 * Lists report reasons as rows with a radio button, where only the row whose position equals
 * selectedId is drawn checked. Rows reuse a tagged ReasonViewHolder or inflate and tag a new one.
 * The selection is set from outside through setSelectedId, and the adapter does not redraw itself,
 * so rows change on their next getView.
 */
package com.zalveren.miaolive.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class ReportReasonAdapter extends BaseAdapter {
    /**
     * -1 matches no position, so no row is checked until setSelectedId is called. It is compared
     * against row positions, so it acts as a row index.
     */
    private long selectedId = -1;
    private List<String> reasons;

    public ReportReasonAdapter(List<String> reasons) {
        this.reasons = reasons;
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_reason, null);
            holder = buildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReasonViewHolder) convertView.getTag();
        }

        holder.reasonText.setText(reasons.get(position));
        // Both branches set the checked state because a recycled row may still be checked from the
        // position it showed before.
        if (selectedId == position) {
            holder.reasonRadio.setChecked(true);
        } else {
            holder.reasonRadio.setChecked(false);
        }

        return convertView;
    }

    private ReasonViewHolder buildViewHolder(View view) {
        ReasonViewHolder holder = new ReasonViewHolder();
        holder.reasonText = view.findViewById(R.id.reason);
        holder.reasonRadio = view.findViewById(R.id.reason_select);
        return holder;
    }

    static class ReasonViewHolder {
        private TextView reasonText;
        private RadioButton reasonRadio;

    }

    /**
     * Only stores the value. For example, setSelectedId(2) checks the third row the next time the
     * list rebinds it.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }
}
