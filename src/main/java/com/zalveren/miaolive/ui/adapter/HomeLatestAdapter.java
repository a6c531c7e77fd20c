/*
 * Shows the latest anchors as cells with a cover picture, new and lock markers, an optional star
 * level, a name and an area. Tapping a cell opens that anchor's room. A tap is ignored when
 * ClickThrottle reports a fast click. Otherwise it starts RoomActivity with the tapped anchor and
 * the whole anchors list under "follow_list". The list is kept by reference from the caller.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LevelIcons;

import java.util.ArrayList;

import mg.com.mlive.mliveapp.R;

public class HomeLatestAdapter extends RecyclerView.Adapter {

    private ArrayList<Anchor> anchors;
    private Context context;

    public HomeLatestAdapter(ArrayList<Anchor> anchors, Context context) {
        this.anchors = anchors;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_latest_list_item_adapter, parent, false);
        return new AnchorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnchorViewHolder viewHolder = (AnchorViewHolder) holder;
        final Anchor anchor = anchors.get(position);

        String smallPic = anchor.getSmallPic();
        // Covers are decoded square at a third of the screen width, so a 1080 px screen gives 360
        // x 360.
        int width = DeviceUtils.getScreenWidth(context) / 3;
        FrescoHelper.loadImageResized(smallPic, viewHolder.avatarView, width, width);


        int newFlag = anchor.getNewFlag();
        // Only newFlag 1 shows the marker; every other value hides it.
        viewHolder.newFlagView.setVisibility(newFlag == 1 ? View.VISIBLE : View.GONE);


        viewHolder.lockView.setVisibility(anchor.isLock() ? View.VISIBLE : View.GONE);


        // With a star badge shown, the name is limited to 4 ems, otherwise to 6. Both branches set
        // the limit because holders are reused.
        if (anchor.getStarLevel() > 0) {
            viewHolder.starLevelView.setVisibility(View.VISIBLE);
            viewHolder.starLevelView.setImageResource(LevelIcons.getStarLevelIcon(anchor.getStarLevel()));
            viewHolder.nameView.setMaxEms(4);
        } else {
            viewHolder.nameView.setMaxEms(6);
            viewHolder.starLevelView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(anchor.getAnchorName());

        String area = anchor.getArea();
        // A null or empty area falls back to the default_location string.
        if (TextUtils.isEmpty(area)) {
            viewHolder.locationView.setText(R.string.default_location);
        } else {
            viewHolder.locationView.setText(area);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickThrottle.isFastClick() is true, so such a tap starts
                // nothing.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                anchor.setFlv(anchor.getFlv());
                Intent intent = RoomActivity.createIntent(context, anchor);
                // putParcelableArrayListExtra takes an ArrayList of Parcelables, which is why the
                // field is typed ArrayList.
                intent.putParcelableArrayListExtra("follow_list", anchors);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    /**
     * Static holder that looks up each view once, when the holder is created.
     */
    private static class AnchorViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarView;
        TextView nameView;
        TextView locationView;
        ImageView newFlagView;
        ImageView starLevelView;
        ImageView lockView;

        AnchorViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.user_head);
            nameView = itemView.findViewById(R.id.user_name);
            locationView = itemView.findViewById(R.id.user_location);
            newFlagView = itemView.findViewById(R.id.new_flag);
            starLevelView = itemView.findViewById(R.id.star_level);
            lockView = itemView.findViewById(R.id.iv_lock);
        }
    }
}
