/*
 * Lists blocked users in a RecyclerView and reports taps on each row's unblock label to an
 * OnUnblockListener. Every row uses the same layout, and bindUser fills the avatar, nickname,
 * gender icon, level and grade, and user id from the BlockLiveUser at that position. The adapter
 * only hands the user and position out; it does not remove the entry or refresh the list itself.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.BlockLiveUser;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class BlockLiveUserAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BlockLiveUser> users;

    /**
     * Optional; unblock taps do nothing while it is null.
     */
    private OnUnblockListener listener;

    public BlockLiveUserAdapter(Context context, List<BlockLiveUser> users) {
        this.users = users;
        this.context = context;
    }

    public void setOnUnblockListener(OnUnblockListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type, so every row gets a UserViewHolder.
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_block_live_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindUser(holder, position);
    }

    private void bindUser(RecyclerView.ViewHolder holder, final int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        String smallPic = users.get(position).getSmallPic();
        loadHead(userViewHolder.headView, smallPic);
        double screenDensity = DeviceUtils.getScreenDensity(context);
        int maxEmsForRecyclerView = 9;
        // The nickname is capped at 7 ems when the density is exactly 1.5 and at 9 ems for every
        // other density, since each other branch also sets 9.
        if (screenDensity == 1.5) {
            maxEmsForRecyclerView = 7;
        } else if (screenDensity == 2.0f || screenDensity == 3.0f) {
            maxEmsForRecyclerView = 9;
        } else if (screenDensity > 4.0) {
            maxEmsForRecyclerView = 9;
        } else if (screenDensity == 4.0) {
            maxEmsForRecyclerView = 9;
        }
        //Set up nicknames with length
        userViewHolder.nickView.setMaxEms(maxEmsForRecyclerView);
        userViewHolder.nickView.setText(users.get(position).getMyName());
        // Gender 1 shows the boy icon; any other value, including 0, shows the girl icon.
        userViewHolder.sexView.setImageResource(users.get(position).getGender() == 1 ? R.drawable.boy : R.drawable.girl);
        userViewHolder.gradeView.setLevelAndGrade(users.get(position).getLevel(), users.get(position).getGrade());
        userViewHolder.idView.setText(String.valueOf(users.get(position).getUserIdx()));
        // The lambda keeps the bound position, so after a user is removed the rows must be rebound
        // for the index to point at the right user.
        userViewHolder.unblockView.setOnClickListener(v -> notifyUnblock(position, v));

    }

    private void notifyUnblock(int position, View view) {
        if (listener != null) {
            // The user is read from the list at tap time using the position captured at bind time.
            listener.onUnblock(users.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private void loadHead(SimpleDraweeView headView, String url) {
        if (!"".equals(url) && url != null) {
            FrescoHelper.loadImage(url, headView);
        } else {
            headView.setImageURI(Uri.parse("res:///2131231849"));
        }
    }

    /**
     * Views of one blocked-user row, looked up once when the row is inflated.
     */
    @SuppressWarnings("unchecked")
    private class UserViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView headView;
        TextView nickView;
        ImageView sexView;
        GradeLevelView gradeView;
        TextView idView;
        TextView unblockView;

        private UserViewHolder(View view) {
            super(view);
            headView = view.findViewById(R.id.user_head);
            nickView = view.findViewById(R.id.user_nick);
            sexView = view.findViewById(R.id.user_sex);
            gradeView = view.findViewById(R.id.user_grade_level);
            idView = view.findViewById(R.id.user_idx);
            unblockView = view.findViewById(R.id.unBlock_tv);

        }
    }

    public interface OnUnblockListener {
        /**
         * Receives the tapped user and its adapter position.
         */
        void onUnblock(BlockLiveUser user, int position);
    }
}
