/*
 * Shows the room's players as circular avatars with nickname, audio status and lock icon, and
 * reports avatar taps on online players to an OnPlayerClickListener. Each bind first resets border
 * and name colour to white, then tints them for the selected player or a public-mic player;
 * offline players are hidden unless the current user's led level is special. selectedIndex and
 * ledLevel are shared by every bind, and setSelectedIndex and refreshLed change them and can
 * redraw all rows.
 */
package com.zalveren.miaolive.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.LevelIcons;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * des：私播界面适配器
 */

public class PrivatePlayerAdapter extends RecyclerView.Adapter<PrivatePlayerAdapter.PlayerViewHolder> {

    private LayoutInflater inflater;
    private List<RoomUser> players;
    private Context context;
    private int selectedIndex;
    private HashMap<String, String> nameCache = new HashMap<>();
    private int avatarSize;
    private int ledLevel;

    private OnPlayerClickListener listener = null;

    public PrivatePlayerAdapter() {
    }

    public PrivatePlayerAdapter(Context context, List<RoomUser> players, int selectIndex) {
        this.inflater = LayoutInflater.from(context);
        this.players = players;
        this.context = context;
        this.selectedIndex = selectIndex;
        // Square resize target for avatar images: 70 dp in pixels.
        this.avatarSize = DeviceUtils.dpToPx(context, 70.0F);
        // Read here and again only in refreshLed.
        this.ledLevel = UserSession.getInstance().getUser().getLed();
    }

    public void setOnItemClickListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads the led level, then always redraws every row with the new selection.
     */
    public void refreshLed(int selectIndex) {
        ledLevel = UserSession.getInstance().getUser().getLed();
        setSelectedIndex(selectIndex, true);
    }

    /**
     * With isRefresh false only the field changes; rows already shown keep their old highlight
     * until they are bound again.
     */
    public void setSelectedIndex(int selectedIndex, boolean isRefresh) {
        this.selectedIndex = selectedIndex;
        if (isRefresh) {
            this.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if (players.size() == 0) {
            return 0;
        } else {
            return players.size();
        }
    }

    /**
     * The holder's views are found here and not in the PlayerViewHolder constructor, so holders
     * must be built through this method.
     */
    public PlayerViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_drawer, parent, false);
        PlayerViewHolder playerViewHolder = new PlayerViewHolder(view);
        playerViewHolder.avatar = view.findViewById(R.id.iv_player_head);
        playerViewHolder.name = view.findViewById(R.id.tv_mic_name);
        playerViewHolder.name.setSelected(true);
        playerViewHolder.audioIcon = view.findViewById(R.id.iv_audio_status);
        playerViewHolder.lockIcon = view.findViewById(R.id.iv_lock);
        return playerViewHolder;
    }

    public void bindHolder(final PlayerViewHolder holder, int position) {
        final RoomUser user = players.get(position);
        String name = user.getPhoto();
        FrescoHelper.loadImageResized(name, holder.avatar, avatarSize, avatarSize);
        holder.name.setText(user.getNickname());
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) holder.avatar.getHierarchy();
        RoundingParams rounding = hierarchy.getRoundingParams();

        // Reset to white first because rows are recycled; the branches below change this only for
        // a selected or public-mic player.
        rounding.setBorder(context.getResources().getColor(R.color.white), rounding.getBorderWidth());
        holder.name.setTextColor(context.getResources().getColor(R.color.white));

        // Any non-zero online value counts as online.
        if (user.getOnline() != 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.audioIcon.setVisibility(View.VISIBLE);
            // live_anim is cast to AnimationDrawable and started; live_green is set as a still
            // image.
            if (user.isAudioOn()) {
                holder.audioIcon.setImageResource(R.drawable.live_anim);
                ((AnimationDrawable) holder.audioIcon.getDrawable()).start();
            } else {
                holder.audioIcon.setImageResource(R.drawable.live_green);
            }

            // selectedIndex is compared with the user's idx, not the row position; the selected
            // user gets the drawer_second border and name colour, which takes priority over the
            // public-mic border.
            if (user.getIdx() == selectedIndex) {
                rounding.setBorder(context.getResources().getColor(R.color.drawer_second), rounding.getBorderWidth());
                holder.name.setTextColor(context.getResources().getColor(R.color.drawer_second));
            } else {
                if (user.isPublicMic()) {
                    rounding.setBorder(context.getResources().getColor(R.color.color_primary), rounding.getBorderWidth());
                }
            }
        } else {
            holder.audioIcon.setVisibility(View.GONE);
            // Offline rows stay visible only when the current user's led level is special.
            if (LevelIcons.isSpecialLevel(ledLevel)) {
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }

        // The changed rounding params are set back so the hierarchy applies the new border colour.
        hierarchy.setRoundingParams(rounding);
        // A listener must be set before an online player's avatar is tapped, since it is called
        // with no null check; offline taps show a centred anchor_offline toast instead.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "Live_BarleyClick");
                if (user.getOnline() != 0) {
                    listener.onPlayerClick(user);
                } else if (user.getOnline() == 0) {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.anchor_offline), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


        // Lock shown only when the user has a password and the remembered-password flag is 0.
        if (user.isHasPassword() && user.getRememberedPassword() == 0) {
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fields are filled by createHolder, not by this constructor.
     */
    static class PlayerViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView name;
        private ImageView audioIcon;
        private ImageView lockIcon;

        public PlayerViewHolder(View itemView) {
            super(itemView);

        }
    }

    public interface OnPlayerClickListener {
        void onPlayerClick(RoomUser user);
    }
}
