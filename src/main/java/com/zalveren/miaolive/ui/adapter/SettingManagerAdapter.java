/*
 * Shows room managers as rows with an avatar, a nickname whose ems limit depends on screen
 * density, a gender icon and a grade level. A long press on a row's layout passes its position,
 * user index and room id to the ManagerLongClickListener set by setListener. The rooms list is
 * kept as passed in, not copied.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.model.LiveRoom;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.util.DeviceUtils;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class SettingManagerAdapter extends RecyclerView.Adapter {

    private List<LiveRoom> rooms;
    private ManagerLongClickListener listener;
    private Context context;

    public void setListener(ManagerLongClickListener listener) {
        this.listener = listener;
    }

    public SettingManagerAdapter(List<LiveRoom> rooms, Context context) {
        this.rooms = rooms;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_manager, parent, false);
        return new ManagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindManagerHolder((ManagerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }


    private void bindManagerHolder(ManagerViewHolder holder, final int position) {

        String headIconUrl = rooms.get(position).getPhoto();

        // Null or the empty string gets the bundled default avatar. Any other value goes to
        // Uri.parse.
        if (headIconUrl == null || "".equals(headIconUrl)) {
            holder.headIcon.setImageURI(Uri.parse("res:///" + R.mipmap.pic_default));
        } else {
            holder.headIcon.setImageURI(Uri.parse(headIconUrl));
        }

        //  根据屏幕区分的名字最大长度
        int maxEms;
        // The density is matched exactly: 1.5 gives 10 ems, 2.0 gives 11, 3.0 gives 12, and 4.0
        // gives 13. Any other value, such as 1.0 or 2.75, gives 14.
        double density = DeviceUtils.getScreenDensity(context);
        if (density == 1.5) {
            maxEms = 10;
        } else if (density == 2.0) {
            maxEms = 11;
        } else if (density == 3.0) {
            maxEms = 12;
        } else if (density == 4.0) {
            maxEms = 13;
        } else {
            maxEms = 14;
        }

        // 名字
        holder.nickText.setMaxEms(maxEms);
        holder.nickText.setText(rooms.get(position).getNickname());

        // Only gender 1 shows the boy icon; every other value, 0 included, shows the girl icon.
        if (rooms.get(position).getGender() == 1) {
            holder.sexIcon.setImageResource(R.drawable.boy);
        } else {
            holder.sexIcon.setImageResource(R.drawable.girl);
        }

        holder.gradeView.setLevel(rooms.get(position).getLevel(), 0);

        // The listener sits on the manager_layout view found in the holder, not on itemView.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (listener != null) {
                    // position is the one captured at bind time, and the ids are read from rooms
                    // at that index when the press happens.
                    listener.onManagerLongClick(position, rooms.get(position).getUserIdx(), rooms.get(position).getRoomId());
                }
                // Returns true even without a listener, so the long press is always consumed.
                return true;
            }
        });
    }

    public interface ManagerLongClickListener {
        /**
         * Receives the row index along with the manager's user index and room id.
         */
        void onManagerLongClick(int position, int userIdx, int roomId);
    }


    private class ManagerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        SimpleDraweeView headIcon;
        TextView nickText;
        ImageView sexIcon;
        GradeLevelView gradeView;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.manager_layout);
            headIcon = itemView.findViewById(R.id.user_head);
            nickText = itemView.findViewById(R.id.user_nick);
            sexIcon = itemView.findViewById(R.id.user_sex);
            gradeView = itemView.findViewById(R.id.user_grade_level);
        }
    }

}
