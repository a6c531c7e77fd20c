/*
 * Shows gifts with a single selection: the row at selectedPosition gets a 65dp icon and a visible
 * selected background, and every other row gets a 50dp icon with the background hidden.
 * selectedHolder remembers which holder is drawn as selected, so a tap can shrink that one row
 * directly and enlarge the tapped one without a rebind. getSelectedPosition lets the caller read
 * the current choice.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SelectGiftLockRoomAdapter extends RecyclerView.Adapter {
    private List<Gift> gifts = null;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 0, so the first gift is selected before any tap, and it stays 0 even for an empty
     * list.
     */
    private int selectedPosition = 0;
    /**
     * Set whenever the selected position is bound or tapped; a tap uses it to turn off the old
     * selection.
     */
    private GiftViewHolder selectedHolder;

    public SelectGiftLockRoomAdapter(Context context, List<Gift> showGifts) {
        this.gifts = showGifts;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public GiftViewHolder createGiftHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(inflater.inflate(R.layout.item_gift, parent, false));
    }

    public void bindGiftHolder(final GiftViewHolder holder, final int position) {
        Gift gift = gifts.get(position);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set here to 14dp
        // square first.
        Drawable drawable = context.getResources().getDrawable(R.drawable.gift_panel_coin);
        drawable.setBounds(0, 0, DeviceUtils.dpToPx(context, 14), DeviceUtils.dpToPx(context, 14));
        //type==5 显示礼物名字, 不显示价格图标
        if (gift.getGiftType() == 5) {
            // The drawable is cleared explicitly, because a reused holder may still carry the coin
            // from an earlier gift.
            holder.priceText.setCompoundDrawables(null, null, null, null);
            holder.priceText.setText(gift.getName());
        } else {
            holder.priceText.setCompoundDrawables(drawable, null, null, null);
            holder.priceText.setText(String.valueOf(gift.getPrice()));
        }

        FrescoHelper.loadImage(gift.getHotIcon(), holder.giftIcon);
        // Selection is applied both ways on every bind, so a reused holder never keeps an old
        // enlarged state.
        if (selectedPosition == position) {
            setSelected(holder, true);
            selectedHolder = holder;
        } else {
            setSelected(holder, false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the gift that is already selected changes nothing.
                if (selectedPosition == position) {
                    return;
                }
                if (selectedHolder != null && selectedHolder != holder) {
                    ViewGroup.LayoutParams params = selectedHolder.giftIcon.getLayoutParams();
                    setSelected(selectedHolder, false);
                }

                setSelected(holder, true);
                selectedHolder = holder;
                // position is the value captured when this row was bound.
                selectedPosition = position;
            }
        });
    }

    private void setSelected(GiftViewHolder holder, boolean selected) {
        ViewGroup.LayoutParams params = holder.giftIcon.getLayoutParams();
        // Width and height change together: 65dp when selected, 50dp otherwise.
        params.width = DeviceUtils.dpToPx(context, selected ? 65 : 50);
        params.height = DeviceUtils.dpToPx(context, selected ? 65 : 50);
        holder.giftIcon.setLayoutParams(params);
        holder.selectedBg.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView giftIcon;
        ImageView selectedBg;
        TextView nameText, priceText;

        GiftViewHolder(View view) {
            super(view);
            selectedBg = view.findViewById(R.id.GiftPanel_ivSelectedBg);
            giftIcon = view.findViewById(R.id.GiftPanel_ivGiftIcon);
            nameText = view.findViewById(R.id.GiftPanel_tvGiftName);
            priceText = view.findViewById(R.id.GiftPanel_tvPrice);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftHolder((GiftViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftHolder(parent, viewType);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
