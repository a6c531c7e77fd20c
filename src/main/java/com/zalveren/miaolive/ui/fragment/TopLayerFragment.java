/*
 * Runs the top overlay of a live room. It reads the room and follow list from the fragment
 * arguments, sets up the user strip, anchor drawer and chat list, and, when the arguments allow
 * it, enters the room over the socket. Socket and UI updates arrive through dispatchRoomEvent,
 * which is keyed by an integer category, and through EventBus subscriptions; each is passed to a
 * helper that updates views, drains the gift and barrage queues held by the room, or opens
 * dialogs. Many overlay views are inflated from ViewStubs on first use and then reused.
 * switchAnchor and onDestroy share the teardown helpers, and onDestroy also unregisters from
 * EventBus and drops pending handler work.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.smtt.sdk.WebView;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.animation.cocos2dx.jni.AnimationModule;
import com.zalveren.miaolive.callback.DoneCallback;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.AppContextHolder;
import com.zalveren.miaolive.manager.ConnectionManager;
import com.zalveren.miaolive.manager.GameLauncher;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.LiveState;
import com.zalveren.miaolive.manager.PendingGiftCache;
import com.zalveren.miaolive.manager.RoomTipImageCache;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.SelectedGiftCache;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.DialogUtil;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.IoUtils;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.SoundPlayer;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.ViewAnimators;
import com.zalveren.miaolive.model.ActivityInRoom;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.BarrageLimit;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.Firework;
import com.zalveren.miaolive.model.FireworkFirecracker;
import com.zalveren.miaolive.model.FireworkTransfer;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.GiftRain;
import com.zalveren.miaolive.model.HotRank;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LiveChange;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.LuckyTableInfo;
import com.zalveren.miaolive.model.LuckyTableSocketInfo;
import com.zalveren.miaolive.model.LuckyWin;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomNotice;
import com.zalveren.miaolive.model.RoomStarNotice;
import com.zalveren.miaolive.model.RoomTipImage;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SVGAGift;
import com.zalveren.miaolive.model.ShareTask;
import com.zalveren.miaolive.model.SpecialGift;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.model.WinBigPrize;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.model.event.EventTaskCanGetReward;
import com.zalveren.miaolive.model.game.RoomGame;
import com.zalveren.miaolive.model.mytask.Accomplish;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.third.banner.ImageBannerHolder;
import com.zalveren.miaolive.third.banner.BannerHolderCreator;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.adapter.GalleryAdapter;
import com.zalveren.miaolive.ui.adapter.PrivatePlayerAdapter;
import com.zalveren.miaolive.ui.adapter.WrapContentLinearLayoutManager;
import com.zalveren.miaolive.ui.view.BadgeView;
import com.zalveren.miaolive.ui.view.BarrageLinearLayout;
import com.zalveren.miaolive.ui.view.ConvenientBanner;
import com.zalveren.miaolive.ui.view.FireworkView;
import com.zalveren.miaolive.ui.view.GiftChannelLayout;
import com.zalveren.miaolive.ui.view.GiftRainLayout;
import com.zalveren.miaolive.ui.view.RoomNoticeView;
import com.zalveren.miaolive.ui.view.SbLayout;
import com.zalveren.miaolive.ui.view.ShowFullEnterView;
import com.zalveren.miaolive.ui.view.SpaceItemDecoration;
import com.zalveren.miaolive.ui.view.SpecialGiftBarrageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mg.com.mlive.mliveapp.R;

/**
 * 房间顶层UI
 */
public class TopLayerFragment extends TopLayerClickFragment implements LockInfoFragment.OnLockInfoDismissListener, BarrageLinearLayout.BarrageListener, GiftChannelLayout.ChannelGiftListener, ShowFullEnterView.ShowFullListener, SpecialGiftBarrageView.SpecialGiftBarrageListener {

    /**
     * Inflated once from its ViewStub by initSbLayout when a gift channel attaches, then fed the
     * inherited pendingCount.
     */
    private SbLayout sbLayout;
    /**
     * Created lazily by showFireworkTransfer. Every other firework case checks it for null first,
     * because it stays null until a transfer has been shown.
     */
    private FireworkView fireworkView;
    private RelativeLayout rewardLayout;
    private SpecialGiftBarrageView specialGiftBarrageView;
    private RoomNoticeView roomNoticeView;
    private RoomNoticeView roomMarqueeView;
    private long lastCashCount;// 上一个余额
    /**
     * Set by initRecyclerViews. dispatchRoomEvent drops every event until it is true, because its
     * cases touch views and adapters built there.
     */
    private boolean viewsReady;
    private TextView rewardText;
    private GiftRainLayout giftRainLayout;
    private AlertDialog gameAwardDialog;
    /**
     * At most one barrage timer runs at a time; startBarrageTimer cancels the previous one before
     * creating a new one.
     */
    private FavorTimer barrageTimer;
    private GalleryAdapter galleryAdapter;
    /**
     * These three animators are created once in initViews. refreshTaskIcon starts them while a
     * task reward can be claimed and cancels them otherwise.
     */
    private ObjectAnimator taskSpinAnimator;
    private ObjectAnimator taskPulseAnimator;
    private ObjectAnimator taskBlinkAnimator;
    /**
     * The latest star notice that reached showStarNotice, even one for another anchor. mainHandler
     * reads it when a downloaded icon arrives, and category 33 reads its type and text.
     */
    private RoomStarNotice starNotice;
    /**
     * True while bottomLayout sits at its normal position. hideTopBar clears it at once;
     * showTopBar sets it only when its slide ends.
     */
    private boolean topBarShown = true;

    /**
     * 奖励横幅 显示10s
     */
    CountDownTimer rewardTimer = new CountDownTimer(10000, 10000) {
        // The interval equals the whole duration, so onTick has nothing to do. Only onFinish
        // matters: it hides the reward banner 10 s after showRewardBanner starts the timer.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Hides the banner that showRewardBanner made visible. onDestroy cancels the timer and
            // sets it to null.
            rewardLayout.setVisibility(View.GONE);
            rewardTimer.cancel();
        }
    };

    /**
     * Set to true by resetGiftLayoutBelowTop and to false by resetGiftLayoutFree, following
     * whether the gift container is anchored below the top layout.
     */
    private boolean giftLayoutBelowTop = true;

    /**
     * When non-null, closed on anchor switch and, together with its order and listener, released
     * in onDestroy.
     */
    private AnimationModule animationModule = null;

    /**
     * When false, showNextBarrage drops type 4 barrages. onCreateView clears it on the GooglePlay
     * channel when the first game-center entry has isGoogle equal to 1.
     */
    private boolean allowSpecialBarrage = true;
    /**
     * Receives icons downloaded by TipImageLoadThread as message 101, with the bitmap in obj, the
     * icon id in arg1 and the icon type in arg2. The no-argument Handler binds to the looper of
     * the thread that creates the fragment.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A detached fragment has no context, so late downloads are ignored.
            if (msg.what == 101 && getContext() != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                int iconId = msg.arg1;
                int type = msg.arg2;
                // Writes the bitmap to the cache path for this type and id, unless both are zero.
                // The next showStarNotice for the same icon then finds the file and decodes it
                // locally instead of downloading again.
                if (iconId != 0 || type != 0) {
                    IoUtils.saveBitmap(bitmap, RoomTipImageCache.getInstance(getContext().getApplicationContext()).getIconPath(type, iconId));
                }
                // Uses the starNotice field, the latest notice, not necessarily the one that
                // started the download if another notice arrived in the meantime.
                showStarNoticeImage(bitmap, starNotice);
            }
        }
    };
    /**
     * Posted 2400 ms after the win-big-prize animation starts. showWinBigPrize removes it when it
     * restarts a running animation.
     */
    Runnable hideWinBigPrizeTask = new Runnable() {
        @Override
        public void run() {
            hideWinBigPrize();
        }
    };

	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no popup is open. showFullEnterView and category 44 act only in that state.
        currentPopup = -1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initRecyclerViews must run before setupRoomState, because it loads room from the
        // arguments and setupRoomState reads room right away.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initRecyclerViews();// 初始化控件
        setupRoomState();
        // EventBus throws if the same subscriber registers twice, so registration is guarded in
        // case the view is created again while the fragment stays registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateFollowVisibility(room.getWatchAnchorId());
        // The star-notice panel can be interacted with only when the signed-in user is the room's
        // anchor.
        if (room.getAnchor().getUserIdx() != UserSession.getInstance().getUser().getIdx() && panelView != null) {
            panelView.setEnabled(false);
        }

        // 谷歌渠道按配置屏蔽特殊弹幕
        if (ChannelUtils.isChannel("GooglePlay")) {
            List<Game> gameCenter = AppConfigManager.getInstance().getGameCenter();
            if (gameCenter != null && gameCenter.size() > 0) {
                // The first game-center entry decides the policy: isGoogle 1 turns special
                // barrages off, and any other value leaves them on.
                allowSpecialBarrage = gameCenter.get(0).getIsGoogle() == 1 ? false : true;
            }
        }

        return view;
    }

    @Override
    public void onSpecialGiftBarrageRequested() {
        // Forwards the special-barrage view's request to pull the next queued special gift.
        showSpecialGiftBarrage();
    }

    /**
     * The socket is contacted only when the arguments exist, ads are disabled and room.isLive() is
     * false. A stealth entry uses superEnterRoom and a normal one uses enterRoom, but only when
     * the anchor's own isLive flag is 1. Otherwise postRoomNotice is called with the anchor. The
     * anchor header and the user and level values are filled in afterwards in either case.
     */
    private void setupRoomState() {
        boolean mIsLive = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isStealthEnter = bundle.getBoolean("isStealthEnter");
            if (room.getAnchor() != null && room.getAnchor().getIsLive() == 1) {
                mIsLive = true;
            }
            if (!AppHolder.getInstance().isAdsEnabled() && !room.isLive()) {
                if (isStealthEnter) {
                    if (mIsLive) {
                        BaseSocket.getInstance().superEnterRoom(room.getAnchor().getRoomId(), room.getAnchor().getServerId());
                    } else {
                        postRoomNotice(room.getAnchor());
                    }
                } else {
                    if (mIsLive) {
                        BaseSocket.getInstance().enterRoom(room.getAnchor().getRoomId(), room.getAnchor().getServerId());
                    } else {
                        postRoomNotice(room.getAnchor());
                    }
                }
            }
        }
        if (room.getAnchor() != null) {
            anchorView.setIsLive(room.isLive());
            anchorView.setCurrentRoom(room);
            anchorView.setAnchorNickName(room.getAnchor().getAnchorName());
            Uri uriHead = Uri.parse(room.getAnchor().getSmallPic());
            anchorView.setAnchorHead(uriHead);
            // The people count is the current size of the room user list, formatted into the
            // room_people string.
            anchorView.setAnchorFollowCount(getString(R.string.room_people, room.getRoomUserList().size()));
            RoomUser user = room.getAnchorWithId(room.getWatchAnchorId());
            // The cash and baby counts come from the watched anchor's RoomUser entry and are
            // skipped when that anchor is not in the room's anchor list.
            if (user != null && getActivity() != null) {
                anchorView.setAnchorCount(TextUtil.formatCountK(user.getCashCount()), TextUtil.formatCountK(user.getBabyCount()));
            }
        }
        User user = UserSession.getInstance().getUser();
        // Copies the user's grade level, level and cash into the inherited fields micRows, micCols
        // and timestamp.
        micRows = user.getGradeLevel();
        micCols = user.getLevel();
        timestamp = user.getCash();
        boolean isOpenSpecialEffects = SharedPrefs.getBoolean(getActivity(), "isOpenSpecialEffects", true);

        // Gift animation runs when the special-effects preference is on, which is the default, or
        // when room.isLive() is false.
        giftControlLayout.setAnim(isOpenSpecialEffects || !room.isLive());
        // onEvent(Map) reads this pair and shows gift rain when configManager is not ready or is
        // enabled.
        configManager.setEnabled(SharedPrefs.getBoolean(getContext(), "isOpenSpecialEffects", true));
        configManager.setReady(room.isLive());
        // Adds the server-reported unread count to the local one and then resets the server key,
        // so the same messages are not counted twice. For example, local 3 and server 2 show a
        // badge of 5, and the server key becomes 0.
        int unReadCount = SharedPrefs.getInt(getContext(), "unReadPMCount", 0);
        int unReadCountFromServer = SharedPrefs.getInt(getContext(), "unReadPMCountFromServer", 0);
        unReadCount += unReadCountFromServer;
        SharedPrefs.putInt(getContext(), "unReadPMCountFromServer", 0);
        setUnreadCount(unReadCount);
    }

    /**
     * Category 5 calls this for a type 274 chat that mentions fireworks. It starts the box's frame
     * animation and moves the coin by the offset from its layout position to the toolIcon6 and
     * bottomFrame edges. The translations are deltas: with coin left 300 px, toolIcon6 left 100 px
     * and 7 dp equal to 21 px, translationX ends at 121 - 300 = -179 px.
     */
    private void playFireworkCoinAnimation() {
        final View fireworkBox = rootView.findViewById(R.id.rl_firework_box);

        ImageView imageView = fireworkBox.findViewById(R.id.iv_firework_box);
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        final View coinView = rootView.findViewById(R.id.iv_firework_coin);
        coinView.setVisibility(View.VISIBLE);

        float startX = (float) coinView.getLeft();
        float endX = (float) toolIcon6.getLeft() + DeviceUtils.dpToPx(getActivity(), 7);
        float startY = (float) coinView.getTop();
        float endY = (float) bottomFrame.getTop() + DeviceUtils.dpToPx(getActivity(), 3);

        // Each axis runs 100 ms and repeats 11 times in RESTART mode, so the coin jumps back to
        // its start and flies again 12 times, 1200 ms in all.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(coinView, "TranslationX", 0, endX - startX);
        animatorX.setDuration(100);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);
        animatorX.setRepeatCount(11);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(coinView, "TranslationY", 0, endY - startY);
        animatorY.setDuration(100);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);
        animatorY.setRepeatCount(11);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();

        // The listener is added after start, but it still fires because the set ends about 1.2 s
        // later. It rewinds the frame drawable and hides both the coin and the box.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationDrawable.setVisible(true, true);
                coinView.setVisibility(View.GONE);
                fireworkBox.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The host must be a RoomActivity because of the cast. A detached fragment has no activity,
     * and a null gift is ignored.
     */
    private void dispatchGiftToActivity(Gift gift) {
        RoomActivity callback = (RoomActivity) getActivity();
        if (callback == null)
            return;
        if (gift != null) {
            callback.showGiftAnim(gift);
        }
    }

    /**
     * The parent's bottom-bar reset is skipped while the share popup is open, but the top bar is
     * restored either way.
     */
    @Override
    public void resetBottomBar() {
        if (!isSharePopupShowing()) {
            super.resetBottomBar();
        }
        showTopBar();
    }

    /**
     * Closes the input and any open private-chat popup when the room surface is tapped.
     */
    public void handleRoomTap() {
        inputView.hideInput();
        if (userChatPopup != null && userChatPopup.isShowing()) {
            userChatPopup.dismiss();
        }
    }

    /**
     * Scrolls the chat to the bottom even when nothing else needs to change. It then slides
     * bottomLayout back to 0 over 140 ms, and only when that slide ends does it apply pending
     * effects and mark the bar as shown. Calls made during the slide start a new animation.
     */
    private void showTopBar() {
        scrollToBottom();

        if (topBarShown) {
            return;
        }

        bottomLayout.animate()
                .translationY(0)
                .setDuration(140)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        applyPendingSpecialEffects();
                        topBarShown = true;
                    }
                })
                .start();
    }

    /**
     * The slide distance is the layout's height plus its top margin, so the whole bar, together
     * with the status-bar gap that initViews sets as the margin, moves off the top. For example,
     * 120 px of height and a 72 px margin give -192 px.
     */
    private void hideTopBar() {
        scrollToBottom();
        topBarShown = false;

        float translationY = -((float) bottomLayout.getHeight() +
                ((ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams()).topMargin);

        bottomLayout.animate()
                .translationY(translationY)
                .setDuration(140)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // topBarShown is already cleared when the slide starts, so a show
                        // request made mid-animation still runs.
                        topBarShown = false;
                    }
                })
                .start();
    }

    /**
     * If the input was open while the bar was hidden, the bottom icons come back and the flag is
     * cleared so this runs once.
     */
    private void applyPendingSpecialEffects() {
        if (inputOpened) {
            setBottomIconVisible(true);
            inputOpened = false;
        }
    }

    /**
     * Looks up the sender in the room's user map. A sender who is missing but sent a full-server
     * barrage gets a popup built from the index alone; one who is missing locally gets a centred
     * "user left" toast instead.
     */
    @Override
    public void onHeadClick(Barrage barrage) {
        // 根据userIdx取到用户数据对象
        RoomUser user = room.getUserIndexMap().get(barrage.getFromIdx());
        if (user == null) {
            if (barrage.isFullServer()) {
                RoomUser perResult = new RoomUser();
                perResult.setIdx(barrage.getFromIdx());
                showUserInfoPopup(perResult);
            } else {
                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.user_leave), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else
            showUserInfoPopup(user);
    }

    /**
     * The input is closed and the bottom icons restored before any check, so even an ignored tap
     * dismisses the keyboard. A transfer is offered only when room.isLive() is false, the barrage
     * is full-server, its type is 3 and its room id is positive. A tap on the current room shows a
     * toast instead of the dialog.
     */
    @Override
    public void onTransferClick(final Barrage barrage, final int line) {
        setInputVisible(false);
        inputView.hideInput();
        setBottomIconVisible(true);
        if (room.isLive())
            return;
        if (!barrage.isFullServer())// 全服才能传送
            return;
        if (barrage.getType() == 3) {
            if (barrage.getRoomId() > 0) {
                if (barrage.getRoomId() == room.getAnchor().getRoomId()) {
                    ToastUtil.showToast(R.string.live_already_in);
                    return;
                }
                // The dialog is stored in transportDialog so that the exit callback set in
                // initViews can dismiss it.
                transportDialog = new AlertDialog.Builder(getActivity(),
                        androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(getString(R.string.transport))
                        .setMessage(
                                getString(R.string.transport_msg,
                                        barrage.getFromName()))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.transport_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming builds an Anchor from the barrage's room, server and
                                // anchor ids and posts EventChangeRoom for whatever handles room
                                // changes. It then frees the barrage line the user tapped.
                                MobclickAgent.onEvent(getContext(), "Live_Delivery");
                                Anchor anchor = new Anchor();
                                anchor.setRoomId(barrage.getRoomId());
                                anchor.setServerId(barrage.getServerId());
                                anchor.setUserIdx(barrage.getAnchorId());
                                EventBus.getDefault().post(
                                        new EventChangeRoom(barrage.getFromIdx(),
                                                anchor));
                                if (barrageLayout != null) {
                                    barrageLayout.removeLine(line);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * A game id of 0 means the barrage offers no game, so nothing opens. An empty game name
     * switches to the message variant without a name.
     */
    @Override
    public void onGlobalBarrageClick(final Barrage barrage) {
        if (barrage.getGameId() == 0) {
            return;
        }

        String c = barrage.getGameName();
        String content;
        if (TextUtils.isEmpty(c)) {
            content = getString(R.string.game_award_content_no_anme);
        } else {
            content = getString(R.string.game_award_content, c);
        }
        // Kept in a field so the exit callback can dismiss it if it is still showing when the room
        // closes.
        gameAwardDialog = new AlertDialog.Builder(getActivity(),
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog).setTitle(
                getString(R.string.game_award_title))
                .setMessage(content)
                .setNegativeButton(R.string.game_cancel, null)
                .setPositiveButton(R.string.game_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GameLauncher.launchGame(getActivity(), barrage.getGameId());
                    }
                }).create();
        gameAwardDialog.show();
    }

    /**
     * Each freed barrage line immediately pulls the next queued barrage, which keeps the queue
     * draining without a timer.
     */
    @Override
    public void onLineReleased() {
        showNextBarrage();
    }

    /**
     * Only ids 10000 and 10001 are handled. 10000 shows rank 1; 10001 shows the stored hot rank
     * when it is non-zero, or calls showFontSizePopup otherwise. updateHotRank repeats the same
     * branching.
     */
    private void showSvgaGift(SVGAGift svgaGift) {
        switch (svgaGift.getId()) {
            case 10000:
                showHotRank(1);
                break;
            case 10001:
                if (hotRank != null && hotRank.getRank() != 0) {
                    showHotRank(hotRank.getRank());
                } else {
                    showFontSizePopup();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the enter line from the user's enter info. If the next anchor id is the signed-in
     * user, the line says they came for you. If the previous anchor id is the user and the entrant
     * is someone else, the line says they left you. Otherwise it is a generic enter line with type
     * 275, the type category 5 also sends to addEnterMessage. After that, the next VIP entrant, if
     * any, is shown.
     */
    @Override
    public void onEnterFinished(RoomUser user) {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        int myUserIdx = UserSession.getInstance().getUser().getIdx();
        UserEnterInfo info = user.getEnterInfo();
        Chat chat = new Chat();
        if (info.getNextAnchorId() == myUserIdx) {
            chat.setContent(getString(R.string.live_enter_for_you));
        } else if (info.getPreviousAnchorId() == myUserIdx && info.getUserIdx() != myUserIdx) {
            chat.setContent(getString(R.string.live_leave_you, user.getNickname()));
        } else {
            chat.setContent(getResources().getString(R.string.user_enter));
            chat.setType(275);
        }

        chat.setFromUserIdx(user.getIdx());
        chat.setFromUserName(user.getNickname());
        chat.setFromLevel(user.getLevel());
        chat.setFromGrandLevel(user.getGrandLevel());
        // The chat is added through runOnUiThread, which runs at once when already on the UI
        // thread and posts otherwise.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.addEnterMessage(chat);
            }
        });

        RoomUser vipUser = room.getNextVipUser();
        if (vipUser != null) {
            enterView.show(vipUser);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // On KitKat and later the top layout is pushed down by the status-bar height. hideTopBar
        // adds this same margin to its slide distance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            lp.topMargin = DeviceUtils.getStatusBarHeight(getActivity());
            bottomLayout.setLayoutParams(lp);
        }

        // 房间礼物列表
        giftControlLayout = rootView
                .findViewById(R.id.rl_gift_container);
        giftControlLayout.setOnCurrentListener(this);
        rewardLayout = rootView.findViewById(R.id.rl_reward);
        rewardText = rootView.findViewById(R.id.tv_reward);
        barrageLayout = rootView
                .findViewById(R.id.ll_barrage);
        barrageLayout.setClickListener(this);

        ((RoomActivity) getActivity()).addExitCallback(new DoneCallback() {
            @Override
            public void onDone() {
                dismissGuideDialog();
                if (fireworkView != null) {
                    fireworkView.release();
                }
                if (gameAwardDialog != null && gameAwardDialog.isShowing()) {
                    gameAwardDialog.dismiss();
                    gameAwardDialog = null;
                }
                if (transportDialog != null && transportDialog.isShowing()) {
                    transportDialog.dismiss();
                    transportDialog = null;
                }
            }
        });

        // 设置分享任务是否可见
        updateShareTaskVisibility();
        // The animators must exist before refreshTaskIcon runs, because its start branch uses them
        // without a null check. That makes this the first safe point to refresh the task icon.
        taskSpinAnimator = ViewAnimators.shake(toolIcon8);
        taskPulseAnimator = ViewAnimators.pulse(toolIcon10, true);
        taskBlinkAnimator = ViewAnimators.pulse(toolIcon11, false);
        refreshTaskIcon();
    }

    /**
     * Loads room and anchors from the arguments; every later step here and in setupRoomState reads
     * room. It then builds the horizontal user strip over the room's temp user list, the vertical
     * anchor drawer over the anchor list, the message list and the side mic slot. viewsReady is
     * set early in this method, which opens dispatchRoomEvent.
     */
    private void initRecyclerViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            room = (Room) bundle.get("live_room");
            anchors = bundle.getParcelableArrayList("follow_list");
        }
        viewsReady = true;
        // 底部房间用户列表
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(
                getActivity());
        linearLayoutManager.setOrientation(WrapContentLinearLayoutManager.HORIZONTAL);
        roomUserList.setLayoutManager(linearLayoutManager);
        roomUserList.setHorizontalFadingEdgeEnabled(true);
        roomUserList.setFadingEdgeLength(50);
        roomUserList.addItemDecoration(new SpaceItemDecoration(1));
        galleryAdapter = new GalleryAdapter(getActivity(),
                room.getTempUserList());
        roomUserList.setAdapter(galleryAdapter);
        galleryAdapter.setOnItemClickListener(this);
        // 侧边栏主播列表
        userDrawerList = rootView.findViewById(R.id.recycler_privatePlayer);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
        userDrawerList.setLayoutManager(layoutManager);
        userDrawerList.setVerticalFadingEdgeEnabled(true);
        userDrawerList.setFadingEdgeLength(100);
        privatePlayerAdapter = new PrivatePlayerAdapter(getActivity(), room.getAnchorList(), room.getWatchAnchorId());
        userDrawerList.setAdapter(privatePlayerAdapter);
        privatePlayerAdapter.setOnItemClickListener(this);

        // 聊天信息
        messageView = rootView.findViewById(R.id.roomMessageListView);
        messageView.setWatchAnchorId(room.getWatchAnchorId());
        messageView.setOnMessageItemClickListener(this);
        // 设置聊天文字大小
        int fontSize = SharedPrefs.getInt(getActivity(), "font_size", -1);
        if (fontSize != -1) {
            messageView.setTextSize(fontSize);
        }

        sideLayout = rootView.findViewById(R.id.rl_private_mic);
        final SimpleDraweeView sdHead = rootView.findViewById(R.id.sd_anchor);
        privateMicIcon = rootView.findViewById(R.id.iv_mic);
        firstTipShown = SharedPrefs.getBoolean(getActivity(), "first", true);
        // The side mic slot is shown when notifications are enabled or the room has more than one
        // anchor. INVISIBLE keeps its layout space.
        boolean isShow = AppHolder.getInstance().isNotifyEnabled() || room.getAnchorList().size() > 1;
        sideLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        // 首次进入且等级很低时，麦的icon闪动
        if (firstTipShown && micRows <= 1 && micCols <= 1) {
            startBlinkAnimation(privateMicIcon);
        }
        // The badge is attached to the side-slot head image, and handleChatMessage later sets its
        // unread count.
        privateBadge = new BadgeView(this.getContext());
        privateBadge.setTargetView(sdHead);
        privateBadge.setBadgeGravity(Gravity.RIGHT);
        sideLayout.setOnClickListener(this);
    }

    /**
     * Acts only while the more-menu popup is showing. It searches every task group for the task
     * whose id equals the reward type, marks it with status 2, refreshes that group and the task
     * icon, and stops at the first match. When no task matches, only the icon is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Reward reward) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            Map<String, List<MyTask.EveryDayTask>> map = TaskManager.getInstance()
                    .getTaskData()
                    .getTaskMap();
            for (Map.Entry<String, List<MyTask.EveryDayTask>> entry : map.entrySet()) {
                List<MyTask.EveryDayTask> tasks = entry.getValue();
                for (MyTask.EveryDayTask task : tasks) {
                    if (task.id == reward.getType()) {
                        task.task_status = 2;
                        moreMenuPopup.refreshTask(entry.getKey());
                        refreshTaskIcon();
                        return;
                    }
                }
            }
            refreshTaskIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTaskCanGetReward event) {
        // Refreshes the task icon whenever TaskManager reports a reward can be claimed.
        refreshTaskIcon();
    }

    /**
     * Routes one room update by category. It is ignored until the views are ready or when the
     * fragment is detached. Most cases return directly; only categories 2 and 3 break out of the
     * switch and fall through to the gallery refresh at the end. Several cases cast data without a
     * type check, so each caller must pass the object type its case expects.
     */
    public void dispatchRoomEvent(int category, Object data) {
        if (!viewsReady || getActivity() == null) {
            return;
        }
        User user = UserSession.getInstance().getUser();
        switch (category) {
            case 1:// 更新主播昵称和头像
                updateAnchorHeadFromUser();
                return;
            case 2:
                scheduleFollowTip();
                break;
            case 3:
                break;
            case 4:// 刷新当前主播信息
                refreshAnchorInfo();
                return;
            // Enter notices of type 275 go to the enter strip only. A type 274 message whose
            // content contains the fireworks string also plays the coin flight.
            case 5: {// 收到消息
                Chat chat = (Chat) data;
                if (chat.getType() == 275) {
                    messageView.addEnterMessage(chat);
                    return;
                }
                messageView.addMessage(chat);
                if (chat.getType() == 274
                        && chat.getContent().contains(
                        getActivity().getResources().getString(R.string.fireworks))) {
                    playFireworkCoinAnimation();
                }
                return;
            }
            // The like count sets how long the barrage timer runs and how often it ticks, as
            // worked out in startBarrageTimer.
            case 6:// 点赞
                if (!(data instanceof Like))
                    return;
                Like like = (Like) data;
                startBarrageTimer(like.getCount());
                return;
            case 7:// 收到私聊
                if (!(data instanceof Chat))
                    return;
                handleChatMessage((Chat) data);
                return;
            case 8:// 用户金币改变
                if (!(data instanceof RoomUser))
                    return;
                updateUserCash((RoomUser) data);
                return;
            case 9:
                if (!(data instanceof String))
                    return;
                onCoinChanged((String) data);
                return;
            // data is converted through toString and Integer.valueOf, so a value that is not
            // numeric throws NumberFormatException.
            case 10:// 更新房间人数
                anchorView.setAnchorFollowCount(getActivity().getString(R.string.room_people, Integer.valueOf(data.toString())));
                return;
            case 11:// 奖励提示
                if (!(data instanceof Chat))
                    return;
                String aboutRewordText = ((Chat) data).getContent();
                showRewardBanner(aboutRewordText);
                return;
            case 12:// 刷新分享入口
                updateShareTaskVisibility();
                return;
            case 13:// 显示下一个VIP进场
                showFullEnterView();
                return;
            case 14:// 轮播图
                showActivityBanner(data);
                return;
            case 15:// 私聊窗口追加消息
                if (!(data instanceof String))
                    return;
                showWebDialog((String) data);
                return;
            case 16:// 切换主播
                if (!(data instanceof Anchor))
                    return;
                switchAnchor((Anchor) data);
                return;
            case 17:// 显示传送烟花效果
                if (!(data instanceof FireworkTransfer))
                    return;
                showFireworkTransfer((FireworkTransfer) data);
                return;
            case 18:
                if (fireworkView != null)
                    fireworkView.clearFireworks();
                return;
            case 19:// 烟花爆竹
                if (!(data instanceof FireworkFirecracker))
                    return;
                if (fireworkView != null)
                    fireworkView.showFirecracker((FireworkFirecracker) data);
                return;
            case 20:
                if (fireworkView != null)
                    fireworkView.clearFirecrackers();
                hideFireworkBox();
                return;
            case 23:// 隐藏烟花盒子
                rootView.findViewById(R.id.rl_firework_box).setVisibility(View.GONE);
                return;
            case 24:// 设置弹幕限制
                BarrageLimit limit = (BarrageLimit) data;
                inputView.setBarrageLimit(limit);
                return;
            case 25:// 热度榜
                if (!(data instanceof HotRank))
                    return;
                updateHotRank((HotRank) data);
                return;
            case 26:// 添加预定的大礼物
                addPresetBigGift();
                return;
            case 28:
                if (!(data instanceof LiveChange))
                    return;
                updateLiveChange((LiveChange) data);
                return;
            // Stores the animating flag. In chat mode 2 a running rank animator is cancelled; chat
            // mode 0 leaves it alone.
            case 29:
                animating = (Boolean) data;
                if (chatMode == 0) {
                    return;
                }
                if (chatMode == 2 && rankAnimator != null && rankAnimator.isRunning()) {
                    rankAnimator.cancel();
                }
                return;
            case 30:// 公告
                if (data == null) {
                    return;
                }
                showRoomNotice((RoomNotice) data);
                return;
            case 31:// 跑马灯
                if (data == null) {
                    return;
                }
                showRoomMarquee((RoomNotice) data);
                return;
            // Star notices are ignored when room.isLive() is true. Otherwise the notice is stored
            // and its icon loaded by showStarNotice.
            case 32:// 明星公告
                if (room.isLive()) {
                    return;
                }
                RoomStarNotice starNotice = (RoomStarNotice) data;
                showStarNotice(starNotice);
                return;
            // Moves and resizes the star-notice panel for the current anchor only. The percentages
            // are converted to pixels of screen width and height. A notice whose four geometry
            // values are all zero clears and hides the panel instead. The text is re-applied only
            // when the stored notice has type 1.
            case 33:// 更新明星公告图标位置
                RoomStarNotice notice = (RoomStarNotice) data;
                if (notice != null) {
                    if (room.isLive()) {
                        return;
                    }
                    if (notice.getStarId() != room.getAnchor().getUserIdx()) {
                        return;
                    }
                    if (panelView != null) {
                        if (notice.getIconDx() != 0 || notice.getIconDy() != 0 || notice.getIconWidth() != 0 || notice.getIconHeight() != 0) {
                            double dx = DeviceUtils.percentToWidthPx(getContext(), notice.getIconDx());
                            double dy = DeviceUtils.percentToHeightPx(getContext(), notice.getIconDy());
                            double iconWidth = DeviceUtils.percentToWidthPx(getContext(), notice.getIconWidth());
                            double iconHeight = DeviceUtils.percentToHeightPx(getContext(), notice.getIconHeight());
                            LogUtil.log("TopLayer", "更新位置  x:" + dx + "  y:" + dy + "  width:" + iconWidth + "  height:" + iconHeight);
                            panelView.moveTo((int) dx, (int) dy);
                            if (this.starNotice != null && this.starNotice.getType() == 1) {
                                panelView.setText(this.starNotice.getContent());
                            }
                            panelView.scaleTo((int) iconWidth, (int) iconHeight);
                        } else {
                            panelView.setText("");
                            panelView.setWaterMark(null);
                            panelView.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            case 35:
                return;
            case 36:
                hideBubbleTip();
                return;
            // Needs lockRoomInfo from setLockRoomInfo. It opens the lock-info dialog, pauses
            // LiveState, hides the unlock icon and the control bar. onLockInfoDismiss restores the
            // icon when the dialog closes with LOCK_NOW.
            case 37:
                if (lockRoomInfo == null) {
                    return;
                }
                updateLockRoomInfo(lockRoomInfo);
                lockInfoFragment = new LockInfoFragment();
                Bundle args = new Bundle();
                args.putSerializable("lockRoomInfo", lockRoomInfo);
                args.putBoolean("lockRoomSource", false);
                lockInfoFragment.setArguments(args);
                lockInfoFragment.setOnLockInfoDismissListener(this);
                lockInfoFragment.show(getChildFragmentManager(), lockInfoFragment.getClass().getSimpleName());
                LiveState.getInstance().setPaused(true);
                postUnlockIconStatus(false);
                setControlBarVisible(false);
                return;
            case 38:
                dismissDpiPopup();
                return;
            case 39:
                setControlBarVisible(true);
                return;
            case 40:
                setControlBarVisible(false);
                return;
            case 41:// 水果机
                luckyTableInfo = (LuckyTableInfo) data;
                showLuckyTable(true, luckyTableInfo, 0);
                return;
            case 43: {
                // Frees the gift layout, hides the bottom icons and closes the in-room game web
                // view if one is showing, before the margin below is applied.
                isEnabled = true;
                resetGiftLayoutFree();
                setBottomIconVisible(false);
                if (isWebViewShowing() && isInGameRoom()) {
                    hideGameWebView();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomFrame.getLayoutParams();
                    // data is the bottom margin in pixels for bottomFrame. The gift area is freed
                    // and the top bar slides away before onWebGameShown runs.
                    lp.bottomMargin = (Integer) data;
                    bottomFrame.setLayoutParams(lp);
                }
                onWebGameShown();
                return;
            }
            // Reverses category 43. The gift layout returns below the top bar and the bottom bar
            // is reset. When the input is hidden and a loaded game room is enabled with no popup
            // open, the game web view is shown again. bottomFrame is then re-anchored above it,
            // and the web view's height is reported to the callback and to onWebGameHeightChanged.
            case 44: {
                isEnabled = false;
                resetGiftLayoutBelowTop();
                setBottomIconVisible(true);
                resetBottomBar();
                if (inputView == null || inputView.getVisibility() != View.VISIBLE) {
                    if (webView != null && webView.getVisibility() != View.VISIBLE
                            && isInGameRoom() && roomGame.isLoadSuccess() && gameEnabled
                            && currentPopup == -1) {
                        webView.setVisibility(View.VISIBLE);
                        // 调整底部栏位置
                        RelativeLayout.LayoutParams stickerLp = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
                        stickerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        stickerLp.addRule(RelativeLayout.ABOVE, R.id.web_game);
                        bottomFrame.setLayoutParams(stickerLp);
                        int height = webView.getLayoutParams().height;
                        if (callback != null)
                            callback.onGameHeightChanged(height);
                        onWebGameHeightChanged(height);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomFrame.getLayoutParams();
                    // A negative margin is clamped to zero, so -30 becomes 0 and 48 stays 48.
                    lp.bottomMargin = ((int) data) < 0 ? 0 : (int) data;
                    bottomFrame.setLayoutParams(lp);
                }
                return;
            }
            case 45:
                dismissSharePopup();
                return;
            case 40030:// 专属礼物
                MobclickAgent.onEvent(getContext(), "Room_follow_gift_show");
                Integer anchorIdx = (Integer) data;
                showFollowGift(anchorIdx);
                return;
            case 40031:// 更新专属礼物
                updateFollowGift((int) data);
                return;
            case 40032:// 拦截礼物
                MobclickAgent.onEvent(getContext(), "Room_intercept_gift_show");
                showInterceptGift((int) data);
                return;
            case 40033:
                int userIdx = (int) data;
                refreshGiftLists(userIdx);
                return;
            case 102:
                SVGAGift svgaGift = (SVGAGift) data;
                showSvgaGift(svgaGift);
                return;
            // The animation toggle from data applies only when room.isLive() is true.
            case 275:
                if (room.isLive()) {
                    giftControlLayout.setAnim((Boolean) data);
                }
                return;
            case 20009:// 礼物
                Gift gift = (Gift) data;
                giftControlLayout.addGift(gift);
                return;
            case 20014:// 幸运中奖
                LuckyWin luckyWin = (LuckyWin) data;
                giftControlLayout.addLuckyWin(luckyWin);
                return;
            case 20078:// 礼物雨
                GiftRain giftRain = (GiftRain) data;
                giftControlLayout.addGiftRain(giftRain);
                return;
            case 20096:// 游戏中心
                if (!(data instanceof RoomGame))
                    return;
                setCurrentGame((RoomGame) data);
                return;
            case 20514:
                resetPopupState();
                return;
            // Stores the firework, shows it on the firework view if one exists and plays the
            // full-screen effect. playFireworkEffect dispatches 40004, which falls to the default
            // case, and 40005 when its sound ends.
            case 40003:// 烟花效果
                if (!(data instanceof Firework))
                    return;
                firework = (Firework) data;
                if (fireworkView != null)
                    fireworkView.showFirework(firework);
                playFireworkEffect(data);
                return;
            // Reached when the firework sound finishes. It places the clickable firework box at a
            // random spot and clears the big firework.
            case 40005:
                showFireworkBox();
                if (fireworkView == null) {
                    return;
                }
                fireworkView.clearBigFirework();
                return;
            case 40014:
                showWinBigPrize((WinBigPrize) data);
                return;
            // The signed-in user who is the watched anchor in a live room is skipped. isEdit -1
            // and -2 close the font-size popup and open the lucky-table dialog with false and true
            // respectively. Any other value draws the table with the given values and title and
            // spins to the result, cast to int.
            case 20712:// 幸运转盘
                if (room.isLive() && user != null && room.getWatchAnchorId() == user.getIdx()) {
                    return;
                }
                LuckyTableSocketInfo socketInfo = (LuckyTableSocketInfo) data;
                if (socketInfo.getIsEdit() == -1) {
                    hideFontSizePopup();
                    showLuckyTableDialog(false);
                } else if (socketInfo.getIsEdit() == -2) {
                    hideFontSizePopup();
                    showLuckyTableDialog(true);
                } else {
                    LuckyTableInfo info = new LuckyTableInfo();
                    info.setValues(socketInfo.getValues());
                    info.setTitle(socketInfo.getTitle());
                    showLuckyTable(false, info, (int) socketInfo.getResult());
                }
                return;
            case 20713:
                return;
            default:
                return;
        }

        // Only categories 2 and 3 reach this line; every other case returns inside the switch.
        if (galleryAdapter != null)
            galleryAdapter.refresh();
    }

    /**
     * Puts the gift container back below the top layout and slides the top bar in again. Category
     * 44 calls it when the game view is dismissed.
     */
    private void resetGiftLayoutBelowTop() {
        giftLayoutBelowTop = true;
        showTopBar();

        if (giftControlLayout == null) {
            return;
        }

        RelativeLayout.LayoutParams gcLp = (RelativeLayout.LayoutParams) giftControlLayout.getLayoutParams();
        gcLp.addRule(RelativeLayout.BELOW, R.id.room_top_layout);
        giftControlLayout.setLayoutParams(gcLp);
    }

    /**
     * A detached fragment is left untouched. Otherwise the top bar slides away and addRule(BELOW,
     * 0) removes the anchoring, so the gift area can use the freed space.
     */
    private void resetGiftLayoutFree() {
        if (getActivity() == null) {
            return;
        }
        hideTopBar();
        giftLayoutBelowTop = false;

        if (giftControlLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams gcLp = (RelativeLayout.LayoutParams) giftControlLayout.getLayoutParams();
        gcLp.addRule(RelativeLayout.BELOW, 0);
        giftControlLayout.setLayoutParams(gcLp);
    }

    /**
     * Updates the stream URL of the anchor named by the change and stops at the first match. If
     * that anchor is the one being watched, the activity switches the player to it.
     */
    private void updateLiveChange(LiveChange liveChange) {
        List<RoomUser> anchorList = room.getAnchorList();
        for (RoomUser anchor : anchorList) {
            int userIdx = liveChange.getAnchorIDx();
            if (anchor.getIdx() != userIdx) {
                continue;
            }
            anchor.setLiveFlv(liveChange.getLiveUrl());
            if (userIdx == room.getWatchAnchorId()) {
                ((RoomActivity) getActivity()).switchWatchUser(anchor);
            }
            break;
        }
    }

    /**
     * The red dot is shown while the task list is incomplete. While a reward can be claimed, the
     * task icon changes, the two extra icons appear and their animators run. Starting is skipped
     * when an animator is already running, so repeated refreshes do not restart it.
     */
    private void refreshTaskIcon() {
        boolean complete = TaskManager.getInstance().isComplete();
        // 任务未完成时显示小红点
        toolIcon9.setVisibility(complete ? View.GONE : View.VISIBLE);
        if (TaskManager.getInstance().canGetReward()) {
            toolIcon8.setImageResource(R.drawable.task_complete);
            toolIcon10.setVisibility(View.VISIBLE);
            toolIcon11.setVisibility(View.VISIBLE);
            if (!taskSpinAnimator.isRunning()) {
                taskSpinAnimator.start();
            }
            if (!taskPulseAnimator.isRunning()) {
                taskPulseAnimator.start();
            }
            if (!taskBlinkAnimator.isRunning()) {
                taskBlinkAnimator.start();
            }
        } else {
            toolIcon8.setImageResource(R.drawable.task);
            toolIcon10.setVisibility(View.GONE);
            toolIcon11.setVisibility(View.GONE);
            if (taskSpinAnimator != null && taskSpinAnimator.isRunning()) {
                taskSpinAnimator.cancel();
            }
            if (taskPulseAnimator != null && taskPulseAnimator.isRunning()) {
                taskPulseAnimator.cancel();
            }
            if (taskBlinkAnimator != null && taskBlinkAnimator.isRunning()) {
                taskBlinkAnimator.cancel();
            }
        }
    }

    /**
     * Always stores the notice, but shows it only for the current anchor. All-zero geometry hides
     * the panel. Otherwise the icon for type 1, or type 2 for any other type, is decoded from the
     * cache file when present. When it is missing, it is downloaded on a TipImageLoadThread that
     * reports back through mainHandler. A null icon URL means nothing is shown.
     */
    private void showStarNotice(RoomStarNotice notice) {
        if (notice != null) {
            starNotice = notice;
            if (notice.getStarId() != room.getAnchor().getUserIdx()) {
                return;
            }
            if (notice.getIconDx() == 0 && notice.getIconDy() == 0 && notice.getIconWidth() == 0 && notice.getIconHeight() == 0) {
                if (panelView != null) {
                    panelView.setText("");
                    panelView.setWaterMark(null);
                    panelView.setVisibility(View.GONE);
                }
                return;
            }
            String iconPath = RoomTipImageCache.getInstance(getActivity()).getIconPath(notice.getType() == 1 ? 1 : 2, notice.getIconId());
            File plFile = new File(iconPath);
            if (plFile.exists()) {
                Bitmap bitmapFile = BitmapFactory.decodeFile(iconPath);
                showStarNoticeImage(bitmapFile, notice);
            } else {
                String iconUrl = RoomTipImageCache.getInstance(getActivity()).getIconUrl(notice.getIconId());
                if (iconUrl != null) {
                    tipImageThread = new TipImageLoadThread(iconUrl, getContext(), mainHandler);
                    tipImageThread.start();
                }
            }
        }
    }

    /**
     * Splits a box into a quarter and a third and their complements, using integer division. For
     * example, 400 x 300 gives [100, 100, 300, 200], and 401 x 301 gives the same values.
     */
    public int[] openChatSelect(int windowwidth, int windowheight) {
        int[] arr = new int[4];
        int widthX = windowwidth / 4;
        int heightY = windowheight / 3;
        int widthZ = widthX * 3;
        int heightH = heightY * 2;
        arr[0] = widthX;
        arr[1] = heightY;
        arr[2] = widthZ;
        arr[3] = heightH;
        return arr;
    }


    /**
     * A null bitmap, such as a failed decode, shows nothing. The geometry is converted from
     * percentages to pixels. The sticker is added with empty text when isTextShow is true, and
     * that text is set on the panel instead. Resizing, moving and setting the text are posted so
     * they run after the panel has been laid out with the new sticker.
     */
    public void showStarNoticeImage(Bitmap bitmap, RoomStarNotice notice) {
        if (bitmap != null) {
            context = AppHolder.getInstance().getApplicationContext();

            // Type 1 notices, and notices whose content is the literal "nulll", put their text on
            // the panel rather than into the sticker.
            boolean isTextShow = notice.getType() == 1 || "nulll".equals(notice.getContent());
            double dx = DeviceUtils.percentToWidthPx(context, notice.getIconDx());
            double dy = DeviceUtils.percentToHeightPx(context, notice.getIconDy());
            double iconWidth = DeviceUtils.percentToWidthPx(context, notice.getIconWidth());
            double iconHeight = DeviceUtils.percentToHeightPx(context, notice.getIconHeight());

            int[] ints = openChatSelect((int) iconWidth, (int) iconHeight);
            addSticker(new RoomTipImage(), bitmap, notice.getType() == 1, ints, isTextShow ? "" : notice.getContent());
            panelView.setLastTouch(80, 200);
            boolean finalIsTextShow = isTextShow;
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    if (finalIsTextShow) {
                        panelView.setText(notice.getContent());
                    }
                    panelView.scaleTo((int) iconWidth, (int) iconHeight);
                    panelView.moveTo((int) dx, (int) dy);
                }
            });
        }
    }

    /**
     * If the prize view is already visible with an animation, a running animation is stopped and
     * its pending hide removed. When a prize is given, the animation restarts with a new 2.4 s
     * hide and the method returns. Otherwise a null prize returns. A new prize loads a cached webp
     * when the file exists, or its own animation URL, and hides after 2.4 s.
     */
    public void showWinBigPrize(WinBigPrize winBigPrize) {
        SimpleDraweeView winBigPrizeView = rootView.findViewById(R.id.sd_win_big_prize);
        final DraweeController oldController = winBigPrizeView.getController();
        if (winBigPrizeView.getVisibility() == View.VISIBLE && oldController != null) {
            Animatable animatable = oldController.getAnimatable();
            if (animatable != null && animatable.isRunning()) {
                animatable.stop();
                handler.removeCallbacks(hideWinBigPrizeTask);
            }
            if (winBigPrize != null && animatable != null) {
                animatable.start();
                handler.postDelayed(hideWinBigPrizeTask, 2400);
                return;
            }

        }
        if (winBigPrize == null) {
            return;
        }

        File file = FileUtils.getCacheDirectory(getActivity(), "big_gift");
        File winBigPrizeFile = new File(file, "10311.webp");
        String url;
		if (winBigPrizeFile.exists() && winBigPrizeFile.isFile()) {
            url = "file://" + winBigPrizeFile.getAbsolutePath();
        } else {
            url = winBigPrize.getAnimUrl();
        }
        winBigPrizeView.setVisibility(View.VISIBLE);
        winBigPrizeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(url).setAutoPlayAnimations(true)
                .setOldController(oldController)
                .build());

        handler.postDelayed(hideWinBigPrizeTask, 2400);
    }

    /**
     * Stops the running animation and hides the view. A view that is already gone is left
     * untouched.
     */
    public void hideWinBigPrize() {
        SimpleDraweeView winBigPrizeView = rootView.findViewById(R.id.sd_win_big_prize);
        final DraweeController controller = winBigPrizeView.getController();
        if (winBigPrizeView.getVisibility() == View.VISIBLE && controller != null) {
            Animatable animatable = controller.getAnimatable();
            if (animatable != null && animatable.isRunning()) {
                animatable.stop();
            }
            winBigPrizeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen firework animation from the cached big-gift webp when present, or a
     * fixed remote file otherwise. It reports category 40004, then plays the firework sound. When
     * the sound finishes, the view is hidden and category 40005 places the firework box.
     */
    private void playFireworkEffect(Object data) {
        final SimpleDraweeView fireworkEffectView = rootView.findViewById(R.id.iv_firework_effect);
        fireworkEffectView.setVisibility(View.VISIBLE);

        File file = FileUtils.getCacheDirectory(getActivity(), "big_gift");
        File dmhFile = new File(file, "10107.webp");
        String url;
        if (dmhFile.exists() && dmhFile.isFile()) {
            url = "file://" + dmhFile.getAbsolutePath();
        } else {
            url = "http://img.example/Gift/firework_anim.webp";
        }

        fireworkEffectView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(url).setAutoPlayAnimations(true)
                .setOldController(fireworkEffectView.getController())
                .build());
        dispatchRoomEvent(40004, data);
        SoundPlayer.playSound(getActivity(), R.raw.yanhua, new SoundPlayer.CompletionCallback() {
            @Override
            public void onFinished() {
                fireworkEffectView.setVisibility(View.GONE);
                dispatchRoomEvent(40005, null);
            }
        });
    }

    /**
     * Stops the firework sound and clears the effect drawable, so no animation keeps running while
     * hidden. Used on anchor switch and on destroy.
     */
    private void hideFireworkEffect() {
        SoundPlayer.stopSound();
        SimpleDraweeView fireworkEffectView = rootView.findViewById(R.id.iv_firework_effect);
        fireworkEffectView.setImageDrawable(null);
        fireworkEffectView.setVisibility(View.GONE);
    }

    /**
     * Queues a Gift with id 10002 and type 2 in the room's big-gift list; it carries no sender
     * fields.
     */
    private void addPresetBigGift() {
        Gift gift = new Gift();
        gift.setGiftId(10002);
        gift.setGiftType(2);
        room.addBigGift(gift);
    }

    /**
     * Ignores ranks for anchors other than the watched one and repeated values. A change from rank
     * 1 to 0 calls showFontSizePopup, and a change from 3 to 5 shows rank 5. A new rank of 1 is
     * handled through the gift id built from the rank, as in showSvgaGift. On the first report,
     * rank 0 is neither shown nor stored, so hotRank stays null until a non-zero rank arrives.
     */
    private void updateHotRank(HotRank rank) {
        if (rank == null || rank.getUserIdx() != room.getWatchAnchorId()) {
            return;
        }
        int newRank = rank.getRank();
        if (hotRank != null) {
            int oldRank = hotRank.getRank();
            if (oldRank == newRank) {
                return;
            }
            if (oldRank == 1) {
                if (newRank != 0) {
                    showHotRank(newRank);
                } else {
                    showFontSizePopup();
                }
            } else {
                if(newRank == 1){
                    Gift gift = new Gift(rank);
                    if(gift.getGiftId() == 10000)
                        showHotRank(1);
                    else if (gift.getGiftId() == 10001) {
                        if (hotRank != null && hotRank.getRank() != 0) {
                            showHotRank(hotRank.getRank());
                        } else {
                            showFontSizePopup();
                        }
                    }
                }else {
                    if (newRank == 0) {
                        showFontSizePopup();
                    } else {
                        showHotRank(newRank);
                    }
                }


            }
            hotRank = rank;
        } else {
            if (newRank != 0) {
                if(newRank == 1){
                    Gift gift = new Gift(rank);
                    if(gift.getGiftId() == 10000)
                        showHotRank(1);
                    else if (gift.getGiftId() == 10001) {
                        if (hotRank != null && hotRank.getRank() != 0) {
                            showHotRank(hotRank.getRank());
                        } else {
                            showFontSizePopup();
                        }
                    }
                }else {
                    showHotRank(rank.getRank());
                }
                hotRank = rank;
            }
        }
    }

    /**
     * Inflates the firework view on first use. After inflation the stub leaves the hierarchy, so
     * later lookups return null and the existing view is reused. Tapping a firework opens the
     * sender's info popup by index. A chat line is added unless the sender index is -1.
     */
    private void showFireworkTransfer(FireworkTransfer fireworkTransfer) {
        if (fireworkView == null) {
            final ViewStub fireworkStub = rootView.findViewById(R.id.vs_firework_view);
            if (fireworkStub != null) {
                fireworkView = (FireworkView) fireworkStub.inflate();
                fireworkView.setOnFireworkClickListener(new FireworkView.FireworkClickListener() {
                    @Override
                    public void onFireworkClick(int userIdx) {
                        RoomUser user = new RoomUser();
                        user.setIdx(userIdx);
                        showUserInfoPopup(user);
                    }
                });
            }
        }
        if (fireworkView == null)
            return;
        if (fireworkTransfer.getFromIdx() != -1) {
            Chat chat = new Chat(fireworkTransfer);
            messageView.addMessage(chat);
        }
        fireworkView.showTransfer(fireworkTransfer);
    }

    /**
     * Appends the text to the private-chat popup only if one has been created; otherwise it is
     * dropped.
     */
    private void showWebDialog(String content) {
        if (userChatPopup != null) {
            Chat chat = new Chat();
            chat.setContent(content);
            userChatPopup.addChat(chat);
        }
    }

    /**
     * Inflates the VIP entry view on first use. The next VIP entrant is shown only when no popup
     * is open and the view is not already playing, so later VIPs wait for onEnterFinished.
     */
    private void showFullEnterView() {
        if (enterView == null) {
            final ViewStub vsFullEnter = rootView.findViewById(R.id.vs_full_enter);
            if (vsFullEnter != null) {
                enterView = (ShowFullEnterView) vsFullEnter.inflate();
                enterView.setShowFullListener(this);
            }
        }
        if (enterView == null)
            return;
        if (currentPopup == -1) {// 没有弹窗
            if (!enterView.isShowing()) {
                RoomUser vipUser = room.getNextVipUser();
                if (vipUser != null) {
                    enterView.show(vipUser);
                }
            }
        }
    }

    /**
     * The balance string must be numeric, or Long.valueOf throws. The gift panel gets the parsed
     * value, and the combo sender gets the string only while its progress is above zero. In a game
     * room the web game receives the session's stored cash through its coinchange function, not
     * the parsed value.
     */
    private void onCoinChanged(String cash) {
        long balance = Long.valueOf(cash);
        if (giftPanel != null)
            giftPanel.setBalance(balance);
        // 连击
        if (quickSendGift != null
                && quickSendGift.getCurrentProgress() > 0) {
            quickSendGift.updateCash(cash);
        }
        // 游戏中使用金币
        if (webView != null && roomGame != null && roomGame.isGameRoom()) {
            long afterConsume = UserSession.getInstance().getUser().getCash();
            webView.loadUrl("javascript:coinchange("
                    + afterConsume + ")");
        }
    }

    /**
     * Animates the counter from the previous value to the new one and then stores the new value as
     * the start of the next animation. For example, 1000 to 1500 animates, and the next update
     * starts from 1500.
     */
    private void updateUserCash(RoomUser user) {
        if (getView() == null || getActivity() == null) {
            return;
        }
        anchorView.setAnchorCount(TextUtil.formatCountK(user.getCashCount()), TextUtil.formatCountK(user.getBabyCount()));
        anchorView.playCashAnimation(lastCashCount, user.getCashCount());
        lastCashCount = user.getCashCount();
    }

    /**
     * Decides whether the message belongs to the open chat popup. Two zero indexes match, and
     * otherwise the popup user must be the sender or the recipient. The counterpart is taken from
     * the side of the chat that is not the signed-in user. The message is stored in the database,
     * the unread count is updated, and the side slot may switch to the sender's head.
     */
    private void handleChatMessage(Chat chat) {
        Boolean isOpen = false;

        if (userChatPopup != null && userChatPopup.isShowing()) {
            int fromUserIdx = userChatPopup.getRoomUser().getIdx();
            if (fromUserIdx == 0 && chat.getFromUserIdx() == 0) {
                isOpen = true;
            } else if (fromUserIdx != 0 && chat.getFromUserIdx() != 0
                    && (fromUserIdx == chat.getFromUserIdx()
                    || fromUserIdx == chat.getToUserIdx())) {
                isOpen = true;
            }
        }
        RoomUser user = new RoomUser();
        if (chat.getFromUserIdx() != UserSession.getInstance().getUser().getIdx()) {
            user.setIdx(chat.getFromUserIdx());
            user.setNickname(chat.getFromUserName());
            user.setPhoto(chat.getFromHead());
            user.setSex(chat.getFromSex());
            user.setLevel(chat.getFromLevel());
            user.setGrandLevel(chat.getFromGrandLevel());
        } else {
            user.setIdx(chat.getToUserIdx());
            user.setNickname(chat.getToUserName());
            user.setPhoto(chat.getToHead());
            user.setSex(chat.getToSex());
            user.setLevel(chat.getToLevel());
        }
        // A first chat-list entry with an unread count of -1 is removed before the database
        // update.
        if (room.getChatUserList().size() > 0) {
            RoomUser firstChatUser = room.getChatUserList().get(0);
            if (firstChatUser.getUnreadCount() == -1) {
                room.getChatUserList().remove(0);
            }
        }
        AppDatabase.getInstance(getActivity()).updateChatList(user, chat.getContent(), isOpen);
        AppDatabase.getInstance(getActivity()).saveChat(chat);
        // While the chat list popup is open, the stored unread count goes up by one. Otherwise,
        // for incoming messages, it is recomputed as the sum over recent chats; unread counts of 2
        // and 3 store and show 5.
        if (chatUserListPopup != null && chatUserListPopup.isShowing()) {
            chatUserListPopup.refresh();
            int unReadCount = SharedPrefs.getInt(getContext(), "unReadPMCount", 0);
            SharedPrefs.putInt(getContext(), "unReadPMCount", ++unReadCount);
        } else {
            List<RoomUser> list = AppDatabase.getInstance(getActivity())
                    .getRecentChats();
            if (chat.getFromUserIdx() != UserSession.getInstance().getUser().getIdx()) {
                int unReadCount = 0;
                for (RoomUser chatUser : list) {
                    unReadCount += chatUser.getUnreadCount();
                }
                SharedPrefs.putInt(getContext(), "unReadPMCount", unReadCount);
                setUnreadCount(unReadCount);
            }
            if (userChatPopup != null && isOpen) {
                userChatPopup.addChat(chat);
            }
            RoomUser userInfo = room.getAnchorWithId(chat.getFromUserIdx());
            // The side slot shows the sender's head and unread count only when room.isLive() is
            // false, the chat popup is not open for them, and they are an online anchor of this
            // room other than the one being watched.
            if (!room.isLive() && !isOpen && userInfo != null && userInfo.getOnline() == 1 && userInfo.getIdx() != room.getWatchAnchorId()) {
                SimpleDraweeView headView = rootView.findViewById(R.id.sd_anchor);
                ImageView iconView = rootView.findViewById(R.id.iv_mic);
                iconView.setVisibility(View.GONE);
                headView.setVisibility(View.VISIBLE);
                if (userInfo.getPhoto() != null) {
                    headView.setImageURI(Uri.parse(userInfo.getPhoto()));
                } else {
                    // Falls back to a bundled resource URI when the anchor has no photo.
                    headView.setImageURI(Uri.parse("res:///2131231015"));
                }
                this.privateMicUser = userInfo;
                for (RoomUser roomUser : list) {
                    if (roomUser.getIdx() == userInfo.getIdx()) {
                        privateBadge.setBadgeCount(roomUser.getUnreadCount());
                        break;
                    }
                }
            }

        }
    }

    /**
     * Needs the watched anchor to be present in the room's user map; there is no null check before
     * reading the nickname.
     */
    private void updateAnchorHeadFromUser() {
        RoomUser user = room.getUserIndexMap().get(room.getWatchAnchorId());
        anchorView.setAnchorNickName(user.getNickname());
        Uri uriHead = Uri.parse(user.getPhoto());
        anchorView.setAnchorHead(uriHead);
    }

    /**
     * The side slot is hidden while the drawer is open; otherwise it follows the same rule as
     * initRecyclerViews. When the watched anchor is found, its head, signed badge, name and counts
     * are refreshed, and lastCashCount is reset so the next cash animation starts from this value.
     */
    private void refreshAnchorInfo() {
        List<RoomUser> anchorList = room.getAnchorList();
        privatePlayerAdapter.refreshLed(room.getWatchAnchorId());
        boolean isNotified = AppHolder.getInstance().isNotifyEnabled();
        boolean sideLayoutShown = isNotified || anchorList.size() > 1;
        if (isDrawerOpen()) {
            sideLayoutShown = false;
        }

        sideLayout.setVisibility(sideLayoutShown ? View.VISIBLE : View.INVISIBLE);
        // 更新头像、昵称、金币
        RoomUser user = null;
        for (RoomUser anchor : anchorList) {
            if (anchor.getIdx() == room.getWatchAnchorId()) {
                user = anchor;
                break;
            }
        }
        if (user != null) {
            anchorView.setAnchorHead(Uri.parse(user.getPhoto()));

            anchorView.setIsSignAnchor(user.isSignedAnchor());
            anchorView.setAnchorNickName(user.getNickname());
            anchorView.setAnchorCount(TextUtil.formatCountK(user.getCashCount()), TextUtil.formatCountK(user.getBabyCount()));

            lastCashCount = user.getCashCount();
        }
    }

    /**
     * Resets the overlay for a new anchor. Dialogs, popups and the bubble tip go first, then the
     * header and input. All queued effects, gifts, barrages, notices, banners and games are
     * stopped or cleared, so nothing from the old anchor plays on. The control bar follows the
     * LiveState pause flag. An anchor that is not live gets zeroed counters and a room notice.
     */
    private void switchAnchor(Anchor anchor) {
        if (anchor == null)
            return;

        DialogUtil.dismissDialogs(getChildFragmentManager());
        dismissDpiPopup();
        hideBubbleTip();

        // 更新主播头像基本信息
        anchorView.setAnchorHead(Uri.parse(anchor.getSmallPic()));
        anchorView.setIsSignAnchor(anchor.getIsSign() == 1);
        anchorView.setAnchorNickName(anchor.getAnchorName());
        updateFollowVisibility(room.getWatchAnchorId());
        inputView.setEditTextContent("");
        inputView.hideInput();
        setInputVisible(false);
        setBottomIconVisible(true);
        hideFireworkEffect();
        drawerLayout.closeDrawers();
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        if (activities != null) {
            activities.clear();
            // The banner is told about the cleared list at once so it stops showing the old room's
            // activities.
            bannerView.notifyDataSetChanged();
        }
        showFontSizePopup();
        if (callback != null) {
            callback.reset();
        }
        // 礼物雨
        if (giftRainLayout != null)
            giftRainLayout.stop();
        // 未读消息清零
        badgeView.setBadgeCount(0);
        // 消息列表
        messageView.clearMessages(anchor.getUserIdx());
        if (enterView != null && enterView.isShowing()) {
            enterView.stopAnimations();
            enterView.setVisibility(View.GONE);
        }
        if (quickSendGift != null) {
            quickSendGift.stop();
            quickSendGift.setVisibility(View.GONE);
        }
        hideFireworkBox();
        if (fireworkView != null) {// 清理烟花
            fireworkView.clearFireworks();
            fireworkView.clearFirecrackers();
            fireworkView.clearBigFirework();
        }
        if (giftControlLayout != null) {
            giftControlLayout.clearGifts();
        }
        if (privatePlayerAdapter != null)
            privatePlayerAdapter.setSelectedIndex(room.getWatchAnchorId(), false);

        setControlBarVisible(!LiveState.getInstance().isPaused());

        // 隐藏礼物面板
        if (giftPanel != null) {
            if (giftPanel.isShowing()) {
                giftPanel.hide();
            }
        }
        if (animationModule != null) {
            animationModule.closeAnimation();
        }
        barrageLayout.cancelAnimations(false);
        // 隐藏公告
        hideNotices();
        // 隐藏其他对话框
        hideRoomDialogs();

        if (webView != null) {
            if (webView.getVisibility() != View.GONE)
                if (roomGame != null && roomGame.isGameRoom()) {
                    hideGameWebView();
                    roomGame = null;
                }
        }

        // Drops the selected user and any pending follow tip, which would otherwise fire for the
        // old anchor.
        currentUser = null;
        handler.removeCallbacks(followTipRunnable);
        if (anchor.getIsLive() == 0) {
            anchorView.setAnchorFollowCount("0");
            anchorView.setCatFoodText("0");
            postRoomNotice(anchor);
        }
    }

    /**
     * Picks a random top-left corner with x in [0, width - 170 dp) and y in [100 dp, height - 280
     * dp). At density 3 on a 1080 x 1920 screen, x is in [0, 570) and y in [300, 1080). The coin
     * sits 29 dp right of and 16 dp below the box. It stays INVISIBLE so it keeps its place until
     * playFireworkCoinAnimation shows it.
     */
    private void showFireworkBox() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        int l = 0;
        int t = DeviceUtils.dpToPx(activity, 100);
        int b = ScreenUtils.getHeight() - DeviceUtils.dpToPx(activity, 280);
        int r = ScreenUtils.getWidth() - DeviceUtils.dpToPx(activity, 170);
        final int randomX = (int) (Math.random() * (r - l)) + l;
        final int randomY = (int) (Math.random() * (b - t)) + t;
        View layoutFireworkBox = rootView.findViewById(R.id.rl_firework_box);
        RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) layoutFireworkBox.getLayoutParams();
        boxParams.setMargins(randomX, randomY, 0, 0);
        layoutFireworkBox.setLayoutParams(boxParams);
        layoutFireworkBox.setVisibility(View.VISIBLE);
        layoutFireworkBox.setOnClickListener(this);

        View coinFireworkBox = rootView.findViewById(R.id.iv_firework_coin);
        RelativeLayout.LayoutParams coinBoxParams = (RelativeLayout.LayoutParams) coinFireworkBox.getLayoutParams();
        coinBoxParams.setMargins(randomX + DeviceUtils.dpToPx(getActivity(), 29), randomY + DeviceUtils.dpToPx(getActivity(), 16), 0, 0);
        coinFireworkBox.setLayoutParams(coinBoxParams);
        coinFireworkBox.setVisibility(View.INVISIBLE);
    }

    /**
     * Called on anchor switch and on category 20, which also clears the firecrackers.
     */
    private void hideFireworkBox() {
        rootView.findViewById(R.id.rl_firework_box).setVisibility(View.GONE);
    }


    /**
     * Appends each activity and rebuilds the banner pages over the whole list. The later
     * CENTER_HORIZONTAL call is the indicator alignment in effect. With more than one activity the
     * banner turns every 5 s and loops; a single activity is fixed.
     */
    private void showActivityBanner(Object data) {
        if (data == null) {
            return;
        }
        if (!(data instanceof ActivityInRoom)) {
            return;
        }
        if (activities == null) {
            activities = new ArrayList<>();
        }

        ActivityInRoom activity = (ActivityInRoom) data;

        activities.add(activity);
        bannerView.setPages(new BannerHolderCreator() {
            @Override
            public ImageBannerHolder createHolder() {
                return new ImageBannerHolder<>(ScalingUtils.ScaleType.CENTER_INSIDE);
            }
        }, activities).setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                .setPageIndicatorAlign(ConvenientBanner.Alignment.ALIGN_PARENT_LEFT);
        bannerView.setPointViewVisible(true);
        bannerView.setPageIndicatorAlign(ConvenientBanner.Alignment.CENTER_HORIZONTAL);
        if (activities.size() > 1) {
            bannerView.startTurning(5000);
            bannerView.setManualPageable(true);
            bannerView.setCanLoop(true);
        } else {
            bannerView.setManualPageable(false);
            bannerView.setCanLoop(false);
        }
    }

    /**
     * 显示分享状态
     */
    private void updateShareTaskVisibility() {
        // The share entry is hidden when there is no share task or its shared count has reached
        // the total, such as 3 of 3.
        ShareTask task = ConnectionManager.getInstance().getShareTask();
        if (task == null
                || task.getSharedCount() >= task.getTotalCount()) {
            toolIcon7.setVisibility(View.GONE);
        } else {
            toolIcon7.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The gift's sender is looked up in the room's user map; a sender no longer in the room gets a
     * centred "user left" toast instead of a popup.
     */
    @Override
    public void showGiftSender(Gift gift) {
        // 根据userIdx取到用户数据对象
        RoomUser perResult = room.getUserIndexMap().get(gift.getFromUserIdx());
        if (perResult == null) {
            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.user_leave), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else
            showUserInfoPopup(perResult);
    }

    /**
     * Keeps the attached gift channel, places it and then builds the sb layout, which needs the
     * channel to exist.
     */
    @Override
    public void onGiftChannelAttached(GiftChannelLayout giftChannelLayout) {
        this.giftChannelLayout = giftChannelLayout;
        updateGiftChannelPosition(this.giftChannelLayout);
        initSbLayout();
    }

    /**
     * The stub can be inflated only once. Later calls find no stub, keep the earlier layout and
     * just update its count.
     */
    private void initSbLayout() {
        final ViewStub sbStub = rootView.findViewById(R.id.vs_sb_layout);
        if (sbStub != null) {
            this.sbLayout = (SbLayout) sbStub.inflate();
        }
        if (sbLayout == null)
            return;
        sbLayout.setCount(pendingCount);
    }

    /**
     * Only the first key found, in the order gift rain, big gift, barrage, special barrage, is
     * handled. Gift rain runs when configManager is not ready or is enabled, using the cached icon
     * file <giftId>.png from the gift cache directory.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map<String, Object> event) {
        if (event.containsKey(Room.ShowGiftRain)) {
            if (!configManager.getReady() || configManager.getEnabled()) {
                final ViewStub rainStub = rootView.findViewById(R.id.vs_gift_rain);
                if (rainStub != null) {
                    giftRainLayout = (GiftRainLayout) rainStub.inflate();
                }
                if (giftRainLayout == null)
                    return;
                GiftRain giftRain = (GiftRain) event.get(Room.ShowGiftRain);
                String url = FileUtils.getCacheDirectory(getActivity(), "gift").getAbsolutePath() + File.separator + giftRain.getGiftId() + ".png";
                giftRainLayout.setGiftIcon(url);
                giftRainLayout.start();
            }
        } else if (event.containsKey(Room.ShowBigGift)) {
            Gift bigGift = (Gift) event.get(Room.ShowBigGift);
            dispatchGiftToActivity(bigGift);
        } else if (event.containsKey(Room.ShowBarrage)) {
            showNextBarrage();
        } else if (event.containsKey(Room.ShowSpecialGiftBarrage)) {
            showSpecialGiftBarrage();
        }
    }

    /**
     * Hides the bubble tip only if it exists and is visible.
     */
    public void hideBubbleTip() {
        if (bubbleTipView != null) {
            if (bubbleTipView.getVisibility() == View.VISIBLE) {
                bubbleTipView.hide();
            }
        }
    }


    /**
     * Returns without dequeuing when no line is free, which findFreeLine signals with -1, so
     * queued barrages wait for onLineReleased. A type 4 barrage is dequeued before the
     * special-barrage check, so when that check fails it is dropped, not deferred. It is animated
     * only if the layout accepted it.
     */
    private void showNextBarrage() {
        int index = barrageLayout.findFreeLine((isWebViewShowing()));
        if (index == -1)
            return;

		Barrage barrage = room.getNextBarrage();
        if (barrage == null)
            return;
        if (barrage.getType() == 4 && !allowSpecialBarrage) {
            return;
        }
        if (barrageLayout.addBarrage(barrage, index))
            barrageLayout.animateBarrage(barrage, index);
    }

    /**
     * In a live room the timer runs only when the context holder is enabled. Counts below 5 run
     * one second each with 1 s ticks: 3 gives 3000 ms plus 500, with 1 s ticks. From 5 up the
     * total is capped at 5000 ms and split evenly: 20 gives 5500 ms with 250 ms ticks. A count of
     * 0 gives a 500 ms timer.
     */
    private void startBarrageTimer(int value) {
        if (room.isLive()) {
            AppContextHolder holder = AppContextHolder.getInstance(getContext());
            if (!holder.getEnabled())
                return;
        }
        int totalTime;
        if (value < 5) {
            totalTime = value * 1000;
        } else
            totalTime = 5000;

        long interval = (value < 5) ? 1000 : (totalTime / value);
        if (barrageTimer != null)
            barrageTimer.cancel();
        barrageTimer = new FavorTimer(totalTime + 500, interval);
        barrageTimer.start();
    }

    /**
     * Inflates the notice view on first use and reuses it afterwards. Each call replaces the data,
     * restarts the scroll and sets a listener that clears the animation when scrolling finishes.
     */
    private void showRoomNotice(RoomNotice roomNotice) {
        if (roomNoticeView == null) {
            final ViewStub vsNotice = rootView.findViewById(R.id.vs_room_notice);
            if (vsNotice != null)
                roomNoticeView = (RoomNoticeView) vsNotice.inflate();
        }
        roomNoticeView.setRoomNotictData(roomNotice);
        roomNoticeView.startScroll();
        roomNoticeView.setOnRoomNoticeListener(new RoomNoticeView.NoticeListener() {
            @Override
            public void onNoticeFinished() {
                roomNoticeView.clearAnimation();
            }
        });
    }

    /**
     * Same flow as showRoomNotice, using the separate marquee stub and view.
     */
    private void showRoomMarquee(RoomNotice roomNotice) {
        if (roomMarqueeView == null) {
            final ViewStub vsMarquee = rootView.findViewById(R.id.vs_room_marquee);
            if (vsMarquee != null)
                roomMarqueeView = (RoomNoticeView) vsMarquee.inflate();
        }
        roomMarqueeView.setRoomNotictData(roomNotice);
        roomMarqueeView.startScroll();
        roomMarqueeView.setOnRoomNoticeListener(new RoomNoticeView.NoticeListener() {
            @Override
            public void onNoticeFinished() {
                roomMarqueeView.clearAnimation();
            }
        });
    }

    /**
     * Inflates the special barrage view on first use. One special barrage plays at a time: while
     * one plays, the queue is left untouched, and the next one is pulled when the view asks
     * through onSpecialGiftBarrageRequested or a ShowSpecialGiftBarrage event.
     */
    private void showSpecialGiftBarrage() {
        if(specialGiftBarrageView == null){
            final ViewStub barrage = rootView.findViewById(R.id.vs_room_specialGiftBarrage);
            if (barrage != null){
                specialGiftBarrageView = (SpecialGiftBarrageView) barrage.inflate();
                specialGiftBarrageView.setOnSpecialGiftBarrageListener(this);
            }

        }
        if(specialGiftBarrageView.isPlaying())return;
        SpecialGift next = room.getNextSpecialGiftBarrage();
        if(next == null)return;
        specialGiftBarrageView.setData(next);
        specialGiftBarrageView.start();
    }


    /**
     * Shows the text and starts the 10 s countdown whose onFinish hides the banner.
     */
    private void showRewardBanner(String a) {
        rewardLayout.setVisibility(View.VISIBLE);
        rewardText.setText(a);
        rewardTimer.start();
    }

    /**
     * Fades the icon from opaque to transparent over 500 ms and back, forever, so each blink takes
     * 1 s.
     */
    private void startBlinkAnimation(ImageView imageView) {
        tipAnimation = new AlphaAnimation(1, 0);
        tipAnimation.setDuration(500);
        tipAnimation.setInterpolator(new LinearInterpolator());
        tipAnimation.setRepeatCount(Animation.INFINITE);
        tipAnimation.setRepeatMode(Animation.REVERSE);
        imageView.setAnimation(tipAnimation);
    }

    /**
     * Stops and hides the notice, marquee and special barrage views that have been inflated; views
     * never inflated are skipped.
     */
    protected void hideNotices() {
        if (roomNoticeView != null) {
            roomNoticeView.stopScroll();
            roomNoticeView.setVisibility(View.GONE);
        }
        if (roomMarqueeView != null) {
            roomMarqueeView.stopScroll();
            roomMarqueeView.setVisibility(View.GONE);
        }
        if(specialGiftBarrageView != null){
            specialGiftBarrageView.stop();
            specialGiftBarrageView.setVisibility(View.GONE);
        }

    }

    /**
     * Stops the wheel's spin before hiding the lucky table. The dialog is dismissed allowing state
     * loss, so this also works after the state has been saved.
     */
    private void hideRoomDialogs() {
        if (luckyTableLayout != null) {
            luckyTurnTable.cancelRotation();
            luckyTableLayout.setVisibility(View.GONE);
        }
        if (luckyTableDialog != null) {
            luckyTableDialog.dismissAllowingStateLoss();
            luckyTableDialog = null;
        }
    }


    /**
     * Unregisters from EventBus first so no event reaches the views while they are torn down.
     * Pending follow tips and icon messages are then dropped and the reward timer cancelled. The
     * shared gift caches are cleared and the LiveState pause and mute flags reset, so the next
     * room starts unpaused and unmuted. The web view is destroyed after the parent's onDestroy.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(followTipRunnable);
        mainHandler.removeCallbacksAndMessages(null);

        if(rewardTimer != null){
            rewardTimer.cancel();
            rewardTimer = null;
        }

        if (giftRainLayout != null)
            giftRainLayout.stop();

        if (animationModule != null) {
            animationModule.closeAnimation();
            animationModule.cleanOrder();
            animationModule.addCocosAnimationListener(null);
        }
        hideNotices();
        hideRoomDialogs();
        hideBubbleTip();

        hideFireworkEffect();

        SelectedGiftCache.getInstance().clear();
        PendingGiftCache.getInstance().clear();
        LiveState.getInstance().setPaused(false);
        LiveState.getInstance().setMuted(false);
        super.onDestroy();
        destroyWebView(webView);
    }

    /**
     * 任务完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Accomplish accomplish) {
        // Task types 13, 14 and 15 ask the socket for their reward; any other type is ignored.
        if (accomplish.getType() == 13
                || accomplish.getType() == 14
                || accomplish.getType() == 15) {
            BaseSocket.getInstance().getTaskWard(accomplish.getType());
        }
    }

    @Override
    public MainDialogFragment getMainFragment() {
        // Throws ClassCastException if the parent fragment is of another type, and returns null
        // when there is no parent.
        return (MainDialogFragment) getParentFragment();
    }

    public void setLockRoomInfo(LockRoomInfo lockRoomInfo) {
        // Stored for category 37, which returns early while this is null.
        this.lockRoomInfo = lockRoomInfo;
    }

    /**
     * Stops loading, turns off JavaScript and clears history and content before destroy. Any
     * exception is only printed, so a failing teardown does not stop onDestroy.
     */
    private void destroyWebView(final WebView webView) {
        if (webView != null) {
            try {
                // 先从父布局移除再销毁
                ViewParent vp = webView.getParent();
                if (vp != null) {
                    ViewGroup vg = (ViewGroup) vp;
                    vg.removeView(webView);
                }

                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Does nothing unless the lock dialog closed with LOCK_NOW. An unlock request is sent only
     * when lock info is present, the watched anchor is in the room and the retry count is not 2.
     * The unlock icon comes back for every LOCK_NOW dismissal, whether or not a request was sent.
     */
    @Override
    public void onLockInfoDismiss(int source, int lockType, LockRoomInfo lockRoomInfo) {
        // Only LOCK_NOW dismissals act here, and they always restore the unlock icon.
        if (source == LockInfoFragment.LOCK_NOW) {
            if (lockRoomInfo != null) {
                RoomUser perResult = room.getAnchorWithId(room.getWatchAnchorId());
                if (perResult != null && AppHolder.getInstance().getRetryCount() != 2) {
                    if (lockType == LockInfoFragment.UNLOCK_PASSWORD) {
                        final String passWord = lockRoomInfo.getPassWord();
                        // The password must be numeric, or Integer.valueOf throws. UNLOCK_PASSWORD
                        // unlocks by password, UNLOCK_PAY_GIFT by gift and UNLOCK_PAY_COUPON by coupon id.
                        perResult.setRememberedPassword(Integer.valueOf(passWord));
                        BaseSocket.getInstance().verifyLockRoomPassport(room.getWatchAnchorId(),
                                room.getWatchAnchorId(), Integer.parseInt(passWord), 0);
                    } else if (lockType == LockInfoFragment.UNLOCK_PAY_GIFT) {
                        // The gift is looked up by the lock's coupon-or-gift id, and its id and
                        // type go into the request; a null result would throw.
                        Gift gift = GiftManager.getInstance(getContext()).findGift(lockRoomInfo.getCouponOrGiftId());

                        BaseSocket.getInstance().openRoomByGift(room.getWatchAnchorId(),
                                gift.getGiftId(), lockRoomInfo.getZeroOrGiftAmount(), gift.getGiftType());
                    } else if (lockType == LockInfoFragment.UNLOCK_PAY_COUPON) {
                        BaseSocket.getInstance().verifyLockRoomPassport(room.getWatchAnchorId(),
                                room.getWatchAnchorId(), 0, lockRoomInfo.getCouponOrGiftId());
                    }
                }

            }
            postUnlockIconStatus(true);
        }
    }
}
