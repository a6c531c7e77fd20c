/*
 * Turns taps on the live-room overlay into UI changes, socket messages through BaseSocket, REST
 * calls and EventBus posts. It covers the bottom toolbar, chat lines, the anchor card, the
 * private-mic list, the lucky turntable, stickers, likes and the "more" menu. Most shared state
 * (room, inputView, anchorView, panelView, webView, callback and the toolbar icons) is inherited
 * from TopLayerFragmentImpl, and initViews must run before any handler because it binds those
 * views and registers this fragment as their listener. Switching the watched user always ends in
 * openRoomProfile, which updates RoomActivity, LiveState, the room's Anchor and the header
 * together.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.smtt.sdk.WebView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.LiveState;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.ActivityInRoom;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.HotRank;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomNotice;
import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventUnlockIconStatus;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.third.banner.OnItemClickListener;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.SelectChatActivity;
import com.zalveren.miaolive.ui.adapter.GalleryAdapter;
import com.zalveren.miaolive.ui.adapter.PrivatePlayerAdapter;
import com.zalveren.miaolive.ui.view.AnchorView;
import com.zalveren.miaolive.ui.view.BadgeView;
import com.zalveren.miaolive.ui.view.FavorLayout;
import com.zalveren.miaolive.ui.view.LuckyTurnTable;
import com.zalveren.miaolive.ui.view.MorePopupWindow;
import com.zalveren.miaolive.ui.view.RoomInputView;
import com.zalveren.miaolive.ui.view.RoomMessageView;
import com.zalveren.miaolive.ui.view.StickerView;
import com.zalveren.miaolive.ui.view.TipSelectPopup;
import com.zalveren.miaolive.ui.view.VJControlPopupwindow;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.RoomUserCache;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mg.com.mlive.mliveapp.R;

/**
 * One instance serves as the callback for many sources: toolbar views, the activity banner, the
 * gallery and private-player adapters, the anchor card, the input view, the message view, the VJ
 * popup, the more menu and the tip popup. Several of these are registered in initViews and
 * showLuckyTable.
 */
public class TopLayerClickFragment extends TopLayerFragmentImpl
        implements View.OnClickListener, OnItemClickListener,
        GalleryAdapter.OnItemClickListener, PrivatePlayerAdapter.OnPlayerClickListener,
        AnchorView.OnViewClickListener, RoomInputView.InputListener, RoomMessageView.MessageClickListener, VJControlPopupwindow.OnVJControlListener, MorePopupWindow.MoreListener, TipSelectPopup.OnTipSelectedListener {

    protected int chatMode = 0;

    private FavorLayout favorLayout;

    /**
     * Cleared when firstTipTimer finishes, at the same moment the "first" preference is written as
     * false.
     */
    protected boolean firstRun = true;

    //活动与排行
    protected int hotRankPosition = 0;
    /**
     * Reset to null, together with hotRankPosition, by showFontSizePopup.
     */
    protected HotRank hotRank;

    protected ValueAnimator rankAnimator;

    protected BadgeView privateBadge;
    protected RecyclerView userDrawerList;
    protected PrivatePlayerAdapter privatePlayerAdapter;
    /**
     * Set while a private-mic user is waiting to be opened; a tap on rl_private_mic then switches
     * to that user and clears this back to null, otherwise the tap opens the user drawer.
     */
    protected RoomUser privateMicUser;
    protected ImageView privateMicIcon;

    /**
     * While true, the first drawer opening on a grid of at most one row and one column replaces
     * the guide with step 2.
     */
    protected boolean firstTipShown;
    /**
     * Number of taps in the current 5-second like window; the first tap is sent at once and the
     * rest are summed when likeTimer finishes.
     */
    private int likeCount = 0;
    /**
     * Null means no like window is open; onLineReleased creates it lazily and its onFinish sets it
     * back to null.
     */
    private CountDownTimer likeTimer;
    /**
     * Runs once for 5 seconds; onTick is empty, so the only effect is the onFinish that hides the
     * first-run tip.
     */
    protected CountDownTimer firstTipTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            tipText.setVisibility(View.GONE);
            firstRun = false;//设置非第一次出现引导提示
            // Persisting the flag keeps the guide tip from appearing on later launches; the
            // private-mic tap path writes the same key.
            SharedPrefs.putBoolean(getActivity(), "first", false);
            firstTipTimer.cancel();
        }
    };
    protected TextView tipText;

    protected List<ActivityInRoom> activities;
    protected Animation tipAnimation;
    protected boolean animating;
    protected AlertDialog transportDialog;

    protected MorePopupWindow moreMenu;

    public boolean inputOpened;

    /**
     * micRows and micCols gate the guide step in the private-mic tap; the step runs only when both
     * are at most 1.
     */
    protected int micRows;
    protected int micCols;

    /**
     * Reward passed to sendFireworkReward when rl_firework_box is tapped; a null value makes that
     * tap do nothing.
     */
    protected Firework firework;
    protected RelativeLayout playLayout;
    protected long timestamp;
    protected FragmentManager fragmentManager;


    @Override
    protected void initViews() {
        // The parent's setup runs before every lookup below, and those lookups are what the click
        // handlers later dereference.
        super.initViews();
        bottomLayout = rootView.findViewById(R.id.room_top_layout);
        anchorView = rootView.findViewById(R.id.AnchorView);
        playLayout = rootView.findViewById(R.id.rl_play);
        scrollView = rootView.findViewById(R.id.barrageScrollView);
        favorLayout = rootView.findViewById(R.id.favorLayout);
        bannerView = rootView.findViewById(R.id.topLayer_cbActivity);
        // Created in code rather than found in the layout; it is attached to the private-chat icon
        // further down.
        badgeView = new BadgeView(getActivity());

        toolIcon1 = rootView.findViewById(R.id.TopLayer_bottom_ivTools);
        toolIcon2 = rootView.findViewById(R.id.TopLayer_bottom_ivPublicChat);
        toolIcon3 = rootView.findViewById(R.id.TopLayer_bottom_ivPrivateChat);
        toolIcon5 = rootView.findViewById(R.id.TopLayer_bottom_ivMore);
        toolIcon4 = rootView.findViewById(R.id.TopLayer_bottom_ivGame);
        toolIcon6 = rootView.findViewById(R.id.TopLayer_bottom_ivGift);
        toolIcon7 = rootView.findViewById(R.id.TopLayer_bottom_ivShareDot);
        toolLayout = rootView.findViewById(R.id.TopLayer_bottom_rlTask);
        toolIcon8 = rootView.findViewById(R.id.iv_task);
        toolIcon9 = rootView.findViewById(R.id.red_dot);
        toolIcon10 = rootView.findViewById(R.id.iv_task_star1);
        toolIcon11 = rootView.findViewById(R.id.iv_task_star2);

        overlayView = rootView.findViewById(R.id.game_tip);
        inputView = rootView.findViewById(R.id.roomInputView);

        // In notify-enabled mode, the room-menu icon replaces the public-chat icon and stickers go
        // into the anchor sticker container. The same flag makes onLineReleased drop likes.
        if (AppHolder.getInstance().isNotifyEnabled()) {
            toolIcon1.setVisibility(View.VISIBLE);
            toolIcon2.setVisibility(View.GONE);
            contentLayout = rootView.findViewById(R.id.topLayer_rlStickerAnchor);
        } else {
            toolIcon1.setVisibility(View.GONE);
            toolIcon2.setVisibility(View.VISIBLE);
            contentLayout = rootView.findViewById(R.id.topLayer_rlSticker);
        }
        badgeView.setTargetView(toolIcon3);

        iconRight = rootView.findViewById(R.id.TopLayer_ivMinLuckyTable);

        playLayout.setOnClickListener(this);
        toolIcon1.setOnClickListener(this);
        toolIcon2.setOnClickListener(this);
        toolIcon3.setOnClickListener(this);
        toolLayout.setOnClickListener(this);
        toolIcon6.setOnClickListener(this);
        toolIcon5.setOnClickListener(this);
        toolIcon4.setOnClickListener(this);
        anchorView.setOnViewClickListener(this);
        settingsListener = this;
        anchorView.setOnViewClickListener(this);
        inputView.setOnRoomInputViewListener(this);

        iconRight.setOnClickListener(this);
        bannerView.setOnItemClickListener(this);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The LuckyTable ids get this listener in showLuckyTable, and
        // rl_firework_box and rl_private_mic are also handled here, so one switch serves views
        // from several layouts.
        switch (v.getId()) {
            case R.id.TopLayer_bottom_ivGift://礼物
                MobclickAgent.onEvent(getActivity(), "Live_Gift");
                showGiftPanel();
                break;
            case R.id.LuckyTable_ivEdit://编辑幸运转盘
                showLuckyTableDialog(true);
                break;
            case R.id.LuckyTable_ivClose://关闭幸运转盘
                // Closing hides the wheel and, when live, sends a close roulette message with show
                // type -1.
                hideFontSizePopup();
                updateLuckyTableState(false);
                break;
            case R.id.TopLayer_ivMinLuckyTable: //最小化幸运转盘
                // Restores the wheel with spinning enabled from the last stored luckyTableInfo;
                // the final argument is 0.
                iconRight.setVisibility(View.GONE);
                showLuckyTable(true, luckyTableInfo, 0);
                break;
            case R.id.rl_firework_box:
                sendFireworkReward(firework);
                break;
            case R.id.TopLayer_bottom_ivPublicChat:
                MobclickAgent.onEvent(getActivity(), "Live_Public");
                // Hiding the bottom icons here is what later makes onChatClick treat a name tap as
                // an @ mention, since it checks whether bottomIconLayout is INVISIBLE.
                setBottomIconVisible(false);
                setInputVisible(true);
                inputView.requestFocusAndShowKeyboard(100);
                if (isInGameRoom()) {
                    if (isWebViewShowing()) {
                        hideGameWebView();
                        onWebGameShown();
                    }
                }
                break;
            case R.id.TopLayer_bottom_ivMore: {
                int[] location = new int[2];
                v.getLocationOnScreen(location);

                List<Game> gamesList = AppConfigManager.getInstance().getGameCenter();
                // The game entry shows only when the first game-center entry has show == 1.
                boolean gameEnabled = gamesList != null && gamesList.size() > 0 && gamesList.get(0).getShow() == 1;

                // On the GooglePlay channel, isGoogle replaces the show check entirely. For
                // example, show == 1 with isGoogle == 1 gives false, and show == 0 with isGoogle
                // == 0 gives true.
                if (gamesList != null && gamesList.size() > 0 && ChannelUtils.isChannel("GooglePlay")) {
                    gameEnabled = gamesList.get(0).getIsGoogle() != 1;
                }

                moreMenu = new MorePopupWindow(getActivity(), gameEnabled);
                moreMenu.setMoreListener(this);
                // The popup is placed from the icon's on-screen top-left, shifted left by the
                // screen_record_offx dimension and up by 45 dp.
                moreMenu.showAtLocation(v, Gravity.START | Gravity.TOP,
                        location[0] - getActivity().getResources().getDimensionPixelSize(R.dimen.screen_record_offx),
                        location[1] - DeviceUtils.dpToPx(getActivity(), 45.0f));
                break;
            }
            case R.id.rl_play:
                // While live with the wheel visible, a room tap minimizes the wheel (show type -2)
                // instead of doing the normal tap handling.
                if (room.isLive() && luckyTableLayout != null && luckyTableLayout.getVisibility() == View.VISIBLE) {
                    hideFontSizePopup();
                    updateLuckyTableState(true);

                } else
                    handleRoomTap();
                break;
            case R.id.TopLayer_bottom_ivTools://房间菜单
                showRoomMenu();
                break;
            case R.id.TopLayer_bottom_rlTask://房间任务
                showTaskDialog();
                MobclickAgent.onEvent(getActivity(), "Live_Task");
                break;
            case R.id.TopLayer_bottom_ivGame://游戏
                // The toggle works only once the game has loaded and the web view exists,
                // otherwise a loading toast shows. The gameEnabled field keeps the user's last
                // choice so handleRoomTap can reopen the game after the input closes.
                if (isInGameRoom()) {
                    final WebView gameView = this.webView;
                    if (roomGame.isLoadSuccess() && gameView != null) {
                        if (gameView.getVisibility() == View.VISIBLE) {
                            gameEnabled = false;
                            overlayView.setVisibility(View.GONE);
                            toolIcon4.setImageResource(R.drawable.room_bottom_game);
                            hideGameWebView();
                            barrageLayout.setGameOpen(false);
                        } else {
                            sideLayout.setVisibility(View.INVISIBLE);
                            toolIcon4.setImageResource(R.drawable.room_game_open);
                            gameEnabled = true;
                            updateCoinBalance();
                            barrageLayout.setGameOpen(true);
                            gameView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
                            // addRule with 0 removes ALIGN_PARENT_BOTTOM, so the bottom frame
                            // stacks above the game web view instead of sitting at the screen
                            // bottom.
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            params.addRule(RelativeLayout.ABOVE, R.id.web_game);
                            bottomFrame.setLayoutParams(params);
                            // The game's height is reported before scrolling so the host can
                            // resize before the message list jumps to its end.
                            if (callback != null)
                                callback.onGameHeightChanged(gameView.getLayoutParams().height);
                            scrollToBottom();
                        }

                    } else {
                        ToastUtil.showToast(R.string.game_is_loading);
                    }
                }
                break;
            case R.id.rl_private_mic:
                MobclickAgent.onEvent(getActivity(), "Live_Barley");
                if (privateMicUser != null) {
                    // Switches to the waiting user, tells the callback, clears that user's unread
                    // count in the database and resets both badges before dropping the reference.
                    openRoomProfile(privateMicUser);

                    if (callback != null)
                        callback.onWatchUserChanged(privateMicUser);
                    // 未读清零
                    AppDatabase.getInstance(getContext()).clearUnread(privateMicUser.getIdx());
                    onUserSelected(privateMicUser);
                    badgeView.setBadgeCount(0);
                    privateBadge.setBadgeCount(0);
                    privateMicUser = null;
                    privateMicIcon.setVisibility(View.VISIBLE);
                    // Hides the waiting user's avatar inside the tapped view and shows the plain
                    // mic icon again.
                    v.findViewById(R.id.sd_anchor).setVisibility(View.GONE);
                } else if (privatePlayerAdapter.getItemCount() > 0) {
                    // Shows the guide step only if the first tip is still up and the mic grid is
                    // at most 1×1; the tip animation is cancelled and dropped first.
                    if (firstTipShown && micRows <= 1 && micCols <= 1) {
                        SharedPrefs.putBoolean(getActivity(), "first", false);
                        if (tipAnimation != null) {
                            tipAnimation.cancel();
                            tipAnimation = null;
                        }
                        firstTipShown = false;
                        dismissGuideDialog();
                        showGuideDialog(2);
                    }
                    drawerLayout.openDrawer(userDrawerList);
                }

                break;
            case R.id.TopLayer_bottom_ivPrivateChat://私聊
                MobclickAgent.onEvent(getContext(), "Live_Private");
                showChatUserList();
                break;
            default:
                break;
        }
    }

    /**
     * 更新幸运转盘的状态
     * @param isMinify 标记幸运转盘是否缩小
     */
    protected void updateLuckyTableState(boolean isMinify) {
        // Minifying leaves the small restore icon visible; closing hides it.
        if (isMinify) {
            iconRight.setVisibility(View.VISIBLE);
        }else {
            iconRight.setVisibility(View.GONE);
        }

        // Off air only the icon changes and nothing is sent.
        if (!room.isLive()) return;
        int mUserId = UserSession.getInstance().getUser().getIdx();
        // -2 marks minimized and -1 closed; both are sent with "close" as title and value, along
        // with the local user id.
        int mShowType = isMinify ? -2 : -1;
        BaseSocket.getInstance().sendRoulette("close", "close", mShowType, mUserId);
    }

    @Override
    public void onPlayerClick(RoomUser roomUser) {
        if (room.isLive()) {
            ToastUtil.showToast(R.string.live_no_skip);
            return;
        }

        User mUser = UserSession.getInstance().getUser();
        if (!roomUser.isPublicMic() && (LevelIcons.hasSpecialLevel(mUser) || LevelIcons.isLedUser(mUser))) {//判断VJ点击事件
            showVjControl(roomUser, this);
        } else {
            if (roomUser.getIdx() == room.getWatchAnchorId()){//已是当前观看的主播
                return;
            }
            // Clears the hot-rank badge and dismisses the lock-info dialog before the switch, then
            // hides the wheel and the drawer afterward.
            showFontSizePopup();
            dismissDpiPopup();
            openRoomProfile(roomUser);
            hideFontSizePopup();
            drawerLayout.closeDrawers();
            if (callback != null)
                callback.onWatchUserChanged(roomUser);
        }

    }

    @Override
    public void onUserClick(View v, RoomUser user) {
        MobclickAgent.onEvent(getActivity(), "Live_UserList");
        // If the input bar is open it is closed first and inputOpened is recorded, so the popup
        // does not open over the keyboard.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputOpened = true;
            resetBottomBar();
        }
        showUserInfoPopup(user);
    }

    @Override
    public void onChatClick(int position, Chat chat) {
        if (chat == null) {
            return;
        }

        // 红包消息
        if (chat.getType() == 281 || chat.getType() == 288) {
            room.setGift(chat.getGiftId());
            BaseSocket.getInstance().getRedPackageResult(chat.getRedPacketIndex());
            return;
        }

        // 跨房间
        if (chat.getType() == 274) {
            String url = chat.getLinkUrl();
            final int roomId = chat.getRoomId();

            // A non-empty link wins over the room id. The token built from the user's id and
            // password is appended straight onto the URL before it opens.
            if (!TextUtils.isEmpty(url)) {
                User mUser = UserSession.getInstance().getUser();
                String token = TextUtil.buildAdToken(mUser.getIdx(), mUser.getPassword(), 0);
                url += token;
                Navigator.openWebPage(getActivity(), "web_ad", null, url);
            } else if (roomId != 0) {
                // A cross-room jump is refused while live, or when the target room is the current
                // anchor's room; otherwise a confirm dialog appears.
                if (room.isLive()) {
                    ToastUtil.showToast(R.string.live_no_skip);
                } else if (roomId == room.getAnchor().getRoomId()) {
                    ToastUtil.showToast(R.string.live_already_in);
                } else {
                    transportDialog = new AlertDialog
                            .Builder(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(R.string.transport)
                            .setMessage(getActivity().getString(R.string.transport_msg, chat.getNickname()))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.transport_go, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button posts an EventChangeRoom carrying a new
                                    // Anchor built from the chat's room id, server id and user
                                    // index.
                                    Anchor anchor = new Anchor();
                                    anchor.setRoomId(roomId);
                                    anchor.setServerId(chat.getServerId());
                                    anchor.setUserIdx(chat.getUserIdx());
                                    EventBus.getDefault().post(new EventChangeRoom(anchor));
                                }
                            }).show();
                }
            }
            return;
        }

        // Chat lines whose sender index is 0 have no user to act on and are ignored.
        if (chat.getFromUserIdx() == 0) {
            return;
        }

        // The sender is looked up in the room's index map; a miss means the user is gone, shown as
        // a centered toast.
        RoomUser roomUser = room.getUserIndexMap().get(chat.getFromUserIdx());

        if (roomUser == null) {
            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.user_leave), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            // An INVISIBLE icon bar means the input is open, so the tapped user becomes the @
            // target instead of opening a profile popup.
            if (bottomIconLayout.getVisibility() == View.INVISIBLE) {
                atUser = roomUser;
                inputView.setAtUser(roomUser);
            } else {
                showUserInfoPopup(roomUser);
            }
        }
    }

    /*
     * 房间触摸事件
     */
    private void onLineReleased() {
        if (AppHolder.getInstance().isNotifyEnabled()) {
            return;
        }
        favorLayout.addFavor();
        likeCount += 1;
        //第一次点赞立即发送, 之后5s内的点赞合并发送
        if (likeTimer == null) {
            likeTimer = new CountDownTimer(5000,5000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (likeCount > 1) {
                        BaseSocket.getInstance().like(room.getWatchAnchorId(), likeCount - 1);
                    }
                    likeCount = 0;
                    likeTimer = null;
                }
            };
            likeTimer.start();
        }

        // True only on the first tap of a window, because likeCount is reset to 0 only when the
        // timer finishes.
        if (likeCount == 1) {
            BaseSocket.getInstance().like(room.getWatchAnchorId(), likeCount);
        }
    }

    /**
     * 热门排行
     */
    protected void showHotRank(int rank) {
        // The fragment may be detached when rank updates arrive; returning early avoids touching
        // anchorView without an activity.
        if (getActivity() == null) {
            return;
        }

        anchorView.setIsHot(true);
        anchorView.setHotRank(rank);
    }

    /**
     * 隐藏热门排行榜
     */
    protected void showFontSizePopup() {
        // Clears the hot flag on the anchor card and resets both rank fields, so a later
        // showHotRank starts fresh.
        if (getActivity() == null) {
            return;
        }

        anchorView.setIsHot(false);
        hotRank = null;
        hotRankPosition = 0;
    }

    /**
     * Shows the wheel for the given info. canSpin lets the local user spin and edit; otherwise the
     * wheel is read-only and turns to the slice given by size.
     */
    public void showLuckyTable(boolean canSpin, LuckyTableInfo info, int size) {

        iconRight.setVisibility(View.GONE);

        // The layout is inflated once from its ViewStub and reused; the edit and close icons route
        // their clicks back to onClick.
        if (luckyTableLayout == null) {
            ViewStub viewStub = rootView.findViewById(R.id.vs_lucky_table_layout);
            if (viewStub != null) {
                luckyTableLayout = (RelativeLayout) viewStub.inflate();
                luckyTurnTable = luckyTableLayout.findViewById(R.id.LuckyTable_luckyTable);
                infoTv = luckyTableLayout.findViewById(R.id.LuckyTable_tvTitle);
                iconMiddle = luckyTableLayout.findViewById(R.id.LuckyTable_ivEdit);
                iconLeft = luckyTableLayout.findViewById(R.id.LuckyTable_ivClose);
                luckyTurnTable.setWheelSize(180, 180);

                iconMiddle.setOnClickListener(this);
                iconLeft.setOnClickListener(this);
            }
        }
        luckyTableLayout.setVisibility(View.VISIBLE);
        List<String> slices = info.getValues();
        luckyTurnTable.setSlices(info.getShowType(), slices);
        infoTv.setText(info.getTitle());

        if (!canSpin) {
            luckyTurnTable.setIsCanClickGo(false);

            iconMiddle.setVisibility(View.GONE);
            iconLeft.setVisibility(View.GONE);
        } else {
            luckyTurnTable.setIsCanClickGo(true);

            // Table type 0 has no edit button even when the user may spin.
            if (info.getTableType() == 0) {
                iconMiddle.setVisibility(View.GONE);
            } else {
                iconMiddle.setVisibility(View.VISIBLE);
            }

            iconLeft.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every call, so it always uses this call's info and canSpin.
        luckyTurnTable.setOnTurnTableResultListener(new LuckyTurnTable.ResultListener() {
            @Override
            public void onRotateStart(int pos) {
                if (canSpin) {
                    // Works on a copy so info's own values stay unescaped. Each non-null,
                    // non-empty slice is Unicode-escaped, and the list is sent as JSON with the
                    // title, table type and landing position.
                    List<String> list = new ArrayList<>();
                    list.addAll(info.getValues());
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && !"".equals(list.get(i))) {
                            list.set(i, TextUtil.toUnicodeEscaped(list.get(i)));//字符串UnicodeEscaped化
                        }
                    }
                    String value = JsonUtils.toJson(list);

                    int tableType = info.getTableType();
                    BaseSocket.getInstance().sendRoulette(info.getTitle(), value, tableType, pos);
                }
            }

            @Override
            public void onRotateEnd(int pos) {
                int showType = info.getShowType();
                // The landing index picks the plain slice text from info, and the toast shows it
                // with the table's show type.
                String text = info.getValues().get(pos);
                showLuckyResultToast(showType, text);
            }
        });

        if (!canSpin) {
            // Passive viewers replay a spin that started elsewhere by turning to the received
            // slice.
            luckyTurnTable.rotateToSlice(size);
        }
    }

    /**
     * Hides the wheel and stops any rotation; does nothing before the first inflation.
     */
    protected void hideFontSizePopup() {
        if (luckyTableLayout != null) {
            luckyTableLayout.setVisibility(View.GONE);
            luckyTurnTable.cancelRotation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (favorLayout != null) {
            favorLayout.release();
        }
        // Cancelling drops any likes still waiting in the batch, so onFinish cannot send after
        // destruction.
        if (likeTimer != null) {
            likeTimer.cancel();
            likeTimer = null;
        }
    }


    /**
     * 关闭锁房信息弹框
     */
    protected void dismissDpiPopup() {
        // Acts only when the dialog is attached: it dismisses the dialog, clears the paused state,
        // posts an unlock-icon event and drops the reference.
        if (lockInfoFragment != null && lockInfoFragment.isAdded()) {
            lockInfoFragment.dismissAllowingStateLoss();
            lockInfoFragment = null;
            LiveState.getInstance().setPaused(false);
            postUnlockIconStatus(true);
        }
    }

    protected void updateLockRoomInfo(LockRoomInfo mRoomLock) {
        // A count of 1 keeps the lock dialog open. Any other count dismisses it like
        // dismissDpiPopup does, but the lockInfoFragment reference is kept.
        if (mRoomLock.getCount() == 1)
            return;
        if (lockInfoFragment != null && lockInfoFragment.isAdded()) {
            lockInfoFragment.dismissAllowingStateLoss();
            LiveState.getInstance().setPaused(false);
            postUnlockIconStatus(true);
        }
    }

    protected void postUnlockIconStatus(boolean flag) {
        EventUnlockIconStatus eventUnlockIconStatus = new EventUnlockIconStatus(flag);
        EventBus.getDefault().post(eventUnlockIconStatus);
    }

    private void openChatSelect(int mode, int requestCode) {
        // The room's temporary user list is stored in RoomUserCache before SelectChatActivity
        // starts. Mode 0 with request 100 comes from the anchor card, and mode 1 with request 1
        // comes from the @ trigger.
        RoomUserCache.setRoomUsers(room.getTempUserList());
        SelectChatActivity.start(this, mode, requestCode);
    }

    @Override
    public void onMoreAction(View view, int what) {
        // Action 100 opens the game center and 101 opens the share popup; other codes are ignored.
        switch (what) {
            case 100://游戏
                Navigator.openGameCenter(getActivity());
                break;
            case 101://分享
                MobclickAgent.onEvent(getActivity(), "Live_Share");
                showSharePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the anchor's notice as a room message of type 30, only when the anchor exists and has
     * non-empty content.
     */
    protected void postRoomNotice(Anchor anchor) {
        if (anchor == null) {
            return;
        }
        if (TextUtils.isEmpty(anchor.getContent())) {
            return;
        }
        RoomNotice roomNotice = new RoomNotice();
        roomNotice.setContent(anchor.getContent());
        roomNotice.setName(anchor.getAnchorName());
        roomNotice.setLevel(anchor.getStarLevel());
        EventRoomMessage eventRoomMessage = new EventRoomMessage(30, roomNotice);
        EventBus.getDefault().post(eventRoomMessage);
    }

    @Override
    public void onAction(int action) {
        // The anchor card sends 1 for the info card (also clearing the private badge), 2 to follow
        // and 3 for the user list.
        switch (action) {
            case 1:
                MobclickAgent.onEvent(getActivity(), "Live_LeftCard");
                showAnchorUserInfo();
                badgeView.setBadgeCount(0);
                break;
            case 2:
                MobclickAgent.onEvent(getActivity(), "Live_LeftFollow");
                followWatchAnchor();
                break;

            case 3:
                MobclickAgent.onEvent(getActivity(), "Live_LeftUserList");
                openChatSelect(0, 100);
                break;
        }
    }

    private void followWatchAnchor() {
        // The follow button is hidden before the request returns; on code 100 the follow is
        // cached, the button is refreshed for whoever is watched now, and the socket is told.
        anchorView.setFollowVisible(false);

        final int anchorId = room.getWatchAnchorId();
        User mUser = UserSession.getInstance().getUser();//获取本地用户

        ApiClient.getInstance()
                .setFollowing(mUser.getIdx(), anchorId, 1, new ResponseCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        if (response.getCode() == 100) {
                            FollowCache.getInstance().addFollow(anchorId);
                            updateFollowVisibility(room.getWatchAnchorId());
                            BaseSocket.getInstance().attentionUser(anchorId, true);
                        }
                    }
                });
    }

    @Override
    public void onAtTriggered() {
        openChatSelect(1, 1);
    }

    @Override
    public void onAtRemoved() {
        atUser = null;
    }

    @Override
    public void onSend(String content, int mode) {
        sendChatMessage(content, atUser, mode);
        if (atUser == null) {
            inputView.setEditTextContent("");
        } else {
            inputView.setEditTextContent("@" + atUser.getNickname() + ",");
        }
    }

    protected void sendChatMessage(String content, RoomUser roomUser, int mode) {
        // Empty or whitespace-only text is dropped, and so is any send while the watched anchor is
        // missing from the user map.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (content.trim().length() == 0) {
            return;
        }

        RoomUser anchorUser = room.getUserIndexMap().get(room.getWatchAnchorId());
        if (anchorUser == null) return;

        // 未开播且没有@用户时, 消息前加@主播
        if (roomUser == null && !room.isLive()) {
            content = "@" + anchorUser.getNickname() + "，" + content;
        }

        // Mode 0 is ordinary chat: special characters are stripped before the length check, and it
        // goes to the @ target or else the watched anchor. The other modes skip stripping, and any
        // mode above 3 sends nothing.
        if (mode == 0) {
            content = TextUtil.stripSpecialChar(content);

            if (content.length() > 100) {
                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.msg_content), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            BaseSocket.getInstance().chat(roomUser != null ? roomUser.getIdx() : room.getWatchAnchorId(), 0, content.getBytes());
        } else {
            if (content.length() > 100) {
                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.msg_content), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (mode == 3) {//送出弹幕
                // The barrage goes to the @ target if set, otherwise to the anchor's own user
                // index from the map.
                BaseSocket.getInstance().shotBarrage(roomUser != null ? roomUser.getIdx() : anchorUser.getIdx(), content.getBytes());
            } else if (mode == 1) {//全服广播
                BaseSocket.getInstance().sendFullServerMsg(content.getBytes());
            } else if (mode == 2) {//虫洞
                BaseSocket.getInstance().sendWormhole(content.getBytes());
            }
        }
    }

    /**
     * 切换到所选用户的直播
     *
     * @param roomUser
     */
    public void openRoomProfile(RoomUser roomUser) {

        if (roomUser == null)
            return;

        // Outside RoomActivity the call does nothing. The sticker is removed and the activity's
        // lock flags follow the target's password state before the switch.
        if (getActivity() instanceof RoomActivity) {
            currentUser = null;
            if (panelView != null) {
                panelView.setWaterMark(null);
                panelView.setVisibility(View.GONE);
            }
            RoomActivity activity = (RoomActivity) getActivity();
            activity.roomLocked = roomUser.isHasPassword();
            activity.lockNotified = roomUser.isHasPassword();
            activity.lockPending = false;

            // Read before the switch so the enter-room message can report both the previous and
            // the new watched user.
            int preIdx = room.getWatchAnchorId();

            activity.switchWatchUser(roomUser);
            // A password-protected target mutes playback and stores the target's index in
            // LiveState's count.
            if (roomUser.isHasPassword()) {
                LiveState.getInstance().setMuted(true);
                LiveState.getInstance().setCount(roomUser.getIdx());
            } else {
                LiveState.getInstance().setMuted(false);
            }

            // Stealth entry skips the enter-room broadcast; the switch itself still happens.
            if (!activity.stealthEnter) {
                BaseSocket.getInstance().showEnterLiveRoom(preIdx, roomUser.getIdx(), UserSession.getInstance()
                        .getUser().getIdx(), 10);
            }
            // The room's Anchor is changed in place to describe the new user, with both pictures
            // set from the same photo and the stream address cleared.
            Anchor anchor = room.getAnchor();
            anchor.setUserIdx(roomUser.getIdx());
            anchor.setAnchorName(roomUser.getNickname());
            anchor.setSmallPic(roomUser.getPhoto());
            anchor.setBigPic(roomUser.getPhoto());
            anchor.setFlv("");

            room.setWatchAnchorId(roomUser.getIdx());

            anchorView.setAnchorHead(Uri.parse(roomUser.getPhoto()));
            anchorView.setAnchorNickName(roomUser.getNickname());
            anchorView.setIsSignAnchor(roomUser.isSignedAnchor());
            // Cash and baby counts are shortened by formatCountK before display.
            anchorView.setAnchorCount(TextUtil.formatCountK(roomUser.getCashCount()),
                    TextUtil.formatCountK(roomUser.getBabyCount()));
            privatePlayerAdapter.refreshLed(roomUser.getIdx());
            // 更新关注按钮
            updateFollowVisibility(roomUser.getIdx());

            // When the anchor is not live, the follow and food counters show "0" and the anchor's
            // notice is posted to the message list.
            if (anchor.getIsLive() == 0) {
                anchorView.setAnchorFollowCount("0");
                anchorView.setCatFoodText("0");
                postRoomNotice(anchor);
            }
        }
    }

    /*
     * 请求领取福袋奖励
     */
    private void sendFireworkReward(Firework firework) {
        // The signing string joins the firework position, sender index and current room id after
        // the P:, U: and R: markers, then adds a fixed suffix. For example, position 2, sender 77
        // and room 1005 give "P:2U:77R:1005" plus the suffix. Locale.ENGLISH keeps the digits
        // ASCII, and a null MD5 result sends nothing.
        if (null == firework) return;
        String pwd = String.format(Locale.ENGLISH, "P:%dU:%dR:%d<FIREWORK_SALT>",
                firework.getPos(), firework.getFromIdx(), AppHolder.getInstance().getAnchor().getRoomId());
        String secretKey = Md5Util.encrypt(pwd);
        if (null != secretKey) {
            BaseSocket.getInstance().getFireworkReward(firework.getIndex(), secretKey.getBytes());
        }
    }

    /*
     * 点击房间事件
     */
    private void handleRoomTap() {
        // Closing an open gift panel uses up the tap, so no like is counted.
        if (hideGiftPanel()) {
            return;
        }

        // Closing the input also restores the game web view, but only in a game room where the
        // game loaded, the user last had it open (gameEnabled) and no popup is active
        // (currentPopup == -1). It uses the same re-anchoring as the game button.
        if (inputView.getVisibility() == View.VISIBLE) {
            inputOpened = true;
            resetBottomBar();
            if (isInGameRoom() && !isWebViewShowing()) {
                final WebView gameView = this.webView;
                if (gameView != null && gameView.getVisibility() != View.VISIBLE
                        && isInGameRoom() && roomGame.isLoadSuccess() && gameEnabled && currentPopup == -1) {
                    gameView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ABOVE, R.id.web_game);
                    bottomFrame.setLayoutParams(params);
                    int webHeight = gameView.getLayoutParams().height;
                    if (callback != null)
                        callback.onGameHeightChanged(webHeight);
                    onWebGameHeightChanged(webHeight);
                }

            }
        }

        // Any tap that reaches here counts as a like, including the tap that closed the input.
        onLineReleased();//房间触屏
    }

    @Override
    public void onTipSelected(RoomTipImage roomTipImage, Bitmap bitmap, boolean hasBounds,
                              int[] bounds, String text) {
        // Resetting isShowing makes the sticker's first transform publish a new room notice
        // instead of an update.
        isShowing = false;
        addSticker(roomTipImage, bitmap, hasBounds, bounds, text);
    }

    /**
     * 将图片加入到布局上
     */
    protected void addSticker(RoomTipImage roomTipImage, Bitmap bitmap, boolean hasBounds, final int[] bounds, final String text) {
        // Only one sticker exists at a time: the previous panelView is removed before the new one
        // is built.
        if (roomTipImage == null) {
            return;
        }
        if (panelView != null) {
            contentLayout.removeView(panelView);
        }

        this.roomTipImage = roomTipImage;

        panelView = new StickerView(context,hasBounds);
        panelView.setOnStickerTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onStickerSelected(StickerView sticker) {

            }

            @Override
            public void onStickerDelete(StickerView sticker) {
                // Deleting sends an all-zero notice with the literal "nulll" bytes as its text.
                BaseSocket.getInstance().setStarRoomNotice(0, 0, 0, 0, 0,
                        0, 0, "nulll".getBytes());
            }

            @Override
            public void onStickerEdit(StickerView sticker) {

            }

            @Override
            public void onStickerTransform(double x, double y, double width, double height, double rotation) {

                // Pixel geometry is turned into screen-width and screen-height percentages so it
                // does not depend on device size.
                double dx = DeviceUtils.toWidthPercent(getContext(), (int) x);
                double dy = DeviceUtils.toHeightPercent(getContext(), (int) y);
                double pWidth = DeviceUtils.toWidthPercent(getContext(), (int) width);
                double pHeight = DeviceUtils.toHeightPercent(getContext(), (int) height);


                LogUtil.debug("TopLayerClick", "dx:" + dx + "  dy:" + dy + "  width:" + pWidth + "  height:" + pHeight +
                        "  degree:" + rotation);

                RoomTipImage tipImage = TopLayerClickFragment.this.roomTipImage;
                // The first transform sends the full notice, with text only when the sticker has
                // bounds; later transforms send only position, size and rotation.
                if (!isShowing) {
                    BaseSocket.getInstance().setStarRoomNotice(tipImage.getId(), tipImage.getStype(), dx, dy, pWidth, pHeight,
                            rotation, hasBounds ? text.getBytes() : "nulll".getBytes());
                    isShowing = true;
                } else
                    BaseSocket.getInstance().updateStarRoomNotice(tipImage.getId(), dx, dy, pWidth, pHeight, rotation);
            }

            @Override
            public void onStickerDoubleTap(StickerView sticker) {

            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelView.setWaterMark(bitmap);
        contentLayout.addView(panelView, params);
        if (hasBounds) {
            // bounds is read as four values, so callers must pass at least four entries when
            // hasBounds is true.
            panelView.updateBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            panelView.setText(text);
        }

        // Off air the sticker is read-only, with no drag controller and no input.
        if (!room.isLive()) {
            panelView.setShowDrawController(false);
            panelView.setEnabled(false);
        }
    }

    //vj管理弹框点击事件
    @Override
    public void onVjAction(int position, RoomUser roomUser) {
        if (roomUser == null)
            return;

        // Position 1 runs the same switch sequence as onPlayerClick, without its live or
        // already-watching checks. Position 2 asks the server to move the major mic from the local
        // user to the selected one.
        if (position == 1) { //查看资料
            showFontSizePopup();
            dismissDpiPopup();
            openRoomProfile(roomUser);
            hideFontSizePopup();
            drawerLayout.closeDrawers();
            if (callback != null)
                callback.onWatchUserChanged(roomUser);
        } else if (position == 2) { //切换主播
            BaseSocket.getInstance().changeMajorMic(UserSession.getInstance().getUserIdx(), roomUser.getIdx());
        }

    }

    /**
     * A timer that adds one heart to favorLayout on every tick and does nothing when it finishes.
     */
    protected class FavorTimer extends CountDownTimer {

        public FavorTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            favorLayout.addFavor();
        }

        @Override
        public void onFinish() {

        }
    }


    @Override
    public void onItemClick(int index) {
        // The index must fall inside activities. The activity id is logged before its page opens
        // with the current anchor.
        ActivityInRoom activity = activities.get(index);

        Analytics.getInstance(getContext())
                .putParam("activityId", String.valueOf(activity.getActiveid()))
                .logEvent("Live_Activities");
        Navigator.openActivityWeb(getActivity(), activity.getAdress(), room.getAnchor());
    }
}
