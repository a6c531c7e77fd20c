/*
 * Shows a ranked list of users as ListView rows, numbered from one, with the top three styled
 * apart. getView reuses a recycled row when it carries a RankViewHolder tag. Otherwise it inflates
 * a new row and builds the holder through buildViewHolder. It then fills the rank, avatar, name
 * and cash views for the position. The list passed in is kept by reference, so the row count and
 * contents follow its current state.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.RedPacketRank;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class RedPacketRankAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read on every getCount and getView call, so changes the caller makes to this same list
     * appear on the next rebind.
     */
    private List<RedPacketRank> rankList;

    public RedPacketRankAdapter(Context context, List<RedPacketRank> rankList) {
        this.context = context;
        this.rankList = rankList;
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        // A recycled view without a tag is treated like no view and replaced, so the cast below
        // only runs on views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_packet_rank, null);
            holder = buildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        // Ranks are one-based: position 0 shows "1".
        holder.rankNum.setText(String.valueOf(position + 1));
        // Positions 0, 1 and 2 show the rank background and theme colors. Every later row resets
        // both colors to white and hides the background, because a recycled row may have shown a
        // top-three entry before.
        if (position < 3) {
            holder.bgRank.setVisibility(View.VISIBLE);
            holder.rankNum.setTextColor(context.getResources().getColor(R.color.packet_word));
            holder.userName.setTextColor(context.getResources().getColor(R.color.vip_name));
        } else {
            holder.bgRank.setVisibility(View.GONE);
            holder.rankNum.setTextColor(Color.WHITE);
            holder.userName.setTextColor(Color.WHITE);
        }

        String photo = rankList.get(position).getPhoto();
        // An empty photo string falls back to a bundled resource URI; any other value is parsed as
        // the image URI as is.
        if ("".equals(photo)) {
            holder.userHead.setImageURI(Uri.parse("res:///2131231015"));
        } else {
            holder.userHead.setImageURI(Uri.parse(photo));
        }
        holder.userName.setText(rankList.get(position).getNickname());
        // A TextView must be selected for marquee scrolling to run, if its layout enables it.
        holder.userName.setSelected(true);
        String cash = context.getString(R.string.coin_num, rankList.get(position).getCash());
        // The split index handed to TextUtil.setPartialStyledText is two characters before the end
        // of the formatted coin string; for example, a 7-character string gives index 5.
        TextUtil.setPartialStyledText(holder.cashNum, cash, cash.length() - 2, 16, Color.WHITE, 12, context.getResources().getColor(R.color.vip_name_60));
        return convertView;
    }

    /**
     * Looks each child up once per inflated row, so later binds of that row skip findViewById.
     */
    private RankViewHolder buildViewHolder(View view) {
        RankViewHolder holder = new RankViewHolder();
        holder.bgRank = view.findViewById(R.id.bg_rank);
        holder.rankNum = view.findViewById(R.id.rank_num);
        holder.userHead = view.findViewById(R.id.user_head);
        holder.userName = view.findViewById(R.id.user_name);
        holder.cashNum = view.findViewById(R.id.cash_num);
        return holder;
    }

    static class RankViewHolder {
        private ImageView bgRank;
        private TextView rankNum;
        private SimpleDraweeView userHead;
        private TextView userName;
        private TextView cashNum;
    }
}
