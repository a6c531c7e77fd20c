/*
 * Routes user actions in a live room's overlay into popups, the chat input, dialogs or socket
 * commands. The sources are user cards, "more" menus, the chat user list, the gift panel and
 * returned activity results. All of these methods read and write state held in TopPopupFragment,
 * such as room, currentUser (the gift target), atUser, giftPanel, userChatPopup, inputView and
 * handler. Gifts go through sendGift, which picks a firework, a packet dialog or a plain socket
 * send, then lazily inflates the quick-send bar. onActivityResult and the two onAction overloads
 * turn numeric codes into calls on these same helpers.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.ReportActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.TopUpActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GiftChannelLayout;
import com.zalveren.miaolive.ui.view.QuickSendGift;
import com.zalveren.miaolive.ui.view.UserInfoMorePopupWindow;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

import mg.com.mlive.mliveapp.R;

/**
 * Implements the quick-send gift callbacks and adds no fields of its own. Every field used here
 * comes from TopPopupFragment.
 */
public class TopLayerFragmentImpl extends TopPopupFragment implements QuickSendGift.QuickSendGiftListener {


    /**
     * Makes the given user the gift target and closes any open private chat popup. If the gift
     * panel is already showing, it is only retargeted; otherwise showGiftPanel opens it.
     */
    public void onUserChanged(RoomUser selectUser) {
        currentUser = selectUser;
        if (userChatPopup != null && userChatPopup.isShowing()) {
            userChatPopup.dismiss();
            userChatPopup = null;
        }
        if (giftPanel != null && giftPanel.isShowing()) {
            giftPanel.setTargetUser(currentUser);
        } else {
            showGiftPanel();
        }
    }

    /**
     * Returns early while a private chat popup is showing, so a second popup is not opened over
     * it. Otherwise it goes through onUserSelected, which also clears the user's unread count.
     */
    public void showUserMenu(RoomUser user) {
        if (userChatPopup != null && userChatPopup.isShowing()) {
            return;
        }
        onUserSelected(user);
    }

    /**
     * Swaps the bottom icons for the text input, limits it to 100 characters and prefills an
     * @-mention of the user. atUser records the same user on this fragment.
     */
    public void mentionUser(RoomUser user) {
        if (userChatPopup != null && userChatPopup.isShowing()) {
            userChatPopup.dismiss();
            userChatPopup = null;
        }
        setBottomIconVisible(false);
        setInputVisible(true);
        inputView.setMaxLength(100);
        inputView.setAtUser(user);
        atUser = user;

        if (isInGameRoom() && isWebViewShowing()) {
            hideGameWebView();
            onWebGameShown();
        }
    }

    /**
     * Only a RoomActivity host can show the profile. Under any other host the call does nothing.
     */
    public void openUserInfo(RoomUser user) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).showUserProfile(user);
        }
    }

    @Override
    public void onAction() {
        showGiftPanel();
    }

    @Override
    public void onClose() {
        // Resets the badge to zero before reopening the chat user list.
        badgeView.setBadgeCount(0);
        showChatUserList();
    }

    @Override
    public void onUserAction(int idx) {
        // idx is a key into the room's user index map, not a list position. A user who has left
        // gives null, and then no popup is shown.
        RoomUser mem = room.getUserIndexMap().get(idx);
        if (mem != null) {
            showUserInfoPopup(mem);
        }
    }


    @Override
    public void onFollow() {
        anchorView.setFollowVisible(false);
    }

    @Override
    public void onUserSelected(RoomUser user) {
        if (chatUserListPopup != null) {
            chatUserListPopup.dismiss();
            chatUserListPopup = null;
        }
        if (inputView.getVisibility() != View.GONE) {
            setInputVisible(false);
        }
        AppDatabase.getInstance(AppHolder.getInstance()).clearUnread(user.getUserIdx());
        showUserChatPopup(user);
    }

    @Override
    public void onTopUp() {
        startActivity(new Intent(getActivity(), TopUpActivity.class));
    }

    @Override
    public void onSendGift(Gift gift) {
        sendGift(gift);
    }

    public void sendGift(Gift gift) {
        // A null gift is ignored. When no target is set, the watched anchor is used, and if that
        // also resolves to null nothing is sent.
        if (gift == null) {
            return;
        }

        // Gift 115 is sent as a firework to the watched anchor
        if (gift.getGiftId() == 115) {
            // This branch returns before the target lookup, so a firework needs no currentUser and
            // never shows the quick-send bar.
            BaseSocket.getInstance().sendFirework(room.getAnchor().getRoomId(), room.getWatchAnchorId(), -1);
            return;
        }

        if (currentUser == null) {
            currentUser = room.getAnchorWithId(room.getWatchAnchorId());
        }
        if (currentUser == null) {
            return;
        }
        // Type 5 gifts are not sent from here. A packet dialog opens instead: gift id 41 uses the
        // New variant and every other id uses the older one. In both cases the gift panel is
        // hidden, and the method still goes on to the quick-send bar below.
        if (gift.getGiftType() == 5) {
            if (gift.getGiftId() == 41) {
                LaunchPacketDialogFragmentNew lpdfn = new LaunchPacketDialogFragmentNew();
                lpdfn.show(getActivity().getSupportFragmentManager(), "LaunchPacketDialogFragmentNew");
                if (giftPanel != null && giftPanel.isShowing()) {
                    giftPanel.hide();
                }
                lpdfn.setDismissListener(new LaunchPacketDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            } else {
                LaunchPacketDialogFragment lpdf = new LaunchPacketDialogFragment();
                lpdf.show(getActivity().getSupportFragmentManager(), "LaunchPacketDialogFragment");
                if (giftPanel != null && giftPanel.isShowing()) {
                    giftPanel.hide();
                }
                lpdf.setDismissListener(new LaunchPacketDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }

        } else {
            // Every other gift type is sent with the target's idx and the gift's id, count and
            // type.
            BaseSocket.getInstance().sendGift(currentUser.getIdx(), gift.getGiftId(), gift.getCount(), gift.getGiftType());
        }
        // The ViewStub is inflated only once. After inflate() the stub leaves the view tree, so a
        // later lookup by its id returns null, which is why the inflated view is cached in
        // quickSendGift.
        if (quickSendGift == null) {
            ViewStub quickGiftStub = rootView.findViewById(R.id.vs_quick_send_gift);
            if (quickGiftStub != null) {
                quickSendGift = (QuickSendGift) quickGiftStub.inflate();
                quickSendGift.setGiftListener(this);
                quickSendGift.setVisibility(View.GONE);
                // The same view reports both gift taps and countdown events back to this fragment.
                quickSendGift.setCountDownListener(this);
            } else {
                return;
            }
        }

        if (quickSendGift != null) {
            quickSendGift.showGift(gift);
            // Cleared on each shown gift; markGiftPending sets it back to true.
            quickGiftHidden = false;
        }

    }


    @Override
    public void onPanelHidden(Gift gift) {
        if (quickSendGift != null) {
            quickSendGift.onPanelHidden(gift);
        }

        // The channel position is measured 100 ms later rather than at once, so the reading is
        // taken after the layout has changed for the hidden panel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateGiftChannelPosition(giftChannelLayout);
            }
        }, 100L);

        resetPopupState();
        // The main fragment's offset goes back to 0 once the panel is gone.
        getMainFragment().setOffset(0);
    }

    /**
     * Stores the container's top Y on screen in pendingCount. For example, a container whose top
     * sits at screen y 640 sets pendingCount to 640. A null container leaves pendingCount
     * unchanged.
     */
    protected void updateGiftChannelPosition(GiftChannelLayout container) {
        if (container == null) {
            return;
        }
        int[] position = new int[2];
        container.getLocationOnScreen(position);
        pendingCount = position[1];
    }

    /* ── Follow related ── */

    protected void updateFollowVisibility(int idx) {
        // Acts only when idx is the watched anchor. The follow button shows when that anchor is
        // not followed and is not the logged-in user. For example, anchor 500, not followed, with
        // the logged-in user at idx 7, shows it. Otherwise the pending followTipRunnable is
        // cancelled and the button is hidden.
        if (room != null && anchorView != null && idx == room.getWatchAnchorId()) {
            if (!FollowCache.getInstance().isFollowing(idx)
                    && UserSession.getInstance().getUser().getIdx() != idx) {

                anchorView.setFollowVisible(true);
            } else {
                handler.removeCallbacks(followTipRunnable);
                anchorView.setFollowVisible(false);
            }
        }
    }

    /* ── onActivityResult ── */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request 100 are dispatched by result code, and each code reads a RoomUser
        // from the "user" extra. Activity.RESULT_OK is -1, so it never collides with the custom
        // codes 100 to 103.
        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    atUser = (RoomUser) data.getSerializableExtra("user");
                    setBottomIconVisible(false);
                    setInputVisible(true);
                    inputView.setMaxLength(100);
                    inputView.setAtUser(atUser);

                    //如果是游戏房间，并且当前游戏窗口显示着，需要隐藏
                    if (isInGameRoom() && isWebViewShowing()) {
                        hideGameWebView();
                        onWebGameShown();
                    }
                    break;

                case 100:
                    // 100 retargets gifts, 101 opens the user menu, 102 starts a mention and 103
                    // opens the profile.
                    onUserChanged((RoomUser) data.getSerializableExtra("user"));
                    break;
                case 101:
                    showUserMenu((RoomUser) data.getSerializableExtra("user"));
                    break;
                case 102:
                    atUser = (RoomUser) data.getSerializableExtra("user");
                    mentionUser(atUser);
                    break;
                case 103:
                    RoomUser roomUser = (RoomUser) data.getSerializableExtra("user");
                    // Only code 103 checks the returned user for null before using it.
                    if (roomUser != null) {
                        openUserInfo(roomUser);
                    }
                    break;
            }
        } else {

            // For any other request code, only result code 1 is handled, as a mention.
            if (resultCode == 1) {
                atUser = (RoomUser) data.getSerializableExtra("user");
                inputView.setAtUser(atUser);
                setBottomIconVisible(false);
                setInputVisible(true);
                inputView.setMaxLength(100);

                //如果是游戏房间，并且当前游戏窗口显示着，需要隐藏
                if (isInGameRoom() && isWebViewShowing()) {
                    hideGameWebView();
                    onWebGameShown();
                }
            }

        }
        // The superclass is called last, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void markGiftPending() {
        quickGiftHidden = true;
    }

    public void onUserCardAction(RoomUser currentUser) {
        // Retargets gifts like onUserChanged, but closes popups through the dismiss helpers and
        // also closes the user info popup afterwards.
        this.currentUser = currentUser;
        dismissUserChatPopup();
        if (giftPanel != null && giftPanel.isShowing()) {
            giftPanel.setTargetUser(this.currentUser);
        } else {
            showGiftPanel();
        }
        dismissUserInfoPopup();
    }

    public void onUserMenuAction(RoomUser currentUser) {
        // Closes the info popup first, then applies the same guard against an already open chat
        // popup as showUserMenu.
        dismissUserInfoPopup();
        if (userChatPopup != null && userChatPopup.isShowing()) {
            return;
        }
        onUserSelected(currentUser);
    }

    public void onUserMentionAction(RoomUser currentUser) {
        // Both popups are closed before the input opens, so none stays over the keyboard area.
        dismissUserInfoPopup();
        dismissUserChatPopup();

        setBottomIconVisible(false);
        setInputVisible(true);
        inputView.setMaxLength(100);
        inputView.setAtUser(currentUser);
        atUser = currentUser;

        if (isInGameRoom() && isWebViewShowing()) {
            hideGameWebView();
            onWebGameShown();
        }
    }

    private void onPlayerClick(final RoomUser mem) {
        // Passes the member's stream URL ("liveFlv") and idx to the dialog as arguments.
        SuperTubeKitDialogFragment superTubeKitFragment = new SuperTubeKitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("liveFlv", mem.getLiveFlv());
        bundle.putInt("dialog_idx", mem.getIdx());
        superTubeKitFragment.setArguments(bundle);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(superTubeKitFragment, "superTubeKitFragment");
        // commitAllowingStateLoss does not throw if the fragment's state has already been saved.
        transaction.commitAllowingStateLoss();
    }


    public void showKickOutDialog(final RoomUser user) {
        // A user no longer in the room's index map gets a centred toast instead of the dialog.
        if (room.getUserIndexMap().get(user.getIdx()) == null) {
            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.user_leave), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        User loginUser = UserSession.getInstance().getUser();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        // Only users with a special level get the duration list. Everyone else sees a plain
        // confirm message.
        if (LevelIcons.hasSpecialLevel(loginUser)) {
            // Resets the stored duration to match the pre-checked item 0. Without this, a value
            // left from an earlier dialog would be sent if OK is pressed with no tap.
            setKickOutDuration(0);
            // A tap only updates the stored duration and leaves the dialog open until OK or
            // Cancel.
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.kickOutTimes), 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setKickOutDuration(which);
                }
            });
        } else {
            builder.setMessage(getString(R.string.kick_out_confirm));

        }

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends whatever kickOutDuration holds when OK is pressed. It starts at the
                        // item pre-checked at index 0 and changes when a list item is tapped,
                        // and the plain confirm dialog never sets it.
                        BaseSocket.getInstance().kickOutUser(user.getIdx(), kickOutDuration);
                    }
                });
        builder.show();
    }

    // Maps the chosen kick-out option to its duration value
    private void setKickOutDuration(int which) {
        // Index 3 gives 1440, and index 6 gives -1. An index outside 0 to 6 leaves the previous
        // value in place.
        switch (which) {
            case 0:
                kickOutDuration = 30;
                break;
            case 1:
                kickOutDuration = 60;
                break;
            case 2:
                kickOutDuration = 180;
                break;
            case 3:
                kickOutDuration = 1440;
                break;
            case 4:
                kickOutDuration = 5760;
                break;
            case 5:
                kickOutDuration = 10080;
                break;
            case 6:
                kickOutDuration = -1;
                break;
        }
    }


    private void openFamilyInfo(RoomUser mem, UserInfo userInfo) {
        // Opens nothing unless family info exists and its room id is non-zero. The web page gets
        // the family's user idx, its room id and the type "family_info".
        if (userInfo.getFamilyInfo() != null && userInfo.getFamilyInfo().getRoomId() != 0) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("useridx", userInfo.getFamilyInfo().getUserIdx());
            intent.putExtra("roomid", userInfo.getFamilyInfo().getRoomId());
            intent.putExtra("web_type", "family_info");
            startActivity(intent);
        }
    }


    private void openRoomProfile(RoomUser roomUser) {
        // The "more" popup is dismissed before the profile is opened through the RoomActivity
        // host.
        dismissUserInfoMore();

        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).showUserProfile(roomUser);
        }
    }

    @Override
    public void onAction(int cmd, RoomUser user, Object obj) {
        // Codes 1001 to 1005 go to the card, menu, mention, follow and "more" handlers in that
        // order, and other codes are ignored. obj is read only for 1005, where it must be a
        // UserInfo.
        switch (cmd) {
            case 1001:
                onUserCardAction(user);
                break;
            case 1002:
                onUserMenuAction(user);
                break;
            case 1003:
                onUserMentionAction(user);
                break;
            case 1004:
                updateFollowVisibility(user.getIdx());
                break;
            case 1005:
                showUserInfoMore(user, (UserInfo) obj);
                break;
        }
    }

    @Override
    public void onMoreUserAction(int cmd, RoomUser mem, Object obj) {
        // Unlisted command codes are ignored. For ACTION_FAMILY_INFO, obj must be a UserInfo.
        switch (cmd) {
            case UserInfoMorePopupWindow.ACTION_FAMILY_INFO:
                openFamilyInfo(mem, (UserInfo) obj);
                break;
            case UserInfoMorePopupWindow.ACTION_SUPER_ADMIN_BOX:
                onPlayerClick(mem);
                break;
            case UserInfoMorePopupWindow.ACTION_INVITE:
                openRoomProfile(mem);
                break;
            case UserInfoMorePopupWindow.ACTION_KICK_OUT:
                showKickOutDialog(mem);
                break;
            case UserInfoMorePopupWindow.ACTION_FORBIDDEN:
                // Only the member's idx is sent.
                BaseSocket.getInstance().blockChat(mem.getIdx());
                break;
            case UserInfoMorePopupWindow.ACTION_REPORT:
                FragmentActivity activity = getActivity();
                // The report screen is started with no extras.
                activity.startActivity(new Intent(activity, ReportActivity.class));
                break;
            case UserInfoMorePopupWindow.ACTION_BLOCK_WATCH:
                // Uses the fixed duration 30, the same value list option 0 gives.
                BaseSocket.getInstance().kickOutUser(mem.getIdx(), 30);
                break;
            case UserInfoMorePopupWindow.ACTION_BLOCK_LIVE:
                EventExitRoom eventExit = new EventExitRoom();
                // The exit is handled by EventBus subscribers. The stored flag marks that the exit
                // came from this action.
                EventBus.getDefault().post(eventExit);
                SharedPrefs.putBoolean(context, "isFromBlockLive", true);
                break;
        }
    }

    @Override
    public void onGiftSelected(Gift gift) {
        if (gift == null) {
            return;
        }
        // The tip flag defaults to true, so the first call ever shows the tip with this fragment
        // as its listener and returns without sending. The flag is written false first, so later
        // calls skip the tip.
        boolean showTemp = SharedPrefs.getBoolean(getContext(), "FollowGiftTipDF", true);
        if (showTemp) {
            SharedPrefs.putBoolean(getContext(), "FollowGiftTipDF", false);
            FollowGiftTipDF followGiftTipDF = FollowGiftTipDF.newInstance(gift);
            followGiftTipDF.setListener(this);
            followGiftTipDF.show(getChildFragmentManager());
            return;
        }
        if (currentUser == null) {
            currentUser = room.getAnchorById(room.getWatchAnchorId());
        }
        if (currentUser == null) {
            return;
        }
        // The target falls back to the watched anchor, as in sendGift, and the request carries the
        // fixed value 0x9.
        BaseSocket.getInstance().followHotGift(currentUser.getIdx(), gift.getGiftId(), 0x9, gift.getGiftType());

    }

    @Override
    public void onGiftSend(Gift gift) {
        if (gift == null) {
            return;
        }

        // Same one-time tip pattern as onGiftSelected, under its own key. Each of the two tips
        // therefore shows once, on its own.
        boolean showTemp = SharedPrefs.getBoolean(getContext(), "InterceptGiftTipDF", true);
        if (showTemp) {
            SharedPrefs.putBoolean(getContext(), "InterceptGiftTipDF", false);
            InterceptGiftTipDF interceptGiftTipDF = InterceptGiftTipDF.newInstance(gift);
            interceptGiftTipDF.setListener(this);
            interceptGiftTipDF.show(getChildFragmentManager());
            return;
        }
        if (currentUser == null) {
            currentUser = room.getAnchorById(room.getWatchAnchorId());
        }
        if (currentUser == null) {
            return;
        }
        // Sent to the same resolved target, with the same 0x9 value as followHotGift.
        BaseSocket.getInstance().interceptHotGift(currentUser.getIdx(), gift.getGiftId(), 0x9, gift.getGiftType());

    }
}
