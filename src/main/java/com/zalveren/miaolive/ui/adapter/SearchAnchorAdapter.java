/*
 * Binds city anchors to search result rows, each showing an avatar, a lock cover when locked, the
 * getAllnum count, and a location or distance line. When position 0 is bound and its entry has a
 * distance, the list is sorted in place by ascending distance before that row reads it, so it and
 * every later row follow that order. A tap copies the entry's fields into a new Anchor and starts
 * RoomActivity with it as the "enter_room" extra, unless ClickThrottle flags the tap as too fast.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.CityAnchor;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SearchAnchorAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so the in-place sort in onBindViewHolder also reorders the caller's list.
     */
    private List<CityAnchor> anchors;
    private Context context;

    public SearchAnchorAdapter(List<CityAnchor> anchors, Context context) {
        this.anchors = anchors;
        this.context = context;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView headIcon;
        TextView localText;
        TextView positionText;
        View lockCover;
        ImageView lockIcon;

        public ItemViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.icon_search_user_head);
            localText = view.findViewById(R.id.icon_search_local_text);
            positionText = view.findViewById(R.id.search_local_text);
            lockCover = view.findViewById(R.id.search_ivLockCover);
            lockIcon = view.findViewById(R.id.search_ivLock);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_anchor, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The sort runs only when position 0 is bound and that entry has a distance, but the
        // comparator calls compareTo on every entry's distance, so each entry must then have a
        // non-null distance.
        if (position == 0 && anchors.get(position).getDistance() != null) {
            Collections.sort(anchors, new Comparator<CityAnchor>() {

                @Override
                public int compare(CityAnchor lhs, CityAnchor rhs) {
                    return compareDistance(lhs, rhs);
                }

                public int compareDistance(CityAnchor one, CityAnchor two) {
                    return one.getDistance().compareTo(two.getDistance());
                }
            });
        }

        final CityAnchor cityAnchor = anchors.get(position);
        String headIconUrl = cityAnchor.getPhoto();
        // The literal comes first in equals, so a null URL reaches the null check instead of
        // throwing, and both cases get the bundled default picture.
        if ("".equals(headIconUrl) || headIconUrl == null) {
            ((ItemViewHolder) holder).headIcon.setImageURI(Uri.parse("res:///" + R.mipmap.pic_default));
        } else {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(headIconUrl)
                    .setAutoPlayAnimations(true).build();

            ((ItemViewHolder) holder).headIcon.setController(controller);
        }

        // Only an islock of exactly 1 counts as locked; any other value hides both the cover and
        // the icon.
        boolean locked = cityAnchor.getIslock() == 1;
        if (locked) {
            ((ItemViewHolder) holder).lockIcon.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).lockCover.setVisibility(View.VISIBLE);
        } else {
            ((ItemViewHolder) holder).lockCover.setVisibility(View.GONE);
            ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
        }
        ((ItemViewHolder) holder).localText.setText(String.valueOf(cityAnchor.getAllnum()));
        String position1 = cityAnchor.getPosition();
        // Distance is shown only when the position text is non-empty; an empty or null position
        // shows default_location even if a distance exists.
        if (position1 != null && !"".equals(position1)) {
            if (cityAnchor.getDistance() == null) {
                ((ItemViewHolder) holder).positionText.setText(position1);
            } else {
                // Above 1 the value uses the distance_km string, rounded to one decimal: 2.46
                // becomes round(24.6) = 25, then 2.5. Otherwise it is scaled to distance_m and
                // truncated: 0.4567 becomes 456.
                if (cityAnchor.getDistance() > 1) {
                    //保留一位小数
                    double dis = (double) (Math.round(cityAnchor.getDistance() * 10)) / 10;
                    ((ItemViewHolder) holder).positionText.setText(context.getString(R.string.distance_km, String.valueOf(dis)));
                } else {
                    ((ItemViewHolder) holder).positionText.setText(context.getString(R.string.distance_m, (int) (cityAnchor.getDistance() * 1000)));
                }
            }
        } else {
            ((ItemViewHolder) holder).positionText.setText(R.string.default_location);
        }

        ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that isFastClick flags returns at once, so no Anchor is built and no
                // activity starts.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                Anchor anchor = new Anchor();
                anchor.setRoomId(cityAnchor.getRoomid());
                anchor.setUserIdx(cityAnchor.getUseridx());
                anchor.setServerId(cityAnchor.getServerid());
                anchor.setAnchorName(cityAnchor.getNickname());
                anchor.setGender(cityAnchor.getSex());
                // The one photo URL fills both the big and the small picture.
                anchor.setBigPic(cityAnchor.getPhoto());
                anchor.setSmallPic(cityAnchor.getPhoto());
                anchor.setFlv(cityAnchor.getFlv());
                anchor.setStarLevel(cityAnchor.getStarlevel());
                anchor.setLock(cityAnchor.getIslock());
                // Uses the context given to the constructor, not the view's context.
                Intent intent = new Intent(context, RoomActivity.class);
                intent.putExtra("enter_room", anchor);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }
}
