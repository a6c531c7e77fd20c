/*
 * Lists recent private conversations in a popup one third of the screen tall. The user list
 * belongs to the caller and is edited in place. When it is empty, a placeholder for targetUser
 * goes on top. Deleting removes entries, and ignoreAll zeroes unread counts. Construction also
 * asks the socket for private message content, passing the stored localMaxMsgId (0 when absent).
 * Item taps go to PrivateChatListener.
 */
package com.zalveren.miaolive.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.adapter.PrivateChatRecyclerAdapter;
import com.zalveren.miaolive.ui.adapter.WrapContentLinearLayoutManager;
import com.zalveren.miaolive.util.SharedPrefs;

import java.util.Date;
import java.util.List;

import mg.com.mlive.mliveapp.R;

public class PrivateChatPopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private FragmentActivity activity;
    private View anchorView;
    private TextView ignoreAllView;
    private RecyclerView recyclerView;

    private PrivateChatRecyclerAdapter adapter;
    /**
     * Points at the caller's list; the adds and removes here change that list.
     */
    private List<RoomUser> users;
    private PrivateChatListener listener;

    private RoomUser targetUser;
    private boolean fromPrivate;

    public PrivateChatPopupWindow(FragmentActivity activity, View anchorView, List<RoomUser> userList, RoomUser targetUser, boolean fromPrivate) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        this.users = userList;
        this.targetUser = targetUser;
        this.fromPrivate = fromPrivate;

        initViews();

        // Runs before initList so the adapter starts out with the placeholder.
        insertTargetUser();

        initList();
        int localMaxMsgId = SharedPrefs.getInt(activity, "localMaxMsgId", 0);
        BaseSocket.getInstance().getPMContent(localMaxMsgId);
    }

    private void initList() {
        adapter = new PrivateChatRecyclerAdapter(activity, users);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new PrivateChatRecyclerAdapter.OnChatItemListener() {
            @Override
            public void onItemClick(View view, RoomUser user) {
                if (listener != null) {
                    listener.onUserSelected(user);
                }
            }

            @Override
            public void onDeleteClick(View view, RoomUser user) {
                // Removed from the database and then from the list; refresh puts the placeholder
                // back if the list is now empty.
                AppDatabase.getInstance(activity).deleteRecentChat(user.getIdx());
                users.remove(user);
                PrivateChatPopupWindow.this.refresh();
            }
        });
    }

    private void initViews() {
        contentView = View.inflate(activity, R.layout.pop_private_chat, null);
        ignoreAllView = contentView.findViewById(R.id.ignoreAll);
        recyclerView = contentView.findViewById(R.id.private_chat_recyclerView);

        ignoreAllView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, a 1920-pixel-tall screen gives a 640-pixel popup.
        setHeight(ScreenUtils.getHeight() / 3);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ignoreAll:
                ignoreAll();
                break;
            default:
                break;
        }
    }


    // 显示在屏幕上
    public void show() {
        if (isShowing()) {
            return;
        }
        // Repeated show calls while open skip both the animation and the show.
        contentView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_view_in));
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (users.size() > 0 && users.get(0).getUnreadCount() == -1) {
            users.remove(0);
        }

    }

    private void ignoreAll() {
        AppDatabase.getInstance(activity).clearAllUnread();

        // Only positive counts are reset, so the -1 placeholder keeps its marker.
        for (RoomUser user : users) {
            if (user.getUnreadCount() > 0) {
                user.setUnreadCount(0);
            }
        }
        refresh();
    }


    public void setListener(PrivateChatListener listener) {
        this.listener = listener;
    }

    /**
     * A placeholder is added only when the list is empty and a target was given. It copies the
     * target's display fields, uses the private_chat_give text as its preview and the current time
     * as its chat time.
     */
    private void insertTargetUser() {
        if (users.size() == 0 && targetUser != null) {
            RoomUser user = new RoomUser();
            user.setIdx(targetUser.getIdx());
            user.setNickname(targetUser.getNickname());
            user.setSex(targetUser.getSex());
            user.setGrandLevel(targetUser.getGrandLevel());
            user.setLevel(targetUser.getLevel());
            user.setRecentContent(activity.getResources().getString(R.string.private_chat_give));
            user.setPhoto(targetUser.getPhoto());
            // -1 is the marker that dismiss looks for at index 0.
            user.setUnreadCount(-1);
            user.setChatTime(new Date());

            users.add(0, user);
        }
    }


    /**
     * Calls insertTargetUser first, so a list emptied by deletion gets the placeholder back before
     * the redraw.
     */
    public void refresh() {
        insertTargetUser();
        adapter.notifyDataSetChanged();
    }

    public interface PrivateChatListener {
        void onUserSelected(RoomUser user);
    }

}
