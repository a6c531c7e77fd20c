/*
 * Shows room users as avatars with a border colored by grade and an optional level badge, and
 * reports taps to an optional listener. Callers change the shared users list and then call
 * refresh. refresh throttles full redraws by posting pendingRefresh on a main-thread handler.
 * refresh and that runnable share lastRefreshTime and pendingRefresh. onCreateViewHolder looks up
 * the three views once per holder. onBindViewHolder sets the border color, the resized avatar and
 * which badge view is visible.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LevelIcons;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<RoomUser> users;
    /**
     * Time of the last notifyDataSetChanged, in milliseconds. It starts at 0, so the first refresh
     * redraws at once.
     */
    private long lastRefreshTime;
    private OnItemClickListener itemClickListener;
    private int avatarSize;
    /**
     * Scratch value for the bind in progress only. It is not tied to any holder once the bind is
     * done.
     */
    private RoomUser currentUser;
    /**
     * Bound to the main looper, so the delayed redraw runs on the UI thread whichever thread calls
     * refresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pendingRefresh = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            lastRefreshTime = System.currentTimeMillis();
        }
    };

    public GalleryAdapter(Context context, List<RoomUser> users) {
        inflater = LayoutInflater.from(context);
        this.users = users;
        this.context = context;
        // 33 dp converted to pixels, used as both the target width and height when avatars are
        // decoded.
        this.avatarSize = DeviceUtils.dpToPx(context, 33.0F);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void refresh() {
        // A refresh within 500 ms of the last one is put off to the end of that window, so the
        // latest list is still shown.
        handler.removeCallbacks(pendingRefresh);
        // Example: a refresh 200 ms after the last one gives wait = 300, so the redraw is posted
        // 300 ms out. After 700 ms, wait = -200 and the redraw runs now.
        long wait = 500 - (System.currentTimeMillis() - lastRefreshTime);
        if (wait > 0) {
            handler.postDelayed(pendingRefresh, wait);
            return;
        }

        notifyDataSetChanged();
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public int getItemCount() {
        if (users.size() == 0) {
            return 0;
        } else {
            return users.size();
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View mView = inflater.inflate(R.layout.room_user_head, viewGroup, false);
        ViewHolder holder = new ViewHolder(mView);
        holder.headView = mView.findViewById(R.id.iv_user_head);
        holder.levelIcon = mView.findViewById(R.id.iv_level);
        holder.levelAroundIcon=mView.findViewById(R.id.iv_levelAround);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        currentUser = users.get(i);
        holder.user=users.get(i);

        GenericDraweeHierarchy ho= holder.headView.getHierarchy();
        // Assumes the hierarchy already has rounding params. The existing border width is kept and
        // only the color changes with the user's grand level.
        RoundingParams rp=ho.getRoundingParams();
        rp.setBorder(context.getResources().getColor((LevelIcons.getHeadColorByGrade(currentUser.getGrandLevel()))), rp.getBorderWidth());
        ho.setRoundingParams(rp);

        String photo = currentUser.getPhoto();
        FrescoHelper.loadImageResized(photo, holder.headView, avatarSize, avatarSize);
        // 显示等级
        int level = currentUser.getLevel();
        // Example: level 20 shows levelIcon and hides levelAroundIcon. Level 62 shows only
        // levelAroundIcon, while levelIcon turns INVISIBLE and keeps its space. Level 9 shows
        // levelIcon only when AppUtils.isEnabledFor(context) is true. Level 50 shows neither
        // badge.
        if ((level >= 11 && level <= 39) || (AppUtils.isEnabledFor(context) && level == 9)
                || level == 130) {
            holder.levelAroundIcon.setVisibility(View.GONE);
            holder.levelIcon.setVisibility(View.VISIBLE);
            holder.levelIcon.setImageResource(LevelIcons.getLevelIcon(level));
        } else if (level >= 61 && level < 64) {
            holder.levelAroundIcon.setVisibility(View.VISIBLE);
            holder.levelIcon.setVisibility(View.INVISIBLE);
            holder.levelAroundIcon.setImageResource(LevelIcons.getLevelIcon(level));
        } else if (level >= 64 && level < 67) {
            holder.levelAroundIcon.setVisibility(View.GONE);
            holder.levelIcon.setVisibility(View.VISIBLE);
            holder.levelIcon.setImageResource(LevelIcons.getLevelIcon(level));
        } else {
            holder.levelIcon.setVisibility(View.INVISIBLE);
            holder.levelAroundIcon.setVisibility(View.GONE);
        }

        // The listener is attached only if one is registered at bind time. Rows bound earlier keep
        // whatever click listener they already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getHolderPosition(holder);
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder
                    // has no current adapter position, and such taps are dropped.
                    if (position == -1) {
                        return;
                    }
                    // 位置可能越界
                    if (position >= users.size()) {
                        return;
                    }

                    // Passes the user stored on the holder at its last bind, not a fresh read of
                    // users at this position.
                    itemClickListener.onUserClick(holder.itemView, holder.user);
                }
            });
        }

    }

    /**
     * Subclasses can override this to change how a tapped holder's position is found before the
     * checks in the click listener.
     */
    protected int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();

    }
    /**
     * Its view fields are filled by onCreateViewHolder, and user is set on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headView;
        private ImageView levelIcon;
        private ImageView levelAroundIcon;
        private RoomUser user;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    public interface OnItemClickListener {
        void onUserClick(View view, RoomUser user);
    }
}
