/*
 * Lists room tips, each with a name coloured from its icon_color and an image. The image comes
 * from a local PNG named by sortid in GiftManager's room tip image directory, or from the icon_img
 * URL when that file is absent. Tapping a row passes its RoomTipImage to the listener set through
 * setOnTipClickListener.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.model.RoomTipImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SelectTipAdapter extends RecyclerView.Adapter {
    private TipClickListener listener;
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 while it stays empty.
     */
    private List<RoomTipImage> tips = new ArrayList<>();

    public interface TipClickListener {
        void onTipClick(RoomTipImage tip);
    }

    class TipViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView tipImage;
        TextView tipName;
        RelativeLayout layout;

        public TipViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.Tip_layout);
            tipImage = itemView.findViewById(R.id.iv_TipImg);
            tipName = itemView.findViewById(R.id.tv_TipName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTipHolder((TipViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTipHolder(parent, viewType);
    }

    public TipViewHolder createTipHolder(ViewGroup parent, int viewType) {
        return new TipViewHolder(View.inflate(context, R.layout.select_tip_item, null));
    }

    public void bindTipHolder(TipViewHolder holder, final int position) {
        RoomTipImage roomTipImage = tips.get(position);
        // The first two characters are dropped and "#" is prefixed; for example "0xFF8800" becomes
        // "#FF8800".
        String color = "#" + roomTipImage.getIcon_color().substring(2);
        // Color.parseColor throws IllegalArgumentException on an unreadable string, and the catch
        // then falls back to white text.
        try {
            holder.tipName.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tipName.setTextColor(Color.WHITE);
        }
        holder.tipName.setText(roomTipImage.getScontent());
        // The path is the directory, a slash, the sortid and ".png"; sortid 3 gives "<dir>/3.png".
        String imgUrl = GiftManager.getInstance(context).getRoomTipImageDir() + "/" + tips.get(position).getSortid() + ".png";
        File imgFile = new File(imgUrl);
        if (imgFile.exists()) {
            holder.tipImage.setImageURI("file://" + imgUrl);
        } else {
            holder.tipImage.setImageURI(Uri.parse(roomTipImage.getIcon_img()));
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onTipClick(tips.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    public void setOnTipClickListener(TipClickListener listener) {
        this.listener = listener;
    }
}
