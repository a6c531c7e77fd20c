/*
 * Shows one page of a gift grid: up to 8 gifts from the shared list, starting at index page * 8.
 * Each cell shows the gift icon plus either its price with a coin icon or, for gift type 5, its
 * name. A tap reports the cell's position within the page to the registered listener. A gift
 * flagged for auto-select is clicked during its own bind and the flag is then cleared.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class GiftGridViewAdapter extends RecyclerView.Adapter<GiftGridViewAdapter.GiftViewHolder> {

    private List<Gift> gifts = null;
    /**
     * count is the list size read once in the constructor, so getItemCount does not see later
     * changes to the list.
     */
    private int page, count, iconSize;
    private Context context;
    private LayoutInflater inflater;


    public GiftGridViewAdapter(Context context, List<Gift> playGifts, int page) {
        gifts = playGifts;
        this.page = page;
        count = gifts.size();
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconSize = DeviceUtils.dpToPx(context, 50.0F);
    }


    @Override
    public int getItemCount() {
        // Example: with 19 gifts, pages 0 and 1 show 8 items each and page 2 shows 19 - 16 = 3.
        return count - (page * 8) < 8 ? count - (page * 8) : 8;
    }

    @Override
    public long getItemId(int position) {
        // Maps a position on this page to its index in the whole list. Position 2 on page 1 is
        // gift 10.
        return position + (page * 8);
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new GiftViewHolder(inflater.inflate(R.layout.item_gift, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        Gift playGift = gifts.get((int) getItemId(position));
        Drawable drawable = context.getResources().getDrawable(R.drawable.gift_panel_coin);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 14 dp
        // square first.
        drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 14.0F), DeviceUtils.dpToPx(context, 14.0F));
        if (playGift.getGiftType() == 5) {
            holder.priceView.setCompoundDrawables(null, null, null, null);
            holder.priceView.setText(playGift.getName());
        } else {
            holder.priceView.setCompoundDrawables(drawable, null, null, null);
            holder.priceView.setText(String.valueOf(playGift.getPrice()));
        }

        FrescoHelper.loadImageResized(playGift.getHotIcon(), holder.iconView, iconSize, iconSize);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the position within this page, not the list index. A listener must
                    // add page * 8 to find the gift.
                    itemClickListener.onGiftClick(v, position);
                }
            }

        });

        // Set on every bind because holders are reused: positions 4 to 7 get a top margin of -10
        // dp, and 0 to 3 get none.
        updateTopMargin(holder.itemView, position);

        // Runs after the click listener is attached, so performClick reaches it. Clearing the flag
        // stops the click from firing again on a rebind.
        if (playGift.isAutoSelect()) {
            holder.itemView.performClick();
            playGift.setAutoSelect(false);
        }
    }


    private void updateTopMargin(View convertView, int position) {
        // The cast requires the item's layout params to support margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
        if (position > 3) {
            params.topMargin = -DeviceUtils.dpToPx(context, 10.0F);
        } else {
            params.topMargin = 0;
        }
        convertView.setLayoutParams(params);
    }


    private OnGiftClickListener itemClickListener;

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnGiftClickListener {
        void onGiftClick(View view, int i);
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView selectedBgView;
        SimpleDraweeView iconView;
        TextView nameView;
        TextView priceView;

        GiftViewHolder(View convertView) {
            super(convertView);
            selectedBgView = convertView.findViewById(R.id.GiftPanel_ivSelectedBg);
            iconView = convertView.findViewById(R.id.GiftPanel_ivGiftIcon);
            nameView = convertView.findViewById(R.id.GiftPanel_tvGiftName);
            priceView = convertView.findViewById(R.id.GiftPanel_tvPrice);
        }
    }

}
