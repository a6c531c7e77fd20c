/*
 * Shows a bottom prompt to follow a room user, with their photo, level and nickname. show does
 * nothing when FollowCache already lists the user. Tapping the follow row sends the request
 * through ApiClient. A response code of 100 updates the cache, calls the subclass's onFollowed,
 * marks the row as followed, tells the socket and dismisses. Any other code leaves the popup as it
 * was.
 */
package com.zalveren.miaolive.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.util.FrescoHelper;
import com.umeng.analytics.MobclickAgent;

import mg.com.mlive.mliveapp.R;

public abstract class FollowPopupWindow extends PopupWindow {
    private RoomUser roomUser;
    private TextView tvFollow;
    private LinearLayout llFollow;

    public FollowPopupWindow(Context context, RoomUser roomUser) {

        super(context);
        this.roomUser = roomUser;
        View contentView = View.inflate(context, R.layout.follow_popup_window, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        SimpleDraweeView sdHead = contentView.findViewById(R.id.sd_head);
        FrescoHelper.loadImage(roomUser.getPhoto(), sdHead);
        GradeLevelView gradeLevel = contentView.findViewById(R.id.user_grade_level);
        gradeLevel.setLevel(roomUser.getLevel(), roomUser.getGrandLevel());
        TextView tvUserName = contentView.findViewById(R.id.tv_nickname);
        tvUserName.setText(roomUser.getNickname());

        tvFollow = contentView.findViewById(R.id.tv_follow);
        llFollow = contentView.findViewById(R.id.ll_follow);
        llFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, before the request and whatever its
                // outcome.
                MobclickAgent.onEvent(context, "Live_AutoFollow");
                follow(roomUser.getIdx());
            }
        });

    }

    /**
     * The follower is the current session user from UserSession.
     */
    private void follow(final int followedUserIdx) {
        User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().setFollowing(user.getIdx(), followedUserIdx, 1, new ResponseCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Only code 100 is handled; for other codes the row stays enabled and can be
                // tapped again.
                if (response.getCode() == 100) {
                    FollowCache.getInstance().addFollow(followedUserIdx);
                    // The cache is updated before onFollowed and dismiss, so a later show on this
                    // instance returns early.
                    onFollowed(followedUserIdx);
                    tvFollow.setText(R.string.followed);
                    llFollow.setEnabled(false);
                    llFollow.findViewById(R.id.iv_heart).setVisibility(View.GONE);
                    BaseSocket.getInstance().attentionUser(followedUserIdx, true);
                    dismiss();
                }
            }
        });
    }

    //关注回调
    public abstract void onFollowed(int followedUserIdx);

    public void show(View container) {
        // Reads getIdx, the same id that follow and its cache entry use.
        boolean isFollowed = FollowCache.getInstance().isFollowing(roomUser.getIdx());
        if (isFollowed)
            return;
        // Exceptions from showAtLocation are printed rather than thrown, so show does not fail for
        // them.
        try {
            showAtLocation(container, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
