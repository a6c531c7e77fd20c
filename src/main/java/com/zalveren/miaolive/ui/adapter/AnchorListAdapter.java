/*
 * Fills a RecyclerView of live anchors and advertisement rows from one Anchor list, using either a
 * large layout as tall as the screen width or a small layout of width / 2.1. getItemViewType
 * returns 2 for entries that are advertisements and 1 otherwise, and both onCreateViewHolder and
 * onBindViewHolder branch on that value to anchor or ad holders. Tapping an anchor cover opens
 * RoomActivity with the follow list followed by the current anchors; tapping an ad logo reports
 * the click and then opens a room, a game or a web page depending on which advertisement fields
 * are set. isLarge is read when views are inflated and bound, so changing it only shows after
 * views are recreated.
 */
package com.zalveren.miaolive.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.mytask.Advertisement;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.StatsReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class AnchorListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<Anchor> anchors;
    /**
     * Chooses large or small layouts in onCreateViewHolder and, during binding, the cover size,
     * the ad counter text and the analytics label; setLarge does not notify the RecyclerView.
     */
    private boolean isLarge = true;
    private boolean isFollowMode = false;
    /**
     * Entries placed before the anchors in the list handed to RoomActivity; it starts empty, so a
     * cover tap works even if setFollowList is never called.
     */
    private List<Anchor> followList = new ArrayList<>();

    public AnchorListAdapter(ArrayList<Anchor> anchors, FragmentActivity activity, boolean isLargeView) {
        this.anchors = anchors;
        this.activity = activity;
        isLarge = isLargeView;
    }

    public void setFollowList(List<Anchor> followList) {
        this.followList = followList;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public void setFollowMode(boolean followMode) {
        isFollowMode = followMode;
    }

    // 2: advertisement item, 1: anchor item
    @Override
    public int getItemViewType(int position) {
        Anchor anchor = anchors.get(position);
        if (anchor.isAdvertisement()) {
            return 2;
        }
        return 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType != 2) {
            View anchorView;
            if (isLarge) {
                anchorView = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_info_large, parent, false);
                ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
                // Large rows are square, with height equal to the screen width; small rows use
                // width / 2.1, so a 1080 px wide screen gives 514 px after the int cast.
                layoutParams.height = ScreenUtils.getWidth();
                anchorView.setLayoutParams(layoutParams);
            } else {
                anchorView = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_info_small, parent, false);
                ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getWidth() / 2.1);
                anchorView.setLayoutParams(layoutParams);
            }
            holder = new AnchorViewHolder(anchorView);
        } else {
            View adView;
            if (isLarge) {
                adView = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_ad_large, parent, false);
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.height = ScreenUtils.getWidth();
                adView.setLayoutParams(layoutParams);
            } else {
                adView = LayoutInflater.from(activity).inflate(R.layout.item_anchor_list_ad_small, parent, false);
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getWidth() / 2.1);
                adView.setLayoutParams(layoutParams);
            }
            holder = new AdViewHolder(adView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the current entry rather than read from the holder, and it
        // is also saved as the item view's tag; any type other than 1 or 2 binds nothing.
        int type = getItemViewType(position);
        holder.itemView.setTag(type);
        switch (type) {
            case 1:
                bindAnchor((AnchorViewHolder) holder, position);
                break;
            case 2:
                bindAd((AdViewHolder) holder, position);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }

    private void bindAnchor(AnchorViewHolder holder, int position) {
        // Bind anchor
        Anchor anchor = anchors.get(position);
        int gameId = anchor.getGameid();
        // A game id of 0 hides the game icon; otherwise the icon URL ends in the id, so id 12
        // loads ".../12.png".
        if (gameId != 0) {
            holder.gameIcon.setVisibility(View.VISIBLE);
            FrescoHelper.loadImage("https://img.media.example/pic/room/" + anchor.getGameid() + ".png",
                    holder.gameIcon);
        } else {
            holder.gameIcon.setVisibility(View.GONE);
        }
        holder.viewNumView.setText(String.valueOf(anchor.getTotalNum()));
        String coverUrl = anchor.getBigPic();
        int windowWidth = DeviceUtils.getScreenWidth(activity);
        // The cover is requested at screen width in large mode and half of it in small mode,
        // square in both.
        int coverWidth = isLarge ? windowWidth : windowWidth / 2;
        FrescoHelper.loadImageResized(coverUrl, holder.coverView, coverWidth, coverWidth);
        // Limit the nickname width depending on the star level icon and screen density.
        if (anchor.getStarLevel() > 0) {
            holder.starView.setVisibility(View.VISIBLE);
            holder.starView.setImageResource(LevelIcons.getStarLevelIcon(anchor.getStarLevel()));
            // With a star icon the nickname is capped at 9 ems, or 7 ems when the screen density
            // is exactly 1.5.
            int maxEmsForRecyclerView = 9;
            if (DeviceUtils.getScreenDensity(activity) == 1.5) {
                maxEmsForRecyclerView = 7;
            }
            holder.nicknameView.setMaxEms(maxEmsForRecyclerView);
        } else {
            holder.starView.setVisibility(View.GONE);
            // Without a star, only unsigned anchors in small mode get a 5-em limit. Other rows
            // have no limit.
            holder.nicknameView.setMaxWidth(Integer.MAX_VALUE);
            if (!isLarge && anchor.getIsSign() == 0) {
                holder.nicknameView.setMaxEms(5);
            }
        }
        // The family label is hidden when null or empty and shown otherwise; both branches run
        // because holders are reused.
        String familyName = anchor.getFamilyName();
        if (TextUtils.isEmpty(familyName)) {
            holder.familyView.setVisibility(View.GONE);
        } else {
            holder.familyView.setVisibility(View.VISIBLE);
            holder.familyView.setText(familyName);
        }

        holder.nicknameView.setText(anchor.getAnchorName());
        // Locked rooms show both a lock icon and a cover overlay; unlocked rooms hide both.
        holder.lockIcon.setVisibility(anchor.isLock() ? View.VISIBLE : View.GONE);
        holder.lockCover.setVisibility(anchor.isLock() ? View.VISIBLE : View.GONE);
        String area = anchor.getArea();
        if (TextUtils.isEmpty(area)) {
            // Anchors with no area show a fixed fallback text instead of a blank label.
            area = "From M Star";
        }
        holder.distanceView.setText(area);
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps that come too fast are dropped by ClickThrottle before anything else
                // runs.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (isFollowMode) {
                    MobclickAgent.onEvent(activity, "Follow_Entry");
                }
                anchor.setFlv(anchor.getFlv());
                Intent intent = RoomActivity.createIntent(activity, anchor);
                // The list passed on is followList first, then all anchors: follows [F1] and
                // anchors [A1, A2] give [F1, A1, A2], and an anchor in both lists appears twice.
                List<Anchor> combineList = new ArrayList<>();
                combineList.addAll(anchors);
                combineList.addAll(0, followList);
                // The cast holds because combineList is created as an ArrayList.
                intent.putParcelableArrayListExtra("follow_list", (ArrayList<Anchor>) combineList);
                activity.startActivity(intent);
            }
        });
    }

    private void bindAd(AdViewHolder holder, int position) {
        // Ad rows read all their content from the Advertisement held by the Anchor entry at this
        // position.
        final Advertisement advertisement = anchors.get(position).getAdvertisement();
        FrescoHelper.loadImage(advertisement.getSmallPic(),
                holder.logoView);
        holder.titleView.setText(advertisement.getAdTitle());
        holder.contentView.setText(advertisement.getAdContent());
        if (isLarge) {
            // Large ad rows show a number drawn again on each bind, from 100 to 1999:
            // Math.random() * 1900 stays below 1900 and the int cast drops the fraction.
            int randomTotalNum = (int) (Math.random() * 1900) + 100;
            holder.totalNumView.setText(String.valueOf(randomTotalNum));
        } else {
            // Place ad type instead.
            holder.totalNumView.setText(advertisement.getAdType());
        }

        holder.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // The click is reported with the user id only when a session user exists; the
                // analytics event below is sent either way.
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    StatsReporter.reportAdSpotClick(activity, user.getIdx(), advertisement.getId());
                }

                HashMap<String, String> advertisementMap = new HashMap<>();
                if (isLarge) {
                    advertisementMap.put("main_hotList_ad_click", "largeView");
                    MobclickAgent.onEvent(activity, "main_hotList_ad_click", advertisementMap);
                } else {
                    advertisementMap.put("main_hotList_ad_click", "smallView");
                    MobclickAgent.onEvent(activity, "main_hotList_ad_click", advertisementMap);
                }
                // Targets are tried in order: room id, then game id, then ad link; an ad with none
                // of these only records the click.
                if (advertisement.getRoomid() != 0) {
                    // Room Id!=0 means this an anchor ad.
                    Anchor anchor = new Anchor();
                    anchor.setRoomId(advertisement.getRoomid());
                    anchor.setUserIdx(advertisement.getUseridx());
                    anchor.setServerId(advertisement.getServerid());
                    // Only the room, user and server ids come from the ad; the name and stream are
                    // empty, and missing pictures become empty strings.
                    anchor.setAnchorName("");
                    anchor.setBigPic(advertisement.getBigPic() == null ? "" : advertisement.getBigPic());
                    anchor.setSmallPic(advertisement.getSmallPic() == null ? "" : advertisement.getSmallPic());
                    anchor.setFlv("");
                    activity.startActivity(RoomActivity.createIntent(activity, anchor));
                } else if (advertisement.getGameid() != 0) {
                    // Launch the game by its id.
                    GameLauncher.launchGame(activity, advertisement.getGameid());
                } else if (!TextUtils.isEmpty(advertisement.getAdLink())) {
                    Navigator.openWebPage(activity, "web_ad", advertisement.getAdTitle(), advertisement.getAdLink());
                }
            }
        });
    }


    /**
     * Views of one anchor row, looked up once when the row is inflated.
     */
    private class AnchorViewHolder extends RecyclerView.ViewHolder {

        TextView familyView;
        TextView nicknameView;
        TextView distanceView;
        ImageView starView;
        TextView viewNumView;
        ImageView lockIcon;
        SimpleDraweeView coverView;
        SimpleDraweeView gameIcon;
        View lockCover;

        AnchorViewHolder(View itemView) {
            super(itemView);
            familyView = itemView.findViewById(R.id.tv_family);
            nicknameView = itemView.findViewById(R.id.tv_nickname);
            distanceView = itemView.findViewById(R.id.tv_distance);
            viewNumView = itemView.findViewById(R.id.tv_view_num);
            starView = itemView.findViewById(R.id.iv_star_level);
            coverView = itemView.findViewById(R.id.sd_anchor_cover);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            gameIcon = itemView.findViewById(R.id.game_icon);
            lockCover = itemView.findViewById(R.id.AnchorItem_lockCover);
        }
    }


    /**
     * Views of one ad row; totalNumView shows the drawn number in large mode and the ad type in
     * small mode.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView logoView;
        TextView titleView;
        TextView contentView;
        TextView totalNumView;


        AdViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ad_big_logo);
            titleView = itemView.findViewById(R.id.ad_big_title);
            contentView = itemView.findViewById(R.id.ad_big_content);
            totalNumView = itemView.findViewById(R.id.ad_total_num);
        }
    }


}
