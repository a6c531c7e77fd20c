package com.zalveren.miaolive.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.ui.adapter.CommonAdapter;
import com.app.ui.adapter.ItemClickListener;
import com.app.ui.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.ui.view.SlidingButtonView;
import com.zalveren.miaolive.util.TimeFormatter;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * Conversation list with a sliding delete menu. At most one open menu is tracked, and while it is
 * open, any tap on a row only closes it.
 */
public class PrivateChatRecyclerAdapter extends CommonAdapter<RoomUser> implements SlidingButtonView.SlidingButtonListener {

    private OnChatItemListener listener;
    private SlidingButtonView currentItemView;
    private SlidingButtonView openedMenuView = null;

    public PrivateChatRecyclerAdapter(FragmentActivity context, List<RoomUser> list) {
        super(context, R.layout.item_friend, list);
        setItemListener(new ItemClickListener<RoomUser>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, RoomUser roomUser, int position) {

                // With a menu open, the first tap closes it instead of opening the chat.
                if (hasOpenedMenu()) {
                    closeOpenedMenu();
                } else {
                    if (listener != null) {
                        listener.onItemClick(view, roomUser);
                    }
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, RoomUser t, int position) {
                return false;
            }
        });
    }

    @Override
    public void convertItem(final ViewHolder holder, final RoomUser user, int position) {
        LinearLayout linearLayout = (LinearLayout) holder.findView(R.id.cl_content);
        ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
        lp.width = ScreenUtils.getWidth();
        linearLayout.setLayoutParams(lp);

        currentItemView = (SlidingButtonView) holder.getItemView();
        SimpleDraweeView ivHead = (SimpleDraweeView) holder.findView(R.id.iv_friend_head);
        TextView friendName = (TextView) holder.findView(R.id.tv_friend_name);
        ImageView userSex = (ImageView) holder.findView(R.id.user_sex);
        GradeLevelView ivStar = (GradeLevelView) holder.findView(R.id.iv_star);
        TextView message = (TextView) holder.findView(R.id.tv_message);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvDelete = (TextView) holder.findView(R.id.tv_delete);
        TextView advert = (TextView) holder.findView(R.id.tv_pm);
        TextView unread = (TextView) holder.findView(R.id.tv_unread);

        currentItemView.setSlidingButtonListener(this);

        // A first row with unread count -1 is an advert entry. It cannot be slid, and it shows the
        // advert label instead of a time.
        if (position == 0 && user.getUnreadCount() == -1) {
            currentItemView.setCanTouch(false);
            tvTime.setVisibility(View.GONE);
            advert.setVisibility(View.VISIBLE);
        } else {
            currentItemView.setCanTouch(true);
            advert.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(TimeFormatter.formatRelativeTime(activity, user.getChatTime().getTime()));
        }

        // idx 0 is the system account. It gets a fixed name and sex icon, and its level is hidden.
        if (user.getIdx() == 0) {
            friendName.setText(activity.getString(R.string.system_cat));
            userSex.setImageResource(R.drawable.girl);
            ivStar.setVisibility(View.GONE);
        } else {
            ivHead.setImageURI(Uri.parse(user.getPhoto()));
            friendName.setText(user.getNickname());
            userSex.setImageResource(user.getSex() == 1 ? R.drawable.boy : R.drawable.girl);
            ivStar.setLevel(user.getLevel(), user.getGrandLevel());
            ivStar.setVisibility(View.VISIBLE);
        }

        message.setText(user.getRecentContent());
        if (user.getUnreadCount() > 0) {
            unread.setVisibility(View.VISIBLE);
            // Counts of 100 or more show as "99+".
            if (user.getUnreadCount() < 100) {
                unread.setText(String.valueOf(user.getUnreadCount()));
            } else {
                unread.setText("99+");
            }
        } else {
            unread.setVisibility(View.GONE);
        }

        // Uses the same rule as the item click listener: with a menu open, the tap only closes it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasOpenedMenu()) {
                    closeOpenedMenu();
                } else {
                    if (listener != null) {
                        listener.onItemClick(holder.getItemView(), user);
                    }
                }
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(holder.getItemView(), user);
                    // After the delete callback, the open menu is closed and the whole list is
                    // rebound.
                    closeOpenedMenu();
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onMenuOpened(View view) {
        // Remembers the row whose menu slid open, replacing any earlier one.
        openedMenuView = (SlidingButtonView) view;
    }

    @Override
    public void onItemTouched(SlidingButtonView slidingButtonView) {
        // Touching a different row closes the open menu. Touching the open row itself leaves it
        // open.
        if (hasOpenedMenu()) {
            if (openedMenuView != slidingButtonView) {
                closeOpenedMenu();
            }
        }
    }

    /**
     * Must only run while a menu is open, since openedMenuView is dereferenced without a check.
     */
    private void closeOpenedMenu() {
        openedMenuView.closeMenu();
        openedMenuView = null;
    }

    private Boolean hasOpenedMenu() {
        return openedMenuView != null;
    }

    public void setListener(OnChatItemListener listener) {
        this.listener = listener;
    }

    public interface OnChatItemListener {
        void onItemClick(View view, RoomUser user);

        void onDeleteClick(View view, RoomUser user);
    }
}
