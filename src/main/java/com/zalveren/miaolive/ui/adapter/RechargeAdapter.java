/*
 * Fills a RecyclerView with top-up options from a list of Recharge entries, one inflated row per
 * entry. Binding splits on the entry id. The id "-1" becomes an info row with styled text and its
 * own icon set. Every other id shows its price, cash view and contents and gets a tap handler. A
 * tap logs an analytics event and, if a listener was registered through
 * setOnRechargeClickListener, passes the entry's id, price and cash to it.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.model.Recharge;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class RechargeAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so callers must notify the adapter after changing it; null is
     * reported as zero rows.
     */
    private List<Recharge> rechargeList;
    /**
     * Set after construction; while null, taps are still logged but reach no one.
     */
    private OnRechargeClickListener listener;
    /**
     * Used both to inflate rows and as the context for the analytics event.
     */
    private Activity activity;

    public RechargeAdapter(Activity activity, List<Recharge> rechargeList) {
        this.rechargeList = rechargeList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_recharge, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A position outside the list, e.g. 5 in a four-entry list, returns early and leaves the
        // row as it was last bound.
        if (position < 0 || position >= rechargeList.size()) return;
        final Recharge recharge = rechargeList.get(position);
        if (recharge == null) return;
        // The id "-1" marks the info row, and this branch attaches no click handler.
        if ("-1".equals(recharge.getId())) {
            itemViewHolder.rechargeView.setText(R.string.ask_questions);
            String contents = recharge.getContents();
            Spannable word = new SpannableString(contents);
            // Both spans cover the whole string, and the size 16 is in density-independent units
            // because the second argument is true.
            word.setSpan(new AbsoluteSizeSpan(16, true), 0, contents.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            word.setSpan(new ForegroundColorSpan(Color.BLACK), 0, contents.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemViewHolder.coinMoneyView.setText(word);
            itemViewHolder.welfareImage.setVisibility(View.VISIBLE);
            itemViewHolder.coinImage.setVisibility(View.GONE);
            itemViewHolder.coinStarImage.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.rechargeView.setText(recharge.getDollar());
            String cashView = recharge.getCashView();
            itemViewHolder.coinMoneyView.setText(cashView);
            itemViewHolder.coinContentView.setText(recharge.getContents());
            // Values are captured as finals at bind time so the click handler reports this entry's
            // data.
            final String id = String.valueOf(recharge.getId());
            // Falls back to the cash amount when there is no dollar text, e.g. cash 60 with a null
            // dollar gives the price "60".
            final String price = recharge.getDollar() == null ?
                    String.valueOf(recharge.getCash()) : recharge.getDollar();
            final int cash = recharge.getCash();
            itemViewHolder.moneyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(activity, "My_Topup");
                    // Arguments are passed as id, price, cash, so the interface's second parameter
                    // receives the price string whatever its name says.
                    if (listener != null)
                        listener.onRechargeClick(id, price, cash);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        return rechargeList == null || rechargeList.size() == 0 ? 0 : rechargeList.size();
    }

    public void setOnRechargeClickListener(OnRechargeClickListener listener) {
        this.listener = listener;
    }


    public interface OnRechargeClickListener {
        /**
         * Receives the entry id, its price string and its cash amount, in that order.
         */
        void onRechargeClick(String rechargeID, String id, int cash);
    }


    /**
     * Holds the row's views, looked up once when the row is inflated so binding does no repeated
     * lookups.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView rechargeView, coinMoneyView, coinContentView;
        LinearLayout moneyLayout;
        ImageView coinImage, coinStarImage, welfareImage;

        public ItemViewHolder(View itemView) {
            super(itemView);

            moneyLayout = itemView.findViewById(R.id.money_layout);
            coinMoneyView = itemView.findViewById(R.id.coin_money);
            rechargeView = itemView.findViewById(R.id.recharge);
            coinContentView = itemView.findViewById(R.id.coin_content);
            welfareImage = itemView.findViewById(R.id.imv_welfare);
            coinImage = itemView.findViewById(R.id.coin);
            coinStarImage = itemView.findViewById(R.id.coin_star);

        }
    }
}
