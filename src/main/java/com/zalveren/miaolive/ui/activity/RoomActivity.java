/*
 * Runs one live room screen in two modes, chosen in onCreate by whether the intent carries an
 * "enter_room" anchor: watching another anchor (video fragment plus main chat dialog) or
 * broadcasting as the current user (room check, permissions, location, then the live fragment).
 * Room socket traffic arrives as EventRoomMessage on the EventBus, and one large switch updates
 * the shared Room model (user lists, index map, anchor list, public mic anchor, red packets) and
 * passes UI work to the main dialog as numbered handleEvent codes. Lock state (roomLocked,
 * lockPending, lockNotified, unlockedOnce, lockEventSeen) is shared by the lock message handlers,
 * room switching, the network receiver and the lock background view. Teardown goes through
 * releaseRoom, which the destroyed flag limits to one run whether it comes from onPause while
 * finishing or from onDestroy.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.ui.activity.MobileActivity;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.base.LogoutReceiver;
import com.zalveren.miaolive.callback.DoneCallback;
import com.zalveren.miaolive.callback.PanelListener;
import com.zalveren.miaolive.callback.ProgressCallback;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.live.LiveFragment;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.AppContextHolder;
import com.zalveren.miaolive.manager.UserCache;
import com.zalveren.miaolive.manager.CountdownTimer;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.LiveState;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.manager.WeekStarManager;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.AnchorSendPushInfo;
import com.zalveren.miaolive.model.AnchorUpInfo;
import com.zalveren.miaolive.model.Barrage;
import com.zalveren.miaolive.model.ChangeCdnInfo;
import com.zalveren.miaolive.model.ChangePwd;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.CheckRoom;
import com.zalveren.miaolive.model.EndLiveTimeInfo;
import com.zalveren.miaolive.model.EventConnectFailLog;
import com.zalveren.miaolive.model.ExperienceInfo;
import com.zalveren.miaolive.model.Gift;
import com.zalveren.miaolive.model.InviteInfo;
import com.zalveren.miaolive.model.KickOut;
import com.zalveren.miaolive.model.LeaveInfo;
import com.zalveren.miaolive.model.Like;
import com.zalveren.miaolive.model.LockRoomInfo;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.PMFromSystem;
import com.zalveren.miaolive.model.PushGoogleAd;
import com.zalveren.miaolive.model.RecvAlterRtmpInfo;
import com.zalveren.miaolive.model.RedPacketRank;
import com.zalveren.miaolive.model.RedPacketRanks;
import com.zalveren.miaolive.model.Room;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.SVGAGift;
import com.zalveren.miaolive.model.SpecialGift;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserEnterInfo;
import com.zalveren.miaolive.model.event.EventChangeRoom;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventExitRoom;
import com.zalveren.miaolive.model.event.EventLive;
import com.zalveren.miaolive.model.event.EventLoginLed;
import com.zalveren.miaolive.model.event.EventRedPacket;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventShare;
import com.zalveren.miaolive.model.event.EventTimerTimeChange;
import com.zalveren.miaolive.model.event.EventUnlockIconStatus;
import com.zalveren.miaolive.model.game.RoomGame;
import com.zalveren.miaolive.model.mytask.WatchVJTask;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.SocketPackets;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.fragment.EndFragment;
import com.zalveren.miaolive.ui.fragment.EndLiveFragment;
import com.zalveren.miaolive.ui.fragment.LiveDialogFragment;
import com.zalveren.miaolive.ui.fragment.LockInfoFragment;
import com.zalveren.miaolive.ui.fragment.MainDialogFragment;
import com.zalveren.miaolive.ui.fragment.RedPacketDialogFragment;
import com.zalveren.miaolive.ui.fragment.RedPacketRankDialogFragment;
import com.zalveren.miaolive.ui.fragment.SVGAAnimFragment;
import com.zalveren.miaolive.ui.fragment.SelectLockRoomWayFragment;
import com.zalveren.miaolive.ui.fragment.SkinBeautyDialogFragment;
import com.zalveren.miaolive.ui.fragment.TopLayerFragment;
import com.zalveren.miaolive.ui.fragment.VideoFragment;
import com.zalveren.miaolive.ui.fragment.WaitDialog;
import com.zalveren.miaolive.ui.fragment.WatchEndFragment;
import com.zalveren.miaolive.ui.view.RoomSlideLayout;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceInfo;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.DialogUtil;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.KeyboardUtils;
import com.zalveren.miaolive.util.KeyboardVisibilityWatcher;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.LocationTracker;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.NetworkHelper;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.StatsReporter;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the panel, progress, countdown, permission and end-screen callback interfaces so the
 * live dialog, red packet dialog, countdown timer, permission helper and end fragments can call
 * back into this activity.
 */
public class RoomActivity extends MobileActivity implements PanelListener, ProgressCallback, CountdownTimer.TickListener, EasyPermission.PermissionCallback, EndFragment.OnEndActionListener {


    /**
     * Puts the anchor under "enter_room", the extra that onCreate and onNewIntent test to choose
     * watch mode; without it the activity starts as a broadcaster. No "follow_list" is added, so
     * the slide list starts empty and onCreate passes indexOf's -1 as the slide index.
     */
    public static Intent createIntent(Context context, Anchor anchor) {
        Intent intent = new Intent(context, RoomActivity.class);
        intent.putExtra("enter_room", anchor);
        return intent;
    }

    /**
     * True from onStop until the next onResume; while it is set, red packet messages 20040 and
     * 20064 are discarded and showNextRedPacket returns at once.
     */
    private boolean stopped = false;
    /**
     * Anchor idx taken from the intent or from EventChangeRoom; after the next successful room
     * entry (message 20003) it is sent once through travelWormhole and reset to 0, so it is used
     * only once.
     */
    private int roomFromTransfer;
    private LogoutReceiver logoutReceiver;
    private KeyboardVisibilityWatcher slideController;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Created on the first 102 status of message 20012 and reused after that; later 102 statuses
     * only show it again if it is hidden.
     */
    private AlertDialog noCurrencyDialog;
    private LiveFragment liveFragment;
    private VideoFragment videoFragment;
    /**
     * Shared room model: user lists, the idx-to-user index map, anchor list, barrages and red
     * packets. Almost every message handler reads or changes it, and showMainDialog hands it to
     * the main dialog.
     */
    private Room room;
    private EndFragment endFragment;
    private RoomSlideLayout roomSlideLayout;
    private MainDialogFragment mainDialog;
    private LiveDialogFragment liveDialog;

    /**
     * skin beauty Dialog
     */
    private SkinBeautyDialogFragment skinBeautyDialog;

    /**
     * RTMP address built from the user's live URL
     */
    private String liveUrl = null;
    /**
     * Key created by refreshLiveUrl as the MD5 of the user idx joined to the current time in
     * milliseconds; it replaces "%s" in stream URLs and is sent as bytes in invite, reply and
     * stream-change packets.
     */
    private String streamKey = null;
    /**
     * Set by initLocation; message 20010 sends its coordinates when the current user goes up on
     * mic, and onStateChanged sets it to 0,0 when GPS is off.
     */
    private Location lastLocation = null;
    private AlertDialog inviteDialog = null;
    /**
     * DoneCallbacks run each time showEndFragment is called; they stay in the list after running.
     * The no-currency dialog adds one to close itself.
     */
    private List<DoneCallback> exitCallbacks = new ArrayList<>();
    /**
     * Map set by message 20049 and consumed by the next 20038, which copies its second param as
     * the entrance image when its first param matches the entering user's idx.
     */
    private Map<String, String> pendingUserExtras = null;

    private RedPacketDialogFragment redPacketDialog;
    private RedPacketRankDialogFragment redPacketRankDialog;
    /**
     * Set when going live after accepting an invitation
     */
    private boolean liveStarted = false;
    /**
     * 隐身状态下进入房间
     */
    public boolean stealthEnter;
    private boolean hasPendingEnter = false;
    /**
     * True while changeAnchor waits its 800 ms before entering the new room; messages 40000 to
     * 40002 are not passed to the main dialog during that time.
     */
    private boolean changingRoom = false;
    /**
     * Posted Runnables are queued as messages with what 0, so removeMessages(0) is what cancels a
     * pending delayed room entry from changeAnchor, keeping only the latest switch.
     */
    private Handler handler = new Handler();
    /**
     * Anchors the user can slide through, filled from the intent's "follow_list"; the slide
     * position from RoomSlideLayout is used as an index into it.
     */
    private ArrayList<Anchor> followList = new ArrayList<>();

    /**
     * For a viewer, true while the watched room is locked: the lock background shows, no video
     * plays and most room messages are dropped. While broadcasting it is set from onStateChanged's
     * muted flag and by applyLockRoom.
     */
    public boolean roomLocked = false;
    /**
     * Lock settings recorded by onLayoutChanged; message 20016 sends them again with changeRoomPWD
     * when passwordSet is false.
     */
    private int lockPassword;
    private int lockType;
    private int lockCouponId;
    private int lockGiftId;
    private int lockGiftAmount;
    private LockRoomInfo lockRoomInfo;
    /**
     * Lock count: 0 until a lock is applied, then 1; onLayoutChanged passes its value on to
     * lockRoomInfo and raises it by one.
     */
    private int lockCount;
    public boolean lockNotified;
    private ImageView lockBackground;
    /**
     * Set when a lock message reports status 1; after that checkLockStatus no longer enters the
     * lock preview even if the server reports the room locked.
     */
    private boolean unlockedOnce = false;
    /**
     * Set by checkLockStatus from the server's online info (lock == 1) before any lock message
     * arrives; it counts as locked in switchWatchUser, the status-1 unlock path and the red packet
     * password flag.
     */
    public boolean lockPending = false;
    private boolean lockPreviewShown = false;
    /**
     * Set by messages 20518 and 20711; once true, a reconnect no longer schedules the 4 s
     * LiveState count reset in the network receiver.
     */
    private boolean lockEventSeen = false;
    private Handler uiHandler = new Handler();
    /**
     * Registering for the sticky connectivity broadcast delivers the current state right away, so
     * the first onReceive only applies the screenshot policy and is not treated as a reconnect.
     */
    private boolean firstNetworkChange = true;
    /**
     * Makes the permission request (broadcaster) or gift refresh (viewer) in onResume run on the
     * first resume only.
     */
    private boolean resumedOnce;
    /**
     * Set in initLocation; showLiveFragment returns until it is true.
     */
    private boolean permissionGranted;
    /**
     * Request codes matched in onActivityResult; the result of each leads to reportWatchRoom when
     * it is RESULT_OK.
     */
    private final int settingsRequestCode = 1001;
    private final int overlayRequestCode = 1002;

    /**
     * The position must index followList, the same list given to roomSlideLayout in onCreate, or
     * get throws.
     */
    private void onSlideChanged(int position) {
        MobclickAgent.onEvent(this, "Live_Slip");
        Anchor anchor = followList.get(position);
        changeAnchor(anchor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.log("Room", "onCreate start");
        // Ads stay disabled until message 20003 reports a successful entry; onEvent(EventExitRoom)
        // reads that flag to tell a broadcaster that is on air.
        AppHolder.getInstance().setAdsEnabled(false);
        // Registered before the layout and fragments exist so no room events are lost; releaseRoom
        // unregisters it.
        EventBus.getDefault().register(this);
        Window window = getWindow();
        DeviceUtils.setTranslucentStatusBar(window);
        window.setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room);
        lockRoomInfo = new LockRoomInfo();
        lockBackground = findViewById(R.id.Room_ivLockBg);
        roomSlideLayout = findViewById(R.id.room_root);
        // Entry is stealth only when the app-wide retry count is exactly 2; stealth viewers skip
        // entry announcements and lock handling.
        stealthEnter = AppHolder.getInstance().getRetryCount() == 2;

        room = new Room();
        room.setChatUserList(AppDatabase.getInstance(this).getRecentChats());
        Intent intent = getIntent();
        // Watch mode: the anchor in the intent decides the initial lock state, watched idx and
        // slide list. Without the extra the activity is in broadcast mode and builds its anchor
        // later in checkRoomExist.
        if (intent != null && intent.hasExtra("enter_room")) {
            Anchor anchor = intent.getParcelableExtra("enter_room");
            roomLocked = anchor.isLock();
            lockNotified = roomLocked;
            room.setAnchor(anchor);
            ArrayList<Anchor> list = intent.getParcelableArrayListExtra("follow_list");
            if (ListUtils.isNotEmpty(list)) {
                followList.addAll(list);
            }
            // The watched idx starts as the anchor's own idx; switchWatchUser and message 20016
            // change it when another mic user is watched.
            room.setWatchAnchorId(room.getAnchor().getUserIdx());
            AppHolder.getInstance().setAnchor(room.getAnchor());
            roomFromTransfer = intent.getIntExtra("room_from_transfer", 0);
            AppContextHolder.getInstance(this).setReady(false);
        } else {
            // Broadcast mode: the room is marked live at once, so the watch-only block below is
            // skipped, and checkRoomExist fills in the anchor asynchronously.
            room.setLive(true);
            checkRoomExist();
            AppContextHolder.getInstance(this).setReady(true);
        }

        if (!room.isLive()) {

            // Stealth viewers ignore the anchor's lock flag, so they get video and no lock screen.
            if (stealthEnter) {
                roomLocked = false;
            }
            // Audio is muted while the room is locked; unlocking through switchWatchUser or a
            // status-1 lock message unmutes it.
            LiveState.getInstance().setMuted(roomLocked);
            if (roomLocked && !room.isLive()) {
                setLockVisible(true);
            } else {
                setLockVisible(false);
                showVideo(room.getAnchor(), null);
            }
            // When the intent says the room is not locked, the server is still asked; a lock found
            // there sets lockPending and switches to the lock preview.
            if (!roomLocked) {
                checkLockStatus();
            }

            showMainDialog();
        }
        // followList.indexOf returns -1 when the current anchor is not in the list, including when
        // the list is empty.
        roomSlideLayout.setAnchors(followList);
        roomSlideLayout.setAnchorIndex(followList.indexOf(room.getAnchor()));
        roomSlideLayout.setOnSlideListener(position -> {
            onSlideChanged(position);
        });

        logoutReceiver = new LogoutReceiver();
        LoginManager.getInstance(this);

        // delay the remaining setup by 300 ms on the main thread
        io.reactivex.Observable.timer(300L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::subscribeRoom);

        LogUtil.log("Room", "onCreate end");
    }

    /**
     * Runs 300 ms after onCreate on the main thread; the destroyed check stops it from registering
     * receivers when the activity was already torn down in that time.
     */
    private void subscribeRoom(Long time) throws Exception {
        if (destroyed) {
            return;
        }
        LogUtil.log("Room", "subscribe start");
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity receiver is registered only here, which is why releaseRoom unregisters
        // it only when it is not null.
        registerReceiver(networkReceiver, intentFilter);

        slideController = new KeyboardVisibilityWatcher(roomSlideLayout, true);

        // Keyboard visibility changes on the slide layout are passed to the main dialog through
        // sendMicStatus.
        slideController.setListener(this::sendMicStatus);

        // Time of entry stored for other screens; releaseRoom writes 0 back.
        SharedPrefs.putLong(this, "enter_room_time", System.currentTimeMillis());

        MobclickAgent.onEvent(this, "Live_In");
        LogUtil.log("Room", "subscribe end");

    }

    /**
     * Maps keyboard visibility to main dialog codes: open gives 43 and closed gives 44, both with
     * the height difference; for example, an open keyboard with a 600 px difference sends
     * handleEvent(43, 600).
     */
    private void sendMicStatus(boolean open, int heightDiff) {
        sendToMainDialog(open ? 43 : 44, heightDiff);
    }

    /**
     * Viewers only: when the server answers "0", FLAG_SECURE is set on the window, which stops the
     * screen from being captured in screenshots or recordings. Any other answer leaves the window
     * as it is.
     */
    private void applyScreenShotPolicy() {
        if (room.isLive()) {
            return;
        }
        ApiRequest request = new ApiRequest("https://api.host.example/About/screenShort");
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                if (data.equals("0")) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

        });
    }

    /**
     * Because super is not called, the fragment manager's state is not written into outState
     * either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("enter_room")) {
            Anchor anchor = intent.getParcelableExtra("enter_room");

            // A new intent for the anchor being watched is ignored; any other anchor goes through
            // the same path as an EventChangeRoom event.
            if (anchor.getUserIdx() == room.getWatchAnchorId()) {
                return;
            }
            onEvent(new EventChangeRoom(anchor));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventChangeRoom event) {
        // Room switching is refused while broadcasting, with a toast.
        if (room.isLive()) {
            ToastUtil.showToast(R.string.live_no_skip);
            return;
        }
        if (event == null) {
            return;
        }
        // A switch already in progress has its pending room entry cancelled before the new one
        // starts.
        if (changingRoom) {
            handler.removeMessages(0);
        }
        changingRoom = true;
        roomFromTransfer = event.getFromIdx();
        changeAnchor(event.getAnchor());
    }

    /**
     * Leaves the current socket room at once, then enters the new one after 800 ms, while the lock
     * state, video and room model are reset for the new anchor right away. Anchors that are not
     * live are never entered, but their video is still set up.
     */
    public void changeAnchor(Anchor anchor) {
        if (anchor == null) {
            return;
        }
        // Gift animations from the old room are removed before leaving it.
        removeFragmentsByClass(SVGAAnimFragment.class);
        BaseSocket.getInstance().exitRoom();
        boolean hasLive = anchor.getIsLive() == 1;
        // Cancelling earlier delayed entries means fast repeated slides enter only the last
        // anchor's room.
        handler.removeMessages(0);
        changingRoom = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changingRoom = false;
                // Stealth viewers use superEnterRoom and others enterRoom; changingRoom is cleared
                // first so messages 40000 to 40002 flow again once entry starts.
                if (stealthEnter && hasLive) {
                    BaseSocket.getInstance().superEnterRoom(anchor.getRoomId(), anchor.getServerId());
                } else if (hasLive) {
                    BaseSocket.getInstance().enterRoom(anchor.getRoomId(), anchor.getServerId());
                }
            }
        }, 800);
        // A locked anchor stays locked unless entry is stealth; lockPending is cleared because it
        // came from the previous room's server check.
        roomLocked = !stealthEnter && anchor.isLock();
        lockNotified = roomLocked;
        lockPending = false;

        LiveState.getInstance().setMuted(roomLocked);
        if (mainDialog != null) {
            mainDialog.handleEvent(16, anchor);
        }
        // No video is created for a locked room; an existing video fragment gets the new anchor
        // and lock flag instead.
        if (videoFragment == null && !roomLocked) {
            showVideo(anchor, null);
        } else if (videoFragment != null) {
            videoFragment.updateAnchor(anchor, roomLocked);
        }

        setLockVisible(roomLocked);
        setUnlockIconStatus(roomLocked);

        // Old room data is cleared before the new anchor is stored so user lists and messages do
        // not carry over; the public mic anchor is cleared as well.
        room.clearRoomData();
        room.setAnchor(anchor);
        room.setPublicAnchor(null);
        room.setWatchAnchorId(anchor.getUserIdx());

        // Any watch-task countdown from the previous room is stopped.
        CountdownTimer.getInstance().stop();
        AppHolder.getInstance().setAnchor(anchor);
    }

    /**
     * Builds a fresh stream key and live URL; for example a template "host/%s" with key k becomes
     * "host/k" before toRtmpUrl converts it. A missing template leaves liveUrl unchanged but the
     * key is still replaced.
     */
    private void refreshLiveUrl() {
        User user = UserSession.getInstance().getUser();
        streamKey = Md5Util.md5(user.getIdx() + "" + System.currentTimeMillis());
        if (streamKey == null) {
            return;
        }
        if (user.getLiveUrl() == null)
            return;
        liveUrl = TextUtil.toRtmpUrl(user.getLiveUrl().replace("%s", streamKey));
    }


    private void checkLockStatus() {
        // Asks for the watched anchor's online info; only code 100 counts, and the body is
        // decrypted and parsed as Online.
        ApiClient.getInstance().getOnlineUserInfo(room.getWatchAnchorId(), new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {
                if (code == 100) {
                    final String content = AesCipher.decryptBase64(data, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (content == null || "".equals(content))
                        return;
                    Online online = JsonUtils.fromJsonOrNull(content, Online.class);

                    // A lock seen here before any unlock marks the matching follow list entry as
                    // locked and switches to the lock preview; if the anchor is not in followList,
                    // indexOf gives -1, get throws and the exception is only printed.
                    lockPending = online.getLock() == 1;
                    if (lockPending && !unlockedOnce) {
                        try {
                            int index = followList.indexOf(room.getAnchor());
                            followList.get(index).setLock(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        enterLockPreview();
                    }
                }
            }
        });
    }

    /**
     * Runs when a viewer accepts a mic invitation: watch video and main dialog are removed, and
     * the permission request leads through initLocation to showLiveFragment, where liveStarted
     * skips the live dialog.
     */
    private void startLive() {
        if (roomLocked) {
            resetLockState();
        }
        liveStarted = true;
        room.setLive(true);
        if (videoFragment != null) {
            videoFragment.releasePlayer();
            getSupportFragmentManager().beginTransaction().remove(videoFragment).commitAllowingStateLoss();
            videoFragment = null;
        }
        dismissMainDialog();
        requestLivePermissions();
    }

    @Override
    public void onResume() {
        // The logout receiver is registered on every resume and unregistered on every pause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalveren.mlive.logoutCheck");
        registerReceiver(logoutReceiver, intentFilter);

        // The stored value is two parts joined by an underscore; when the first part matches the
        // expected token and the second is "1", a logout-check broadcast is sent for the receiver
        // registered just above. The default ends in "_0", so nothing is sent.
        String userBan = SharedPrefs.getString(AppHolder.getInstance(), "userTopNumber", "mg.com.mlive.mliveapp_0");
        String[] str = userBan.split("_");

        if ("mg.com.mlive.mliveapp".equals(str[0]) && str[1].equals("1")) {
            Intent intent = new Intent();
            intent.setAction("com.zalveren.mlive.logoutCheck");
            sendBroadcast(intent);
        }
        super.onResume();
        MobclickAgent.onResume(this);
        stopped = false;
        // Red packets queued while the activity was stopped are shown when it resumes.
        showNextRedPacket();
        // On the first resume a broadcaster asks for camera, audio and location permission, and a
        // viewer refreshes the gift list that message 20009 uses to name gifts.
        if (!resumedOnce) {
            if (room.isLive()) {
                requestLivePermissions();
            } else {
                GiftManager.getInstance(this).refresh();
            }
            resumedOnce = true;
        }
    }

    private void requestLivePermissions() {
        // Request code 103 is the one onPermissionsGranted and onPermissionsDenied test.
        EasyPermission.with(this).setRequestCode(103)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
                .setMessage(getString(R.string.live_permission_explanation)).request();
    }

    @Override
    public void onPause() {
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
        super.onPause();
        MobclickAgent.onPause(this);
        // When finishing, teardown runs here instead of waiting for onDestroy, so the player,
        // receivers and EventBus are released early; the destroyed flag makes the later call a
        // no-op.
        if (isFinishing()) {
            releaseRoom();
        }
    }


    @Override
    protected void onDestroy() {
        releaseRoom();
        super.onDestroy();
        LoginManager.getInstance(this).reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The clipboard cleanup needs API 23 or higher, which clearSamsungClipboard checks
            // again.
            clearSamsungClipboard();
        }
    }

    /**
     * Resets app-wide state (ads, current anchor, entry time), releases the player and unregisters
     * the EventBus subscriber and network receiver; the destroyed flag allows one run and
     * subscribeRoom checks it too.
     */
    private void releaseRoom() {
        if (destroyed) {
            return;
        }
        if (room != null) {
            room.setLive(false);
        }
        if (videoFragment != null) {
            videoFragment.releasePlayer();
        }
        if (endFragment != null) {
            endFragment = null;
        }
        AppHolder.getInstance().setAdsEnabled(false);
        AppHolder.getInstance().setAnchor(null);
        EventBus.getDefault().unregister(this);
        SharedPrefs.putLong(this, "enter_room_time", 0L);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        handler.removeMessages(0);
        destroyed = true;

        lockNotified = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * 直播启动时开始初始化
     */
    private void showLiveFragment() {

        // Needs both granted permissions and a room anchor. checkRoomExist's response and
        // initLocation both call this method, so whichever finishes second creates the live
        // fragment; in the invite path the anchor already exists and initLocation creates it.
        if (!permissionGranted) {
            return;
        }
        if (room == null || room.getAnchor() == null) {
            return;
        }
        liveFragment = new LiveFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.video_container, liveFragment, LiveFragment.class.getSimpleName()).commitAllowingStateLoss();

        // After an accepted invite the live dialog is skipped: onStateChanged(false, true, false,
        // true) unlocks, sets micOn and refreshes the anchor as the current user. Otherwise the
        // live dialog is shown with this activity as its listener.
        if (liveStarted) {
            onStateChanged(false, true, false, true);
        } else {
            liveDialog = new LiveDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("anchor", room.getAnchor());
            liveDialog.setArguments(bundle);
            liveDialog.setLiveListener(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(liveDialog, "LiveDialogFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Asks the server for the user's own room; on code 100 it builds the broadcaster's anchor from
     * the response (room id, server id from getId, voice setting) and from the user's name, photo
     * and idx, then tries showLiveFragment.
     */
    private void checkRoomExist() {
        final User user = UserSession.getInstance().getUser();
        ApiRequest request = new ApiRequest("https://api.host.example/living/CheckRoomExist");
        request.putParam("userIdx", user.getIdx());
        HttpUtil.postEncrypted(request, new HttpCallback<CheckRoom>() {

            @Override
            protected void onSuccess(int code, CheckRoom content) {
                if (code == 100 && content != null) {
                    Anchor anchor = new Anchor();
                    anchor.setTheVoice(content.getTheVoice());
                    anchor.setRoomId(content.getRoomId());
                    anchor.setServerId(content.getId());
                    anchor.setAnchorName(user.getNickname());
                    anchor.setBigPic(user.getPhoto());
                    anchor.setSmallPic(user.getPhoto());
                    anchor.setUserIdx(user.getIdx());
                    room.setAnchor(anchor);
                    room.setWatchAnchorId(user.getIdx());
                    AppHolder.getInstance().setAnchor(anchor);
                    showLiveFragment();
                    // For a game room the live dialog shows its game entry; this happens only if
                    // showLiveFragment has already created that dialog.
                    if (content.getIsGame() == 1 && liveDialog != null) {
                        liveDialog.setGameVisibleDelayed(true);
                    }
                }
            }
        });
    }

    /**
     * Switches the watched mic user: a locked user with a password, or a pending lock, removes the
     * video and shows the lock; otherwise audio is unmuted and the user is played in the existing
     * video fragment or in a new one.
     */
    public void switchWatchUser(RoomUser roomUser) {
        room.setWatchAnchorId(roomUser.getIdx());
        if (stealthEnter) {
            roomLocked = false;
            lockPending = false;
        }

        if (mainDialog != null) {
            mainDialog.handleEvent(36, null);
        }

        // Example: a viewer with roomLocked true moving to a user whose isHasPassword is true gets
        // the lock screen; a stealth viewer never does, because both flags were cleared just
        // above.
        if ((roomLocked && roomUser.isHasPassword()) || lockPending) {

            if (videoFragment != null) {
                videoFragment.releasePlayer();
                removeFragment(videoFragment);
                videoFragment = null;
            }
            setLockVisible(true);
            setUnlockIconStatus(true);
        } else {

            LiveState.getInstance().setMuted(false);
            setLockVisible(false);
            setUnlockIconStatus(false);

            if (videoFragment == null) {
                showVideo(room.getAnchor(), roomUser);
            } else {
                // The live state passed to playUser is the room anchor's isLive, or 0 when there
                // is no anchor.
                videoFragment.playUser(room.getAnchor() != null ? room.getAnchor().getIsLive() : 0, roomUser);
            }
        }
    }

    /**
     * The list is created again if it is null.
     */
    public void addExitCallback(DoneCallback callback) {
        if (exitCallbacks == null) {
            exitCallbacks = new ArrayList<>();
        }
        exitCallbacks.add(callback);
    }

    private void showEndFragment(LeaveInfo leaveInfo) {

        // Gift animations, dialogs and exit callbacks are cleared and the video is stopped on
        // every call, even when an end fragment already exists and the method returns early.
        removeFragmentsByClass(SVGAAnimFragment.class);

        DialogUtil.dismissDialogs(inviteDialog, noCurrencyDialog);
        DialogUtil.dismissDialogs(getSupportFragmentManager());

        if (exitCallbacks != null && exitCallbacks.size() > 0) {
            for (DoneCallback callback : exitCallbacks) {
                if (callback == null) {
                    continue;
                }
                callback.onDone();
            }
        }
        if (videoFragment != null) {
            videoFragment.stopLoading();
            removeFragment(videoFragment);
            videoFragment = null;
        }

        if (endFragment != null) {
            return;
        }
        room.setLive(false);
        dismissMainDialog();

        // The broadcaster's own room ending shows EndLiveFragment with the leave info; a viewer
        // gets WatchEndFragment with the anchor list, which is cast to ArrayList.
        if (room.getWatchAnchorId() == UserSession.getInstance().getUser().getIdx()) {
            endFragment = EndLiveFragment.newInstance(room, leaveInfo);
        } else {
            endFragment = WatchEndFragment.newInstance((ArrayList<RoomUser>) room.getAnchorList(), room.getWatchAnchorId());
        }
        endFragment.setListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_container, endFragment);
        // commitNow attaches the end fragment before this method returns.
        transaction.commitNowAllowingStateLoss();
    }

    private void dismissMainDialog() {
        if (mainDialog != null) {
            removeFragment(mainDialog);
            mainDialog = null;
        }
    }

    /**
     * Moves to the first anchor whose online value is not 0; for example, in the list [offline, A
     * online, B online] it picks A. It returns false for a null room, an empty list or no online
     * anchor.
     */
    public boolean switchToOnlineUser(Room room) {
        if (room == null) {
            return false;
        }
        List<RoomUser> anchorList = room.getAnchorList();
        if (ListUtils.isEmpty(anchorList))
            return false;
        for (RoomUser user : anchorList) {
            if (user.getOnline() != 0) {
                onStayRoom(user);
                return true;
            } else {
                continue;
            }
        }
        return false;
    }


    @Override
    public void onStayRoom(final RoomUser roomUser) {
        // Leaves the end screen to keep watching the room: the live and end fragments and any red
        // packet dialog are removed, and the room anchor is rewritten in place with the chosen
        // user's idx, name and photo.
        if (liveFragment != null) {
            removeFragment(liveFragment);
            liveFragment = null;
        }

        if (endFragment != null) {
            removeFragment(endFragment);
            endFragment = null;
        }

        if (redPacketDialog != null) {
            removeFragment(redPacketDialog);
        }

        showMainDialog();
        Anchor anchor = room.getAnchor();
        anchor.setUserIdx(roomUser.getIdx());
        anchor.setAnchorName(roomUser.getNickname());
        anchor.setSmallPic(roomUser.getPhoto());
        anchor.setBigPic(roomUser.getPhoto());
        // Clearing flv makes a later comparison of a mic user's liveFlv against the anchor's flv
        // (messages 20010 and 20016) differ, so switchWatchUser runs for that user.
        anchor.setFlv("");
        if (mainDialog != null) {
            // The 800 ms delay lets the newly committed main dialog attach before
            // showUserInTopLayer; the inner null check covers the dialog being removed in the
            // meantime.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainDialog != null) {
                        mainDialog.showUserInTopLayer(roomUser);
                    }
                }
            }, 800);

        }
        // A new video is created only when none exists and the user has no password; otherwise a
        // live manager anchor has its existing video reset.
        if (videoFragment == null && !roomUser.isHasPassword()) {
            showVideo(anchor, null);
        } else if (anchor.isLiveManager()) {
            videoFragment.resetLiveManager();
        }

    }

    public void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 移除指定类名（作为tag）的Fragment
     *
     * @param fragmentClasses fragment classes whose simple names are the tags
     */
    protected void removeFragmentsByClass(Class... fragmentClasses) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Class fragmentClasse : fragmentClasses) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentClasse.getSimpleName());
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Adds a video fragment for the anchor. A given roomUser is passed as "play_anchor"; otherwise
     * an anchor that is not live (isLive 0) gets a RoomUser built from its flv and big picture,
     * and a live anchor gets only the anchor argument.
     */
    private void showVideo(Anchor anchor, RoomUser roomUser) {
        videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("anchor", anchor);
        if (roomUser != null) {
            args.putSerializable("play_anchor", roomUser);
        } else if (anchor.getIsLive() == 0) {
            RoomUser user = new RoomUser();
            user.setLiveFlv(anchor.getFlv());
            user.setPhoto(anchor.getBigPic());
            args.putSerializable("play_anchor", user);
        }
        videoFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.video_container, videoFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 显示聊天窗
     */
    private void showMainDialog() {

        // One main dialog at a time; it receives the room, follow list and stealth flag, and later
        // messages reach it through handleEvent.
        if (mainDialog != null) {
            return;
        }
        mainDialog = new MainDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_room", room);
        bundle.putParcelableArrayList("follow_list", followList);
        bundle.putBoolean("isStealthEnter", stealthEnter);
        mainDialog.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.add(R.id.main_container, mainDialog, MainDialogFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示礼物动画（Svga）
     *
     * @param gift 礼物信息实体类
     */
    public void showGiftAnim(Gift gift) {

        // No gift animation plays once an end screen is found by tag; an existing animation
        // fragment queues the gift, otherwise one is added with commitNow so the next gift finds
        // it by tag.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment endFragment = fragmentManager.findFragmentByTag(WatchEndFragment.class.getSimpleName());
        if (endFragment != null) {
            return;
        }
        endFragment = fragmentManager.findFragmentByTag(EndLiveFragment.class.getSimpleName());
        if (endFragment != null) {
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(SVGAAnimFragment.class.getSimpleName());
        if (fragment instanceof SVGAAnimFragment) {
            ((SVGAAnimFragment) fragment).addGift(gift);
        } else {
            fragment = SVGAAnimFragment.newInstance(gift);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_container, fragment, SVGAAnimFragment.class.getSimpleName());
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onEndRoom() {
        if (liveFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(liveFragment).commitAllowingStateLoss();
            liveFragment = null;
        }
        if (endFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(endFragment).commitAllowingStateLoss();
            endFragment = null;
        }
        leaveRoom();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same path as an EventExitRoom event, so a broadcaster on air gets
        // the end-live confirmation instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onEvent(new EventExitRoom());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showToast(String str) {
        showToastWithDuration(str, Toast.LENGTH_SHORT);
    }

    /**
     * Toasts here are centered on the screen.
     */
    private void showToastWithDuration(String msg, int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Stops the room in order: live flag, countdown and current task, socket room, ads flag, then
     * the player and red packet rain; finish then reaches onPause, where releaseRoom runs.
     */
    public void leaveRoom() {
        room.setLive(false);
        CountdownTimer.getInstance().stop();
        TaskManager.getInstance().setCurrentTask(null);
        BaseSocket.getInstance().exitRoom();
        AppHolder.getInstance().setAdsEnabled(false);
        AppHolder.getInstance().setPendingLogin(true);
        if (videoFragment != null) {
            videoFragment.releasePlayer();
        }
        if (redPacketDialog != null) {
            redPacketDialog.releaseRainView();
        }
        finish();
    }


    @Subscribe
    public void onEvent(EventExitRoom event) {
        // A broadcaster counts as on air only after message 20003 has enabled ads. The neutral
        // button sends a delayed end, OK ends the broadcast but keeps the activity open with the
        // stream suspended, and Cancel does nothing.
        if (room.isLive() && AppHolder.getInstance().isAdsEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.live_end_live))
                    .setNeutralButton(R.string.after_time, (dialog, which) -> sendEndLiveDelay(dialog, which))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseSocket.getInstance().downPhone();
                            room.setLive(false);
                            if (liveFragment != null) {
                                liveFragment.suspendStream();
                            }
                        }
                    }).show();
            return;
        }
        leaveRoom();
    }

    /**
     * Sends 600 as the remaining time before the current user's live ends; nothing is sent when
     * there is no user.
     */
    private static void sendEndLiveDelay(DialogInterface dialog, int which) {

        User user = UserSession.getInstance().getUser();
        if (user != null) {
            BaseSocket.getInstance().sendEndLiveRemainTime(user.getIdx(), 600);
        }
    }

    /**
     * Dispatches every room socket message by type. Most cases read a typed payload from
     * getMsgContent, update the Room model and send a numbered code to the main dialog; types not
     * listed are forwarded with their own type as the code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomMessage messageEvent) {
        AppHolder application = (AppHolder) getApplication();
        User user = UserSession.getInstance().getUser();

        // locked room of another anchor: drop video, gift, like and similar messages
        if (roomLocked && room.getAnchor().getUserIdx() != user.getIdx()) {
            int msgType = messageEvent.getMsgType();

            // Types 20003 and 20007 always continue, the listed types are dropped, and any other
            // type is processed normally; for example a gift (20009) in someone else's locked room
            // never reaches the gift lookup.
            if (msgType == 20003 || msgType == 20007) {
                // keep processing
            } else if (msgType == 40015 || msgType == 20009
                    || msgType == 20078 || msgType == 20014 || msgType == 20020 ||
                    msgType == 20039 || msgType == 20043 || msgType == 20044 || msgType == 20098) {
                return;
            }
        }

        int eventMsgType = messageEvent.getMsgType();
        switch (eventMsgType) {
            // Another login for the account: the user is told, the keyboard is hidden and the room
            // is left.
            case 20022:
                showToast(getResources().getString(R.string.account_relogin));
                KeyboardUtils.hideSoftInput(this);
                leaveRoom();
                break;
            case 20023:
                sendToMainDialog(10, messageEvent.getMsgContent());
                break;
            // The payload is a user idx as text; if it does not parse, 0 is used and the index map
            // lookup decides whether a chat line is shown.
            case 20026: {
                int userIdx = 0;
                try {
                    userIdx = Integer.parseInt(String.valueOf(messageEvent.getMsgContent()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                RoomUser sender = room.getUserIndexMap().get(userIdx);
                if (sender != null) {
                    Chat chat = new Chat(276);
                    chat.setFromLevel(sender.getLevel());
                    chat.setFromUserIdx(sender.getIdx());
                    chat.setFromUserName(sender.getNickname());
                    chat.setContent(getResources().getString(R.string.love_press));
                    chat.setFromGrandLevel(sender.getGrandLevel());
                    if (mainDialog != null) {
                        mainDialog.handleEvent(5, chat);
                    }
                }
                break;
            }
            case 20027: {
                // The lock visuals are reset before the kick is handled; if the kicked idx is the
                // current user, a long toast names the kicker as "name(idx:N)", or an empty name
                // if unknown, and the room is left.
                if (roomLocked) {
                    resetLockState();
                }
                KickOut kickOut = (KickOut) messageEvent.getMsgContent();
                int fromIdx = kickOut.getFromIdx();
                int kickOutIdx = kickOut.getKickOutIdx();
                if (kickOutIdx == user.getIdx()) {
                    RoomUser fromUser = room.findRoomUserById(fromIdx);
                    String fromName = "";
                    if (fromUser != null) {
                        fromName = fromUser.getNickname() + "(idx:" + fromUser.getIdx() + ")";
                    }
                    showToastWithDuration(getResources().getString(R.string.out_home, fromName), Toast.LENGTH_LONG);
                    leaveRoom();
                } else {
                    // Another user was kicked: they are removed from both user lists, and the
                    // dialog is refreshed only if they were in the main list.
                    boolean success = room.removeRoomUser(kickOutIdx);
                    room.removeTempRoomUser(kickOutIdx);
                    if (success) {
                        KeyboardUtils.hideSoftInput(this);
                        sendToMainDialog(3, null);
                    }
                }
                break;
            }
            case 10021:
                leaveRoom();
                break;
            case 20003: {
                // Entry result. A non-stealth viewer announces the entry and stores the watched
                // idx as the LiveState count, which lock messages 20518 and 20711 later compare
                // with the watched idx.
                if (!room.isLive() && !stealthEnter) {
                    BaseSocket.getInstance().showEnterLiveRoom(-1, room.getWatchAnchorId(),
                            UserSession.getInstance().getUser().getIdx(), 10);
                    LiveState.getInstance().setCount(room.getWatchAnchorId());
                }
                if (room.isLive()) {
                    BaseSocket.getInstance().setStarRoomNotice(0, 0, 0.0, 0.0, 0.0, 0.0, 0.0, "nulll".getBytes());
                }

                // Ads already enabled means a repeat entry, so old room data is cleared first.
                if (application.isAdsEnabled()) {
                    room.clearRoomData();
                }

                String code = (String) messageEvent.getMsgContent();
                // Code 4 means the user is told of a kick and the activity finishes; code 2 while
                // watching shows the end screen; any other code marks entry as done (ads enabled)
                // and makes the one-time transfer jump.
                if (Integer.parseInt(code) == 4) {
                    showToast(getResources().getString(R.string.is_kicked_out));
                    finish();
                } else if (Integer.parseInt(code) == 2 && !room.isLive()) {
                    showEndFragment(null);
                } else {
                    application.setAdsEnabled(true);
                    if (roomFromTransfer > 0) {
                        BaseSocket.getInstance().travelWormhole(roomFromTransfer);
                        roomFromTransfer = 0;
                    }
                }
                if (WeekStarManager.getInstance().isWeekStar(room.getWatchAnchorId())) {
                    if (mainDialog != null) {
                        mainDialog.showWeekStar(room.getWatchAnchorId());
                    }
                }
                if (room.isLive()) {
                    MobclickAgent.onEvent(this, "Star_LiveSucces");
                    BaseSocket.getInstance().enterVoiceTab(room.getAnchor().getTheVoice());
                }
                break;
            }
            // Batch of users already in the room: each is added to both lists and the index map.
            // The current user's own entry posts their LED and refreshes the anchor list; a
            // stealth viewer posts LED 100 for every other user.
            case 20004: {
                List<RoomUser> roomUsers = (List<RoomUser>) messageEvent.getMsgContent();
                room.getRoomUserList().addAll(roomUsers);
                room.getTempUserList().addAll(roomUsers);
                for (RoomUser userEnter : roomUsers) {
                    room.getUserIndexMap().put(userEnter.getIdx(), userEnter);
                    if (userEnter.getIdx() == user.getIdx()) {
                        EventLoginLed eventLoginLed = new EventLoginLed();
                        eventLoginLed.setLed(userEnter.getLed());
                        EventBus.getDefault().post(eventLoginLed);
                        if (mainDialog != null) {
                            mainDialog.handleEvent(4, null);
                        }
                    } else {
                        if (stealthEnter) {
                            EventLoginLed eventLoginLed = new EventLoginLed();
                            eventLoginLed.setLed(100);
                            EventBus.getDefault().post(eventLoginLed);
                        }
                    }
                }
                room.sortUserList();
                room.sortTempRoomUserList();
                if (mainDialog != null) {
                    mainDialog.handleEvent(2, null);
                }
                break;
            }
            case 20005: {
                RoomUser roomUser = (RoomUser) messageEvent.getMsgContent();
                List<RoomUser> userList = room.getRoomUserList();
                List<RoomUser> tempList = room.getTempUserList();

                // A single user entering: the current user and users already in the list (by
                // equals) are skipped, so a repeated enter does not add duplicates.
                if (roomUser.getIdx() == UserSession.getInstance().getUser().getIdx()) {
                    return;
                }
                if (userList.contains(roomUser)) {
                    return;
                }
                userList.add(roomUser);
                tempList.add(roomUser);
                room.sortUserList();
                room.sortTempRoomUserList();
                room.getUserIndexMap().put(roomUser.getIdx(), roomUser);
                if (mainDialog != null) {
                    mainDialog.handleEvent(3, roomUser);
                }
                break;
            }
            case 20006: {
                // A user leaving: unknown idxs are ignored; known ones leave both lists and the
                // index map.
                int deleteUserIdx = (Integer) messageEvent.getMsgContent();
                SparseArray<RoomUser> map = room.getUserIndexMap();
                RoomUser deleteUser = map.get(deleteUserIdx);
                if (deleteUser == null) {
                    return;
                }
                List<RoomUser> roomUserList = room.getRoomUserList();
                List<RoomUser> tempRoomUserList = room.getTempUserList();
                roomUserList.remove(deleteUser);
                tempRoomUserList.remove(deleteUser);
                map.remove(deleteUserIdx);
                if (mainDialog != null) {
                    mainDialog.handleEvent(3, null);
                }
                break;
            }
            // Type 273 is a private message. Senders held by UserCache are dropped; sender 0
            // is shown as the system name addressed to the current user. Otherwise the other party
            // must be in the room index map or the message is dropped.
            case 20007:
            case 20013: {
                Chat msgContent = (Chat) messageEvent.getMsgContent();
                int msgType = msgContent.getType();
                if (msgType == 273) {
                    if (UserCache.getInstance().containsUser(msgContent.getFromUserIdx())) {
                        return;
                    }
                    if (msgContent.getFromUserIdx() == 0) {
                        String fromName = getString(R.string.system_name);
                        msgContent.setFromUserName(fromName);
                        msgContent.setToUserIdx(user.getIdx());
                    } else if (msgContent.getFromUserIdx() != user.getIdx()) {
                        RoomUser tempFromUser = room.getUserIndexMap().get(msgContent.getFromUserIdx());
                        if (tempFromUser == null) {
                            return;
                        }
                        msgContent.setFromUserName(tempFromUser.getNickname());
                        msgContent.setFromHead(tempFromUser.getPhoto());
                        msgContent.setFromSex(tempFromUser.getSex());
                        msgContent.setFromLevel(tempFromUser.getLevel());
                        msgContent.setFromGrandLevel(tempFromUser.getGrandLevel());
                    } else {
                        msgContent.setFromHead(UserSession.getInstance().getUser().getPhoto());
                        RoomUser tempToUser = room.getUserIndexMap().get(msgContent.getToUserIdx());
                        if (tempToUser == null) {
                            return;
                        }
                        msgContent.setToUserName(tempToUser.getNickname());
                        msgContent.setToHead(tempToUser.getPhoto());
                        msgContent.setToSex(tempToUser.getSex());
                        msgContent.setToLevel(tempToUser.getLevel());
                        msgContent.setFromGrandLevel(tempToUser.getGrandLevel());
                    }
                    if (mainDialog != null) {
                        mainDialog.handleEvent(7, msgContent);
                    }
                } else {
                    // Other chat types: 272 takes sender name and levels from the index map and is
                    // dropped for unknown senders, 278 goes to dialog code 11, and the rest to
                    // code 5.
                    if (msgType == 272) {
                        RoomUser tempFromUser = room.getUserIndexMap().get(msgContent.getFromUserIdx());
                        if (tempFromUser == null) {
                            return;
                        }
                        msgContent.setFromUserName(tempFromUser.getNickname());
                        msgContent.setFromLevel(tempFromUser.getLevel());
                        msgContent.setFromGrandLevel(tempFromUser.getGrandLevel());
                    }
                    if (msgType == 278) {
                        if (mainDialog != null) {
                            mainDialog.handleEvent(11, msgContent);
                        }
                    } else {
                        if (mainDialog != null) {
                            mainDialog.handleEvent(5, msgContent);
                        }
                    }
                }
                break;
            }
            case 20020: {
                Like like = (Like) messageEvent.getMsgContent();
                if (mainDialog != null) {
                    mainDialog.handleEvent(6, like);
                }
                break;
            }
            case 20035: {
                // Follow notice: only shown when the current user is the target (second param);
                // the follower (first param) must be in the index map, and the chat line is type
                // 280.
                Map<String, Integer> params = (Map<String, Integer>) messageEvent.getMsgContent();
                int tIdx = params.get("roomSecondParam");
                if (tIdx == user.getIdx()) {
                    int fIdx = params.get("roomFirstParam");
                    RoomUser tempRoomUser = room.getUserIndexMap().get(fIdx);
                    if (tempRoomUser == null) {
                        return;
                    }
                    Chat chat = new Chat(280);
                    chat.setFromUserIdx(fIdx);
                    chat.setFromUserName(tempRoomUser.getNickname());
                    chat.setFromLevel(tempRoomUser.getLevel());
                    chat.setFromGrandLevel(tempRoomUser.getGrandLevel());
                    chat.setContent(this.getResources().getString(R.string.attention_you));
                    chat.setToUserIdx(tIdx);
                    if (mainDialog != null) {
                        mainDialog.handleEvent(5, chat);
                    }
                }
                break;
            }
            case 20052: {
                // Share notice, with the params in the other order from 20035: first is the target
                // and second the sharer; both must be in the index map and the target must be the
                // current user.
                Map<String, Integer> shareMap = (Map<String, Integer>) messageEvent.getMsgContent();
                int toIdx = shareMap.get("roomFirstParam");
                int fromIdx = shareMap.get("roomSecondParam");
                if (toIdx == UserSession.getInstance().getUser().getIdx()) {
                    RoomUser toRoomUser = room.getUserIndexMap().get(toIdx);
                    RoomUser fromRoomUser = room.getUserIndexMap().get(fromIdx);
                    if (toRoomUser != null && fromRoomUser != null) {
                        Chat chat = new Chat();
                        chat.setFromUserIdx(fromIdx);
                        chat.setFromUserName(fromRoomUser.getNickname());
                        chat.setFromLevel(fromRoomUser.getLevel());
                        chat.setFromGrandLevel(fromRoomUser.getGrandLevel());
                        chat.setToUserIdx(toIdx);
                        chat.setContent("@" + toRoomUser.getNickname() + getString(R.string.live_share_you));
                        if (mainDialog != null) {
                            mainDialog.handleEvent(5, chat);
                        }
                    }
                }
                break;
            }
            case 20079:
                if (mainDialog != null) {
                    mainDialog.handleEvent(24, messageEvent.getMsgContent());
                }
                break;
            case 20096: {
                // Room game messages are dropped when the app runs in that distribution channel
                // and the config room game flag is 1; otherwise they go to the dialog with 20096
                // as the code.
                if (ChannelUtils.isChannel("GooglePlay")
                        && AppConfigManager.getInstance().getAppConfig().getRoomGame() == 1) {
                    return;
                }
                RoomGame roomGame = (RoomGame) messageEvent.getMsgContent();
                if (mainDialog != null) {
                    mainDialog.handleEvent(20096, roomGame);
                }
                break;
            }
            // These types are consumed here so they are not forwarded by the default branch.
            case 20043:
            case 20044:
            case 20063:
            case 20098:
            case 20706:
                break;
            // Only viewers with login type FACEBOOK get watch tasks. A zero watch time is ignored,
            // and any running countdown is stopped before the new one starts.
            case 20412: {
                if (room.isLive() || user.getLoginType() != LoginType.FACEBOOK) {
                    break;
                }
                WatchVJTask watchVJTask = (WatchVJTask) messageEvent.getMsgContent();
                if (watchVJTask.getWatchTime() == 0) {
                    break;
                }
                // The current task is set before the countdown starts; onTick then posts time
                // events and, at the end, asks the server to finish the timed red packet.
                TaskManager.getInstance().setCurrentTask(TaskManager.getInstance().findTaskById(watchVJTask.getTaskId()));
                CountdownTimer.getInstance().stop();
                CountdownTimer.getInstance().start(watchVJTask.getTaskId(), watchVJTask.getWatchTime(), this);
                break;
            }
            case 20513: {
                // Ignored once an end fragment is attached.
                if (endFragment != null && endFragment.isAdded()) {
                    return;
                }
                List<PMFromSystem> systemMessages = (List<PMFromSystem>) messageEvent.getMsgContent();
                if (systemMessages != null && systemMessages.size() > 0) {
                    // re-post each system message as a room chat message
                    for (PMFromSystem system : systemMessages) {
                        // Each system message is wrapped as a packet from idx 0 to the current
                        // user and posted again as a 20007 chat; EventBus queues it and delivers
                        // it after this handler returns.
                        SocketPackets.PacketFrame packet = new SocketPackets.PacketFrame();
                        packet.fromIdx = 0;
                        packet.toIdx = UserSession.getInstance().getUserIdx();
                        packet.type = 1;
                        packet.content = system.getContent().getBytes();
                        packet.length = packet.content.length;
                        Chat chat = new Chat(packet);
                        EventRoomMessage chatMessage = new EventRoomMessage(20007, chat);
                        EventBus.getDefault().post(chatMessage);
                    }
                    // The stored id is the last element's msgId, so the list's order decides which
                    // id is kept.
                    SharedPrefs.putLong(this, "localMaxMsgId",
                            systemMessages.get(systemMessages.size() - 1).getMsgId());
                }
                break;
            }
            case 20515: {
                // A lock set on a mic anchor: the anchor is marked as password-protected with its
                // password parsed as an int, or 0 when it is empty; for example "1234" is stored
                // as 1234.
                LockRoomInfo roomInfo = (LockRoomInfo) messageEvent.getMsgContent();
                if (roomInfo == null) {
                    return;
                }
                RoomUser starAnchor = room.getAnchorById(roomInfo.getStarIdx());
                if (starAnchor == null) {
                    return;
                }
                int index = room.getAnchorList().indexOf(starAnchor);
                room.getAnchorList().get(index).setHasPassword(true);

                room.getAnchorList().get(index).setRememberedPassword(!TextUtils.isEmpty(roomInfo.getPassWord()) ? Integer.parseInt(roomInfo.getPassWord()) : 0);
                mainDialog.handleEvent(4, null);
                break;
            }
            case 20518: {
                // Both lock flags are set before the checks, so even an ignored lock message stops
                // the reconnect reset in the network receiver. Stealth viewers only get dialog
                // code 39.
                lockNotified = true;
                lockEventSeen = true;
                if (stealthEnter) {
                    mainDialog.handleEvent(39, null);
                    break;
                }
                // A LiveState count different from the watched idx means the message belongs to
                // another room, so it is ignored.
                if (LiveState.getInstance().getCount() != room.getWatchAnchorId()) {
                    break;
                }
                LockRoomInfo tempInfo = (LockRoomInfo) messageEvent.getMsgContent();
                mainDialog.getTopLayerFragment().setLockRoomInfo(tempInfo);
                // Lock type 0 carries a coupon id; any other type carries a gift id and gift
                // amount.
                if (tempInfo.getLockType() == 0) {
                    lockCouponId = tempInfo.getCouponOrGiftId();
                } else {
                    lockGiftId = tempInfo.getCouponOrGiftId();
                    lockGiftAmount = tempInfo.getZeroOrGiftAmount();
                }

                if (1 != tempInfo.getStatus()) {
                    LiveState.getInstance().setMuted(true);
                } else {
                    LiveState.getInstance().setMuted(false);
                }
                switch (tempInfo.getStatus()) {
                    case 1:
                        // Status 1 unlocks only when the room is locked or a lock is pending:
                        // flags are cleared, unlockedOnce is set, the lock views hide and the
                        // watched user's video starts if none exists.
                        if (!roomLocked && !lockPending) {
                            break;
                        }
                        roomLocked = false;
                        lockPending = false;
                        unlockedOnce = true;

                        mainDialog.handleEvent(38, null);
                        mainDialog.handleEvent(36, null);

                        setLockVisible(false);
                        setUnlockIconStatus(false);
                        if (videoFragment == null) {
                            showVideo(room.getAnchor(), room.getAnchorWithId(room.getWatchAnchorId()));
                        }

                        mainDialog.handleEvent(39, null);

                        LiveState.getInstance().setMuted(false);

                        break;
                    case 0:
                        // Status 0 locks: the video is dropped, the lock preview and loading show,
                        // and the preview prompt (dialog code 35) appears at most once per minute
                        // per anchor.
                        roomLocked = true;
                        enterLockPreview();
                        showLockLoading();
                        // Example: a preview 30 s ago gives 30000 < 60000, so no prompt; with no
                        // stored time the default is now minus 60000, the difference is exactly
                        // 60000, and the prompt shows and stores the current time.
                        long now = System.currentTimeMillis();
                        long lastPreview = SharedPrefs.getLong(this,
                                "lockRoomLastPreviewTime_" + room.getAnchor().getUserIdx(),
                                now - 60 * 1000);
                        lockPreviewShown = now - lastPreview < 60 * 1000;

                        if (!lockPreviewShown && mainDialog != null) {
                            mainDialog.handleEvent(35, room.getAnchor());
                            lockPreviewShown = true;
                            SharedPrefs.putLong(this, "lockRoomLastPreviewTime_" + room.getAnchor().getUserIdx(), System.currentTimeMillis());
                        }
                        break;
                    // Statuses 2 to 5 keep the lock loading state and show an error toast for the
                    // failed unlock attempt.
                    case 2:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.password_error));
                        break;
                    case 3:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.coupon_error));
                        break;
                    case 4:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.coupon_not_enough));
                        break;
                    case 5:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.unKnow_error));
                        break;

                }
                break;
            }
            case 20519: {
                User currentUser = UserSession.getInstance().getUser();
                if (currentUser == null) {
                    return;
                }
                // An ad request for the current user opens the ad screen only while watching.
                if (((PushGoogleAd) messageEvent.getMsgContent()).getUserIdx() == currentUser.getIdx()
                        && !room.isLive()) {
                    Navigator.openWatchGoogleAd(this, false);
                }
                break;
            }
            case 20520: {
                EndLiveTimeInfo endLiveTimeInfo = (EndLiveTimeInfo) messageEvent.getMsgContent();
                if (endLiveTimeInfo != null) {
                    int anchorIdx = endLiveTimeInfo.getAnchorIdx();
                    // End-live time info is passed on only when it is about the watched anchor or
                    // the current user.
                    if (anchorIdx != room.getWatchAnchorId()
                            && anchorIdx != UserSession.getInstance().getUser().getIdx()) {
                        return;
                    }
                    if (mainDialog != null) {
                        mainDialog.handleEvent(20520, endLiveTimeInfo);
                    }
                }
                break;
            }
            case 20702:
                if (mainDialog != null) {
                    mainDialog.handleEvent(31, messageEvent.getMsgContent());
                }
                break;
            case 20703: {
                SpecialGift specialGift = (SpecialGift) messageEvent.getMsgContent();
                // Special gifts are only stored in the room model here; nothing is shown.
                room.addSpecialGift(specialGift);
                break;
            }
            case 20704:
                if (mainDialog != null) {
                    mainDialog.handleEvent(32, messageEvent.getMsgContent());
                }
                break;
            case 20707:
                if (mainDialog != null) {
                    mainDialog.handleEvent(33, messageEvent.getMsgContent());
                }
                break;
            case 20711: {
                // Handled in the same way as 20518, with the LiveState count and watched idx
                // logged first.
                lockNotified = true;
                lockEventSeen = true;
                if (stealthEnter) {
                    mainDialog.handleEvent(39, null);
                    break;
                }
                int tId = LiveState.getInstance().getCount();
                LogUtil.log("RoomActivity", "getID:" + tId + "  watchId:" + room.getWatchAnchorId());
                if (tId != room.getWatchAnchorId()) {
                    break;
                }
                LockRoomInfo lockInfo = (LockRoomInfo) messageEvent.getMsgContent();
                mainDialog.getTopLayerFragment().setLockRoomInfo(lockInfo);

                if (lockInfo.getLockType() == 0) {
                    lockCouponId = lockInfo.getCouponOrGiftId();
                } else {
                    lockGiftId = lockInfo.getCouponOrGiftId();
                    lockGiftAmount = lockInfo.getZeroOrGiftAmount();
                }

                if (1 != lockInfo.getStatus()) {
                    LiveState.getInstance().setMuted(true);
                } else {
                    LiveState.getInstance().setMuted(false);
                }
                switch (lockInfo.getStatus()) {
                    case 1:
                        if (!roomLocked && !lockPending) {
                            break;
                        }
                        roomLocked = false;
                        lockPending = false;
                        unlockedOnce = true;
                        mainDialog.handleEvent(38, null);
                        mainDialog.handleEvent(36, null);

                        setLockVisible(false);
                        setUnlockIconStatus(false);

                        if (videoFragment == null) {
                            showVideo(room.getAnchor(), room.getAnchorWithId(room.getWatchAnchorId()));
                        }
                        mainDialog.handleEvent(39, null);
                        LiveState.getInstance().setMuted(false);

                        break;
                    case 0:
                        roomLocked = true;
                        enterLockPreview();
                        showLockLoading();
                        long now = System.currentTimeMillis();
                        long lastPreview = SharedPrefs.getLong(this,
                                "lockRoomLastPreviewTime_" + room.getAnchor().getUserIdx(),
                                now - 60 * 1000);
                        lockPreviewShown = now - lastPreview < 60 * 1000;

                        if (!lockPreviewShown && mainDialog != null) {
                            mainDialog.handleEvent(35, room.getAnchor());
                            lockPreviewShown = true;
                            SharedPrefs.putLong(this, "lockRoomLastPreviewTime_" + room.getAnchor().getUserIdx(), System.currentTimeMillis());
                        }
                        break;
                    case 2:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.password_error));
                        break;
                    case 3:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.coupon_error));
                        break;
                    case 4:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.coupon_not_enough));
                        break;
                    case 5:
                        showLockLoading();
                        ToastUtil.showToast(getString(R.string.unKnow_error));
                        break;

                }

                break;
            }
            case 30000:
                if (mainDialog != null) {
                    mainDialog.handleEvent(12, null);
                }
                break;
            case 30001: {
                RedPacketRanks redPacketRanks = (RedPacketRanks) messageEvent.getMsgContent();
                showRedPacketRank(redPacketRanks);
                break;
            }
            case 40000:
                // While a room switch is pending, these messages are not passed on, so leftovers
                // from the old room do not reach the dialog.
                if (mainDialog != null && !changingRoom) {
                    mainDialog.handleEvent(17, messageEvent.getMsgContent());
                }
                break;
            case 40001:
                if (mainDialog != null && !changingRoom) {
                    mainDialog.handleEvent(18, messageEvent.getMsgContent());
                }
                break;
            case 40002:
                if (mainDialog != null && !changingRoom) {
                    mainDialog.handleEvent(19, messageEvent.getMsgContent());
                }
                break;
            case 40010:
                if (mainDialog != null) {
                    mainDialog.handleEvent(25, messageEvent.getMsgContent());
                }
                break;
            case 40011:
                if (mainDialog != null && room != null) {
                    mainDialog.showWeekStar(room.getWatchAnchorId());
                }
                break;
            case 40013:
                if (mainDialog != null) {
                    mainDialog.handleEvent(28, messageEvent.getMsgContent());
                }
                break;
            case 40015:
                if (mainDialog != null) {
                    mainDialog.handleEvent(30, messageEvent.getMsgContent());
                }
                break;
            case 20039:
            case 90099: {
                // Barrage: an unknown sender is dropped unless it is full-server; known senders
                // fill in names and levels. Every barrage that gets this far is stored, but types
                // 5 to 9 and full-server ones are not repeated as chat lines.
                Barrage barrage = (Barrage) messageEvent.getMsgContent();
                SparseArray<RoomUser> userIndexMap = room.getUserIndexMap();
                RoomUser fromUser = userIndexMap.get(barrage.getFromIdx());
                RoomUser toUser = userIndexMap.get(barrage.getToIdx());

                if (fromUser == null && !barrage.isFullServer()) {
                    return;
                }
                if (fromUser != null) {
                    barrage.setFromLevel(fromUser.getLevel());
                    barrage.setFromName(fromUser.getNickname());
                    barrage.setFromGrandLevel(fromUser.getGrandLevel());
                    barrage.setFromHead(fromUser.getPhoto());
                    if (toUser != null) {
                        barrage.setToName(toUser.getNickname());
                    }
                }

                room.addBarrage(barrage);

                int type = barrage.getType();
                if (type == 5 ||
                        type == 6 ||
                        type == 7 ||
                        type == 8 ||
                        type == 9 ||
                        barrage.isFullServer()) {
                    return;
                }

                Chat chat = new Chat();
                chat.setContent(barrage.getContent());
                chat.setFromUserIdx(barrage.getFromIdx());
                chat.setFromGrandLevel(barrage.getFromGrandLevel());
                if (fromUser != null) {
                    chat.setFromUserName(fromUser.getNickname());
                    chat.setFromLevel(fromUser.getLevel());
                    chat.setFromGrandLevel(fromUser.getGrandLevel());
                }

                if (mainDialog != null) {
                    mainDialog.handleEvent(5, chat);
                }
                break;
            }
            case 20009: {
                // Gift: the sender idx must be above 0, the gift must be in the gift cache and the
                // sender in the room; when there is a receiver (idx above 0) they must be in the
                // room too. Gift types 2 and 4 are not forwarded; others go to the dialog with
                // 20009 as the code.
                Gift gift = (Gift) messageEvent.getMsgContent();
                if (gift.getFromUserIdx() <= 0) {
                    return;
                }
                Gift cacheGift = GiftManager.getInstance(this).findGift(gift.getGiftId());
                if (cacheGift == null) {
                    return;
                }
                gift.setName(cacheGift.getName());
                gift.setUnit(cacheGift.getUnit());

                RoomUser giftSender = room.findRoomUserById(gift.getFromUserIdx());
                if (giftSender == null) {
                    return;
                }

                gift.setFromName(giftSender.getNickname());
                gift.setFromLevel(giftSender.getLevel());
                gift.setFromGrandLevel(giftSender.getGrandLevel());
                gift.setHeadUrl(giftSender.getPhoto());
                if (gift.getToUserIdx() > 0) {
                    RoomUser giftReceiver = room.findRoomUserById(gift.getToUserIdx());
                    if (giftReceiver == null) {
                        return;
                    }
                    gift.setToName(giftReceiver.getNickname());
                }

                int giftType = gift.getGiftType();
                if (giftType != 2 && giftType != 4) {
                    sendToMainDialog(messageEvent.getMsgType(), gift);
                }

                break;
            }
            case 20010: {
                // Mic up: an anchor already in the list takes the indexed user's LED; otherwise
                // the indexed user is appended as an anchor. With neither, nothing changes.
                AnchorUpInfo upInfo = (AnchorUpInfo) messageEvent.getMsgContent();
                RoomUser micAnchor = room.getAnchorWithId(upInfo.getToIdx());
                RoomUser indexedUser = room.getUserIndexMap().get(upInfo.getToIdx());
                if (indexedUser != null) {
                    if (micAnchor != null) {
                        micAnchor.setLed(indexedUser.getLed());
                    } else {
                        room.getAnchorList().add(indexedUser);
                        micAnchor = indexedUser;
                    }
                }
                if (micAnchor != null) {

                    // The current user going up on mic sends their last position; an invitation
                    // they sent to someone else shows a success toast when ret is above 0 and
                    // nType is not -1.
                    if (upInfo.getToIdx() == user.getIdx() && lastLocation != null) {
                        BaseSocket.getInstance().setUserPosition(lastLocation.getLongitude(), lastLocation.getLatitude());
                    } else if (upInfo.getFromIdx() == user.getIdx() && upInfo.getFromIdx() != upInfo.getToIdx()) {
                        if (upInfo.getRet() > 0 && upInfo.getnType() != -1) {
                            showToast(getString(R.string.live_invite_suceess));
                        }
                    }
                    micAnchor.setOnline(1);
                    micAnchor.setLiveFlv(upInfo.getPlayFlv());
                    micAnchor.setAudioOn(true);
                    // An anchor with LED 0 is given 50.
                    if (micAnchor.getLed() == 0) {
                        micAnchor.setLed(50);
                    }
                    if (upInfo.isPublic()) {
                        micAnchor.setPublicMic(true);
                        room.setPublicAnchor(micAnchor);
                        if (micAnchor.getIdx() != room.getWatchAnchorId() && endFragment == null) {
                            if (mainDialog != null) {
                                mainDialog.showPublicAnchor(micAnchor);
                            }
                        }
                    } else {
                        micAnchor.setPublicMic(false);
                    }
                    room.sortAnchorList();
                    if (mainDialog != null) {
                        mainDialog.handleEvent(4, null);
                    }
                    // With nType -1, a viewer whose watched anchor's stream URL has changed
                    // switches to it.
                    if (upInfo.getnType() == -1) {
                        if (!room.isLive()) {
                            if ((micAnchor.getIdx() == room.getWatchAnchorId()) && (micAnchor.getLiveFlv().compareTo(room.getAnchor().getFlv()) != 0)) {
                                switchWatchUser(micAnchor);
                            }
                        }
                    }
                }
                break;
            }
            case 20011:
                if (mainDialog != null) {
                    mainDialog.handleEvent(9, messageEvent.getMsgContent());
                }
                break;
            case 20012: {
                Map<String, String> dataMap = (Map<String, String>) messageEvent.getMsgContent();
                // Status from the first param: 102 shows one reusable no-currency dialog, 129
                // passes the second param to dialog code 15, and anything else is shown as a
                // toast. Status 1000 also leaves the room, and text containing the box-lost string
                // sends code 23.
                int status = Integer.valueOf(dataMap.get("roomFirstParam"));
                if (status == 102) {
                    if (noCurrencyDialog != null) {
                        if (!noCurrencyDialog.isShowing()) {
                            noCurrencyDialog.show();
                        }
                        return;
                    }

                    noCurrencyDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.live_no_enough_currency))
                            .setNegativeButton(R.string.live_no_money, null)
                            .setPositiveButton(R.string.live_go_charge, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(RoomActivity.this, "Live_FrameTopup");
                                    Intent intent = new Intent(RoomActivity.this, TopUpActivity.class);
                                    startActivity(intent);
                                }
                            }).create();

                    noCurrencyDialog.setCanceledOnTouchOutside(false);
                    noCurrencyDialog.show();

                    // close the dialog when leaving the room
                    addExitCallback(new DoneCallback() {
                        @Override
                        public void onDone() {
                            if (noCurrencyDialog != null && noCurrencyDialog.isShowing()) {
                                noCurrencyDialog.dismiss();
                            }
                        }
                    });
                } else if (status == 129) {
                    String str = dataMap.get("roomSecondParam");
                    if (mainDialog != null) {
                        mainDialog.handleEvent(15, str);
                    }
                } else {
                    if (status == 1000) {
                        leaveRoom();
                    }
                    String str = dataMap.get("roomSecondParam");
                    showToast(str);
                    if (mainDialog != null) {
                        if (str != null && str.contains(getResources().getString(R.string.box_lose))) {
                            mainDialog.handleEvent(23, null);
                        }
                    }
                }
                break;
            }
            case 20015: {
                // Anchor left: the current user is told if someone else ended their live; the
                // anchor is marked offline, muted and without password, and stops being the public
                // mic anchor if it was.
                LeaveInfo leaveInfo = (LeaveInfo) messageEvent.getMsgContent();
                int leftAnchorIdx = leaveInfo.getArchorId();

                if (leftAnchorIdx == user.getIdx() && leftAnchorIdx != leaveInfo.getFromIdx()) {
                    showToast(getString(R.string.live_end_by_room_owner));
                }
                for (RoomUser listedAnchor : room.getAnchorList()) {
                    if (leftAnchorIdx == listedAnchor.getIdx()) {
                        listedAnchor.setOnline(0);
                        listedAnchor.setAudioOn(false);
                        listedAnchor.setHasPassword(false);
                        room.sortAnchorList();
                        if (mainDialog != null) {
                            mainDialog.handleEvent(4, null);
                        }
                        break;
                    }
                }
                RoomUser publicAnchor = room.getPublicAnchor();
                if (publicAnchor != null && publicAnchor.getIdx() == leftAnchorIdx) {
                    publicAnchor.setPublicMic(false);
                    room.setPublicAnchor(null);
                    room.sortAnchorList();
                    if (mainDialog != null) {
                        mainDialog.setAnchorShown(false);
                    }
                }

                // When the watched anchor leaves, the lock visuals are reset, the end screen is
                // shown and "exit_room_back_action" is broadcast.
                if (leftAnchorIdx == room.getWatchAnchorId()) {
                    if (roomLocked) {
                        resetLockState();
                    }
                    showEndFragment(leaveInfo);
                    Intent intent = new Intent("exit_room_back_action");
                    sendBroadcast(intent);
                }
                break;
            }
            case 20016: {
                // passwordSet starts true and only onLayoutChanged sets it false, so while
                // broadcasting a lock config recorded with state false is sent again with its last
                // argument 0 and the count set to 1.
                if (lockRoomInfo != null && !passwordSet) {
                    if (room.isLive()) {
                        if (lockType == 0) {
                            BaseSocket.getInstance().changeRoomPWD(lockPassword, lockType, lockCouponId, 0, 0);
                        } else {
                            BaseSocket.getInstance().changeRoomPWD(lockPassword, lockType, lockGiftId, lockGiftAmount, 0);
                        }
                        lockCount = 1;
                        lockRoomInfo.setCount(lockCount);
                        lockNotified = true;
                    }
                } else if (!room.getAnchor().isLiveManager()) {
                    if (room.isLive()) {
                        RoomUser publicAnchor = room.getPublicAnchor();
                        boolean isOnline = publicAnchor != null && publicAnchor.getOnline() > 0;
                        if (isOnline) {
                            showToast(getString(R.string.live_public_online));
                        }
                        int type = !micOn ? 1 : 0;
                        BaseSocket.getInstance().inviteUpPhone(user.getIdx(), (isOnline ? 1 : 0), type, user.getLiveId(), streamKey.getBytes());
                    }
                }
                // The anchor list from the server is appended, then users marked canNotSee == 1
                // are removed except the current user; the iterator is needed to remove while
                // looping.
                List<RoomUser> anchors = (List<RoomUser>) messageEvent.getMsgContent();
                List<RoomUser> all = room.getAnchorList();
                all.addAll(anchors);
                room.sortAnchorList();
                if (mainDialog != null) {
                    mainDialog.handleEvent(4, null);
                }
                for (Iterator<RoomUser> iterator = all.iterator(); iterator.hasNext(); ) {
                    RoomUser tempUser = iterator.next();
                    if (tempUser.getIdx() != user.getIdx() && tempUser.getCanNotSee() == 1) {
                        iterator.remove();
                    }
                }

                // The last public-mic anchor in the list becomes the room's public anchor, and the
                // watched idx is taken only if that anchor is online.
                RoomUser targetAnchor = null;
                for (RoomUser tempAnchor : all) {
                    if (tempAnchor.isPublicMic()) {
                        room.setPublicAnchor(tempAnchor);
                    }
                    if (tempAnchor.getIdx() == room.getWatchAnchorId() && tempAnchor.getOnline() != 0) {
                        targetAnchor = tempAnchor;
                    }
                }

                if (!room.getAnchor().isLiveManager()) {
                    if (!room.isLive()) {
                        // With no online watched anchor, the viewer moves to the first online one
                        // or sees the end screen; the "anchor left" toast appears only when an
                        // earlier watched idx above 0 existed.
                        if (targetAnchor == null) {
                            int previousAnchorIdx = room.getWatchAnchorId();
                            if (!switchToOnlineUser(room)) {
                                showEndFragment(null);
                            } else {
                                if (previousAnchorIdx > 0) {
                                    showToast(getResources().getString(R.string.anchor_left));
                                }
                            }
                            return;
                        }
                        // Online value 2 shows the leaving state on the video.
                        if (targetAnchor.getOnline() == 2) {
                            if (videoFragment != null) {
                                videoFragment.showLeaving();
                            }
                        }

                        // A stream URL different from the room anchor's flv switches the video to
                        // this anchor; the watched idx is then set, and a stealth viewer announces
                        // entry again.
                        if ((targetAnchor.getLiveFlv().compareTo(room.getAnchor().getFlv()) != 0)) {
                            switchWatchUser(targetAnchor);
                        }
                        room.setWatchAnchorId(targetAnchor.getIdx());
                        if (stealthEnter) {
                            BaseSocket.getInstance().showEnterLiveRoom(-1, targetAnchor.getIdx(),
                                    user.getIdx(), 10);
                            LiveState.getInstance().setCount(room.getWatchAnchorId());
                        }
                        if (mainDialog != null) {
                            mainDialog.setUserIdx(targetAnchor.getIdx());
                            RoomUser anchorTop = room.getPublicAnchor();
                            if (anchorTop != null && targetAnchor.getIdx() != anchorTop.getIdx()) {
                                mainDialog.showPublicAnchor(anchorTop);
                            }
                        }
                    }
                } else {
                    // Live manager rooms only move to the first online anchor while watching.
                    if (!room.isLive()) {
                        switchToOnlineUser(room);
                    }
                }
                if (mainDialog != null) {
                    mainDialog.handleEvent(4, null);
                }
                break;
            }
            case 20017: {
                InviteInfo invite = (InviteInfo) messageEvent.getMsgContent();
                // Mic invitation: ignored when null, when an invite dialog is already open, or
                // when it is addressed to someone else. A fresh stream key is made before
                // replying.
                if (invite == null) {
                    return;
                }
                if (inviteDialog != null) {
                    return;
                }
                if (invite.getToIdx() != user.getIdx()) {
                    return;
                }
                refreshLiveUrl();
                int from = invite.getFromIdx();
                int nType = invite.getInviteType();
                int dwLiveId = user.getLiveId();
                // On the end screen the invite is refused at once with result 0.
                if (endFragment != null) {
                    BaseSocket.getInstance().replyUpPhone(from, nType, 0, dwLiveId, streamKey.getBytes());
                } else {
                    RoomUser fromRoomUser = room.getUserIndexMap().get(from);
                    if (fromRoomUser == null) {
                        return;
                    }
                    String fromName = fromRoomUser.getNickname();
                    String title = null;
                    // Result 2 and result 1 pick different titles, and result 1 with LED 100 or 50
                    // uses the plain invite title; for example result 1 with LED 50 gives
                    // live_invite. Any other result leaves the title empty and no dialog is shown.
                    if (invite.getResult() == 2) {
                        title = getString(R.string.live_invite_with_room, fromName);
                    } else if (invite.getResult() == 1) {
                        title = getString(R.string.live_invite_with_no_room, fromName);
                        int oldLed = user.getLed();
                        if (oldLed == 100 || oldLed == 50) {
                            title = getString(R.string.live_invite, fromName);
                        }
                    }

                    if (TextUtils.isEmpty(title)) {
                        return;
                    }
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Either button clears the dialog reference, and accepting starts live
                            // before the reply is sent with result 1; ignoring sends result 0.
                            inviteDialog = null;
                            if (mainDialog != null) {
                                mainDialog.handleEvent(29, false);
                            }
                            int result = 0;
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                //接受
                                result = 1;
                                startLive();
                            }

                            BaseSocket.getInstance().replyUpPhone(from, nType, result, dwLiveId, streamKey.getBytes());
                        }
                    };
                    inviteDialog = new AlertDialog.Builder(this).setTitle(title).setCancelable(false).setNegativeButton(R.string.live_invite_ignore, listener).setPositiveButton(R.string.live_invite_accept, listener).create();
                    inviteDialog.setCanceledOnTouchOutside(false);
                    inviteDialog.show();
                    // Sliding to another room is cancelled while the invite dialog is open.
                    roomSlideLayout.cancelSlide();
                    if (mainDialog != null) {
                        mainDialog.handleEvent(29, true);
                    }
                }

                break;
            }
            case 20029: {
                // The anchor named by the second param is removed from the anchor list.
                Map<String, Integer> removeMap = (Map<String, Integer>) messageEvent.getMsgContent();
                int removeIdx = removeMap.get("roomSecondParam");
                RoomUser removeAnchor = room.getAnchorWithId(removeIdx);
                if (removeAnchor != null) {
                    room.getAnchorList().remove(removeAnchor);
                    if (mainDialog != null) {
                        mainDialog.handleEvent(4, null);
                    }
                }
                break;
            }
            case 20030: {
                Map<String, Integer> userAudioMap = (Map<String, Integer>) messageEvent.getMsgContent();
                // Audio is on when the second param is 1.
                int userIdx = userAudioMap.get("roomFirstParam");
                RoomUser anchor = room.getAnchorWithId(userIdx);
                if (anchor != null) {
                    anchor.setAudioOn(userAudioMap.get("roomSecondParam") == 1);
                    room.sortAnchorList();
                    if (mainDialog != null) {
                        mainDialog.handleEvent(4, null);
                    }
                }
                break;
            }
            case 20031: {
                Map<String, Integer> liveStateMap = (Map<String, Integer>) messageEvent.getMsgContent();
                // For the watched anchor only: 1 shows the leaving state, any other value pauses
                // play.
                int isLive = liveStateMap.get("roomSecondParam");
                int liveIdx = liveStateMap.get("roomFirstParam");
                if (liveIdx == room.getWatchAnchorId()) {
                    if (videoFragment != null) {
                        if (isLive == 1) {
                            videoFragment.showLeaving();
                        } else {
                            videoFragment.pausePlay();
                        }
                    }
                }

                break;
            }
            case 20032:
            case 20033: {
                // 20032 updates the anchor's cash count (a long) and 20033 its baby count; the
                // dialog is told only when it is the watched anchor.
                Map<String, String> scoreMap = (Map<String, String>) messageEvent.getMsgContent();
                int anchorIdx = Integer.valueOf(scoreMap.get("roomFirstParam"));
                RoomUser scoredAnchor = room.getAnchorWithId(anchorIdx);
                if (scoredAnchor != null) {
                    if (messageEvent.getMsgType() == 20032) {
                        scoredAnchor.setCashCount(Long.valueOf(scoreMap.get("roomSecondParam")));
                    } else {
                        scoredAnchor.setBabyCount(Integer.valueOf(scoreMap.get("roomSecondParam")));
                    }
                    if (anchorIdx == room.getWatchAnchorId()) {
                        if (mainDialog != null) {
                            mainDialog.handleEvent(8, scoredAnchor);
                        }
                    }
                }
                break;
            }
            case 20037: {
                // New public mic anchor as an idx string; nothing happens when it is unknown or
                // already public. The top-layer anchor is shown unless it is the watched anchor.
                String publicIdx = (String) messageEvent.getMsgContent();
                RoomUser newPublicAnchor = room.getAnchorWithId(Integer.parseInt(publicIdx));
                RoomUser publicAnchor = room.getPublicAnchor();
                if (newPublicAnchor != null && !newPublicAnchor.equals(publicAnchor)) {
                    newPublicAnchor.setPublicMic(true);
                    if (publicAnchor != null) {
                        publicAnchor.setPublicMic(false);
                    }
                    if (mainDialog != null) {
                        if (newPublicAnchor.getIdx() != room.getWatchAnchorId()) {
                            mainDialog.showPublicAnchor(newPublicAnchor);
                        } else {
                            mainDialog.setAnchorShown(false);
                        }
                    }
                    room.setPublicAnchor(newPublicAnchor);
                    room.sortAnchorList();
                    if (mainDialog != null) {
                        mainDialog.handleEvent(4, null);
                    }
                }
                break;
            }
            case 20038: {
                // User entrance: the pending extras from 20049 give the image only when their idx
                // matches, and are cleared either way.
                UserEnterInfo enterInfo = (UserEnterInfo) messageEvent.getMsgContent();
                RoomUser u = room.getUserIndexMap().get(enterInfo.getUserIdx());
                if (u == null) {
                    return;
                }
                if (pendingUserExtras != null) {
                    if (Integer.valueOf(pendingUserExtras.get("roomFirstParam")).intValue() == u.getIdx()) {
                        enterInfo.setImgUrl(pendingUserExtras.get("roomSecondParam"));
                    }
                    pendingUserExtras = null;
                }

                // users with an entrance image or a high enough level get the VIP entrance
                if (enterInfo.getImgUrl() != null && enterInfo.getImgUrl().length() > 0
                        || u.getLevel() >= 30 && u.getLevel() != 130 && u.getLevel() != 36
                        || u.getIdx() < 10000 && u.getLevel() != 130 && u.getLevel() != 36) {
                    u.setEnterInfo(enterInfo);
                    room.addVipUser(u);
                    if (mainDialog != null) {
                        mainDialog.handleEvent(13, null);
                    }
                    return;
                }
                // Normal entrance line (type 275); it is addressed to the current user when they
                // are the entrant's next anchor.
                Chat chat = new Chat(275);
                if (enterInfo.getNextAnchorId() == user.getIdx()) {
                    chat.setToUserIdx(UserSession.getInstance().getUser().getIdx());
                    chat.setContent(getString(R.string.live_enter_for_you));
                } else {
                    chat.setContent(getResources().getString(R.string.user_enter));
                }
                chat.setFromUserIdx(u.getIdx());
                chat.setFromUserName(u.getNickname());
                chat.setFromLevel(u.getLevel());
                chat.setFromGrandLevel(u.getGrandLevel());
                if (mainDialog != null) {
                    mainDialog.handleEvent(5, chat);
                }
                break;
            }
            case 20040:
                // Red packets are queued only while the activity is not stopped; type 1 here, type
                // 2 with gift id 41 for 20064.
                if (!stopped) {
                    EventRedPacket redPacket = (EventRedPacket) messageEvent.getMsgContent();
                    redPacket.setRedPacketType(1);
                    room.addRedPacket(redPacket);
                    showNextRedPacket();
                }
                break;
            case 20045: {
                int leaveIdx = Integer.valueOf((String) messageEvent.getMsgContent());
                RoomUser leavingAnchor = room.getAnchorWithId(leaveIdx);

                // leavingAnchor is null when the idx is not in the anchor list.
                if (leavingAnchor != null && leavingAnchor.getOnline() != 0) {
                    if (mainDialog != null) {
                        mainDialog.showUserInTopLayer(leavingAnchor);
                    }
                }
                break;
            }
            case 20047: {
                ExperienceInfo experienceInfo = (ExperienceInfo) messageEvent.getMsgContent();
                // Grand level update; the current user's own update also posts their experience
                // values.
                RoomUser levelledUser = room.getUserIndexMap().get(experienceInfo.getUserIdx());
                if (levelledUser != null) {
                    levelledUser.setGrandLevel(experienceInfo.getGradeLevel());
                    if (user.getIdx() == levelledUser.getIdx()) {
                        EventExInfo eventExInfo = new EventExInfo();
                        eventExInfo.setGradeLevel(levelledUser.getGrandLevel());
                        eventExInfo.setCurExp(experienceInfo.getCurExp());
                        eventExInfo.setNextExp(experienceInfo.getNextExp());
                        EventBus.getDefault().post(eventExInfo);
                    }
                }
                break;
            }
            case 20048:
                if (mainDialog != null) {
                    mainDialog.handleEvent(14, messageEvent.getMsgContent());
                }
                break;
            case 20049:
                pendingUserExtras = (Map<String, String>) messageEvent.getMsgContent();
                break;
            case 20062:
                // A lock change with a count above 0 moves the stream to a new key; otherwise a
                // broadcaster who is not a live manager sends the same self-invite as in 20016.
                if (((ChangePwd) messageEvent.getMsgContent()).getCount() > 0) {
                    changeLockRoomStream();
                    break;
                }
                if (!room.getAnchor().isLiveManager() && room.isLive()) {
                    RoomUser publicAnchor = room.getPublicAnchor();
                    boolean isOnline = publicAnchor != null && publicAnchor.getOnline() > 0;
                    if (isOnline) {
                        showToast(getString(R.string.live_public_online));
                    }
                    int type = !micOn ? 1 : 0;
                    BaseSocket.getInstance().inviteUpPhone(user.getIdx(), (isOnline ? 1 : 0), type, user.getLiveId(), streamKey.getBytes());
                }
                break;
            case 20064:
                if (!stopped) {
                    EventRedPacket redPacket = (EventRedPacket) messageEvent.getMsgContent();
                    redPacket.setRedPacketType(2);
                    redPacket.setGiftID(41);
                    room.addRedPacket(redPacket);
                    showNextRedPacket();
                }
                break;
            default:
                // Unhandled types reach the main dialog with the socket message type as the event
                // code.
                sendToMainDialog(messageEvent.getMsgType(), messageEvent.getMsgContent());
                break;
        }
    }

    /**
     * Makes a new stream key, plays the new URL after a delay and tells the server about it; needs
     * liveFragment to exist.
     */
    private void changeLockRoomStream() {
        refreshLiveUrl();
        liveFragment.playUrlDelayed(liveUrl);
        BaseSocket.getInstance().changeLockRoomRtmp(UserSession.getInstance().getUser().getLiveId(), streamKey.getBytes());

    }

    /**
     * Shows the lock in place of video: the player is released and removed, the lock background
     * appears, dialog code 40 is sent and audio is muted. It needs mainDialog to exist.
     */
    private void enterLockPreview() {
        if (videoFragment != null) {
            videoFragment.releasePlayer();
            removeFragment(videoFragment);
            videoFragment = null;
        }

        setLockVisible(true);
        mainDialog.handleEvent(40, null);

        LiveState.getInstance().setMuted(true);
    }

    private void sendToMainDialog(int event, Object content) {
        if (mainDialog == null) {
            return;
        }
        mainDialog.handleEvent(event, content);
    }


    /**
     * Runs on a background thread: the CDN URL gets the stream key in place of "%s" and is played,
     * then the info's URL field is set to just the key before the line change is sent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ChangeCdnInfo info) {
        String oldUrl = info.getRtmpUrl();
        String newUrl = oldUrl.replace("%s", streamKey);
        liveFragment.playUrl(newUrl);
        info.setRtmpUrl(streamKey);
        BaseSocket.getInstance().changeLiveLine(info.getRtmpId(), info.getRtmpUrl().getBytes());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecvAlterRtmpInfo info) {
        liveFragment.playUrlOnHost(info.getPushNode());
    }

    /**
     * Local IP and port are read on the EventBus background thread and the push host is resolved
     * on a new thread. The address is six zeros, the local IP, the port and the resolved addresses
     * joined by ";" (for example ["a", "b"] gives "a;b"), and it is sent on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final AnchorSendPushInfo event) {
        final String ip = AppUtils.getLocalIp(this);
        final String port = AppUtils.getLocalPort(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> list = AppUtils.resolveAddresses("push.host.example");
                if (list == null) {
                    return;
                } else {
                    StringBuilder sb = new StringBuilder();
                    // This loop variable hides the outer ip only inside the loop; the address line
                    // after it uses the outer local IP.
                    for (String ip : list) {
                        sb.append(ip).append(";");
                    }
                    final String address = "0,0,0,0,0,0," + ip + "," + port + "," + sb.substring(0, sb.length() - 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseSocket.getInstance().sendRTMPInfo(event.getSuperIdx(), address.getBytes());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 16061 checks the three live permissions again: all granted continues to location
        // and the live fragment, otherwise a toast shows and the activity finishes.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)) {
                initLocation();
            } else {
                ToastUtil.showToast(R.string.setting_permission_fail);
                finish();
            }
        } else if (requestCode == settingsRequestCode) {
            // Returning from the settings request refreshes the broadcaster's anchor; returning
            // from the overlay request sends dialog code 45. Both report the watch only on
            // RESULT_OK.
            refreshAnchorUser();
            if (resultCode == RESULT_OK) {
                reportWatchRoom();
            }
        } else if (requestCode == overlayRequestCode) {
            sendToMainDialog(45, null);
            if (resultCode == RESULT_OK) {
                reportWatchRoom();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports a share for the current room without using the answer; any exception, such as a
     * missing anchor, is only printed.
     */
    private void reportWatchRoom() {
        try {
            User user = UserSession.getInstance().getUser();
            int myId = user.getIdx();
            int roomId = room.getAnchor().getRoomId();
            int userId = room.getAnchor().getUserIdx();
            ApiClient.getInstance().shareLive(roomId, myId, userId, new HttpCallback<String>() {
                @Override
                protected void onSuccess(int code, String data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EventShare event) {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            return;
        }
        if (room == null) {
            return;
        }

        if (event == null) {
            return;
        }
        // A share result is sent to the socket for the watched anchor and recorded with the room,
        // anchor and share result and type.
        BaseSocket.getInstance().shareLiveSuccess(room.getWatchAnchorId());
        StatsReporter.reportShareRecord(this, user.getIdx(), room.getAnchor().getRoomId(), room.getAnchor().getUserIdx(), event.getResult(), event.getType());
    }

    @Subscribe
    public void onEvent(EventConnectFailLog event) {

        // The failure time is formatted in the default locale and posted with the server info; the
        // answer is not used.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ApiRequest request = new ApiRequest("https://api.host.example/about/onEventFail");
        request.putParam("useridx", UserSession.getInstance().getUser().getIdx());
        request.putParam("failTime", format.format(System.currentTimeMillis()));
        request.putParam("logInfo", event.getServerInfo());
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String data) {


            }

        });
    }

    public void showUserProfile(RoomUser roomUser) {
        // Sends an up-phone invite to the given user, with type 1 when there is no public anchor;
        // if no stream key exists yet, one is made from that user's idx and the current time.
        int nType = room.getPublicAnchor() == null ? 1 : 0;
        if (TextUtils.isEmpty(streamKey)) {
            streamKey = Md5Util.md5(roomUser.getIdx() + "" + System.currentTimeMillis());
        }
        BaseSocket.getInstance().inviteUpPhone(roomUser.getIdx(), nType, 0, UserSession.getInstance().getUser().getLiveId(), streamKey.getBytes());
    }

    /**
     * Shows at most one red packet dialog at a time. A packet whose sender is not in the index map
     * is skipped by calling again for the next one, so each skipped packet adds one call.
     */
    private void showNextRedPacket() {
        if (redPacketDialog != null || stopped) {
            //还有未抢完的红包
            return;
        }
        EventRedPacket packet = room.getNextRedPacket();
        if (packet == null) {
            return;
        }
        if (mainDialog != null) {
            mainDialog.refreshTopLayer();
        }
        RoomUser user = room.getUserIndexMap().get(packet.getIdx());
        if (user != null) {
            String nickname = user.getNickname();
            String photo = user.getPhoto();

            redPacketDialog = new RedPacketDialogFragment();
            redPacketDialog.setOpenListener(this);

            Bundle bundle = new Bundle();
            bundle.putInt("idx", packet.getIdx());
            bundle.putString("nickname", nickname);
            bundle.putString("photo", photo);
            bundle.putInt("red_packet_index", packet.getIndex());
            // The password flag is set when the room is locked or a lock is pending.
            bundle.putBoolean("red_packet_password", roomLocked | lockPending);
            bundle.putBoolean("is_live", room.isLive());
            bundle.putInt("red_packet_type", packet.getRedPacketType());
            redPacketDialog.setArguments(bundle);
            redPacketDialog.show(getSupportFragmentManager(), "RedPacketDialogFragment");
        } else {
            showNextRedPacket();
        }
    }

    /**
     * Called when a red packet is opened: type 1 gives a 281 chat with gift 30 and "bonus", any
     * other type a 288 chat with gift 41 and "heart". The dialog is then closed and the next
     * packet shown.
     */
    @Override
    public void onProgress(int userIdx, int redPacketIndex, int redPacketType) {
        RoomUser user = room.getUserIndexMap().get(userIdx);
        if (user != null) {
            String type = redPacketType == 1 ? "bonus" : "heart";
            Chat chat = new Chat(redPacketType == 1 ? 281 : 288);
            chat.setFromUserIdx(userIdx);
            chat.setRedPacketIndex(redPacketIndex);
            chat.setGiftId(redPacketType == 1 ? 30 : 41);
            chat.setContent(getString(R.string.packet_message, user.getNickname(), type));
            room.addRedPacketChat(chat);
            if (mainDialog != null) {
                mainDialog.handleEvent(5, chat);
            }
        }
        if (redPacketDialog != null) {
            redPacketDialog.releaseRainView();
            redPacketDialog.dismissAllowingStateLoss();
            redPacketDialog = null;
        }
        showNextRedPacket();
    }

    private void showRedPacketRank(RedPacketRanks ranks) {
        if (ranks == null) {
            return;
        }
        int index = ranks.getIndex();
        int ownCash = ranks.getOwnCash();
        List<RedPacketRank> rankList = ranks.getRanks();
        // Ranks are sorted in their natural order; the packet sender comes from the packet index,
        // and nothing shows when the sender is unknown or a rank dialog is already showing.
        Collections.sort(rankList);

        int userIdx = room.getUserIdxFromPacketIndex(index);

        RoomUser user = room.getUserIndexMap().get(userIdx);
        if (user != null) {
            String nickname = user.getNickname();
            String photo = user.getPhoto();

            if (redPacketRankDialog != null && redPacketRankDialog.getDialog() != null && redPacketRankDialog.getDialog().isShowing()) {
                return;
            }

            redPacketRankDialog = new RedPacketRankDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("nickname", nickname);
            bundle.putString("photo", photo);
            bundle.putInt("red_packet_own_cash", ownCash);
            bundle.putInt("red_packet_index", index);
            // The room's gift id goes into the dialog and is then reset to 0, so it is used by one
            // rank dialog only.
            bundle.putInt("red_id", room.getGift());
            room.setGift(0);

            for (RedPacketRank rank : rankList) {
                RoomUser roomUser = room.getUserIndexMap().get(rank.getUserIdx());
                if (roomUser != null) {
                    rank.setPhoto(roomUser.getPhoto());
                } else {
                    rank.setPhoto("");
                }
            }
            // Copied into an ArrayList so the list can go into the bundle as Serializable.
            ArrayList<RedPacketRank> tempRankList = new ArrayList<>();
            tempRankList.addAll(rankList);
            bundle.putSerializable("red_packet_rank_list", tempRankList);
            redPacketRankDialog.setArguments(bundle);
            redPacketRankDialog.show(getSupportFragmentManager(), "RedPacketRankDialogFragment");
        }
    }


    public boolean hasLiveStream() {
        return liveFragment != null && liveFragment.playUrl(liveUrl);
    }

    /**
     * Closes the live dialog; with a live fragment it also stops the stream, makes a new key,
     * turns the anchor into the current user after an accepted invite, and shows the main dialog.
     */
    private void refreshAnchorUser() {
        if (liveDialog != null) {
            liveDialog.dismissAllowingStateLoss();
            liveDialog = null;
        }
        if (liveFragment != null) {
            liveFragment.stopStream();
            refreshLiveUrl();
            if (liveStarted) {
                User user = UserSession.getInstance().getUser();
                room.setWatchAnchorId(user.getIdx());
                Anchor anchor = room.getAnchor();
                anchor.setAnchorName(user.getNickname());
                anchor.setBigPic(user.getPhoto());
                anchor.setSmallPic(user.getPhoto());
                anchor.setUserIdx(user.getIdx());
            }
            showMainDialog();
        }
    }

    @Override
    public void onStateChanged(boolean living, boolean gpsOn, boolean muted, boolean frontCamera) {
        // The muted flag becomes the lock state and the camera flag micOn, which later gives
        // invite type 1 when false; GPS off sets the stored location to 0,0.
        roomLocked = muted;
        lockNotified = roomLocked;
        micOn = frontCamera;
        if (!gpsOn && lastLocation != null) {
            lastLocation.setLatitude(0.0);
            lastLocation.setLongitude(0.0);
        }
        refreshAnchorUser();
    }

    /**
     * Stores lock settings from the live panel or applyLockRoom: type 0 keeps a coupon id, any
     * other type a gift id and amount. With lockCount 1 the info gets count 1 and lockCount
     * becomes 2; state becomes passwordSet.
     */
    @Override
    public void onLayoutChanged(int pwd, int type, int couponId, int giftAmount, boolean state) {
        lockPassword = pwd;
        lockType = type;

        if (type == 0) {
            lockCouponId = couponId;
        } else {
            lockGiftId = couponId;
            lockGiftAmount = giftAmount;
            lockRoomInfo.setZeroOrGiftAmount(lockGiftAmount);
        }

        lockRoomInfo.setCouponOrGiftId(type == 0 ? lockCouponId : lockGiftId);
        lockRoomInfo.setLockType(lockType);
        lockRoomInfo.setPassWord(String.valueOf(lockPassword));
        if (lockCount > 0) {
            lockRoomInfo.setCount(lockCount++);
        }
        passwordSet = state;
    }

    @Override
    public void onPanelDismiss() {
        finish();
    }

    /**
     * SWITCH_CAMERA and SWITCH_AUDIO need liveFragment. SWITCH_BEAUTY reuses one skin beauty dialog
     * and hides the live dialog, and SWITCH_BEAUTY_DIS shows it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLive event) {
        switch (event.getAction()) {
            case EventLive.SWITCH_CAMERA:
                liveFragment.resumeStream();
                break;
            case EventLive.SWITCH_AUDIO:
                liveFragment.pauseStream();
                break;
            case EventLive.SWITCH_EFFECTS:
                // Effects are passed on with the action constant as the dialog event code and the
                // show flag as content.
                sendToMainDialog(event.getAction(), event.isShowEffects());
                break;
            case EventLive.SWITCH_BEAUTY:


                if (skinBeautyDialog == null) {
                    skinBeautyDialog = new SkinBeautyDialogFragment();
                }
                skinBeautyDialog.show(getSupportFragmentManager());

                if (liveDialog != null) {
                    liveDialog.hideDialog();
                }
                break;
            case EventLive.SWITCH_BEAUTY_DIS:
                if (liveDialog != null) {
                    liveDialog.showDialog();
                }
                break;
        }
    }

    /**
     * Set at the end of releaseRoom; releaseRoom and subscribeRoom return early once it is true.
     */
    private boolean destroyed;


    /**
     * Starts true, so message 20016 sends the lock config again only after onLayoutChanged stored
     * state false.
     */
    public boolean passwordSet = true;
    private boolean micOn = true;

    /**
     * On API 23 or higher and a matching manufacturer string, finds the vendor clipboard manager
     * class by reflection, gets it with getSystemService(Class) (added in API 23) and sets its
     * mContext field to null; reflection errors are only printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void clearSamsungClipboard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (Build.MANUFACTURER.equals("samsung")) {
            try {
                Class<?> clipboardClass = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
                Object SemClip = getSystemService(clipboardClass);
                Field context = SemClip.getClass().getDeclaredField("mContext");
                context.setAccessible(true);
                context.set(SemClip, null);
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes results to EasyPermission, which reports back through onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the live permission request (103) continues to location and the live fragment.
        if (requestCode == 103) {
            initLocation();
        }
    }

    @Override
    public void onPermissionsDenied(final int requestCode, List<String> perms) {
        // A denial shows the app settings dialog; its button finishes the activity for request 103
        // and shows a no-permission toast for any request.
        EasyPermission.showAppSettingsDialog(this, getString(R.string.live_permission_explanation),
                R.string.setting, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (requestCode == 103) {
                            finish();
                        }

                        ToastUtil.showToast(R.string.no_permission);
                    }
                }, perms);
    }

    /**
     * Sets permissionGranted before showLiveFragment so its guard passes; the location is read
     * right after locating starts, so it may be null.
     */
    private void initLocation() {
        permissionGranted = true;
        LocationTracker tracker = new LocationTracker(this);
        tracker.startLocating();
        lastLocation = tracker.getLocation();
        showLiveFragment();
    }

    @Override
    public void onTick(int timerId, int left, int total, boolean finished) {
        // When the countdown finishes, the finish notice is sent one second later; every tick also
        // posts the timer id, time left and total on the EventBus.
        if (finished) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseSocket.getInstance().sendTimeRedPkgForFinish();
                }
            }, 1000);
        }
        EventTimerTimeChange timerTimeChange = new EventTimerTimeChange(timerId, left, total);
        EventBus.getDefault().post(timerTimeChange);
    }

    /**
     * Reacts to connectivity changes while in the room: on reconnect it adjusts playback and lock
     * tracking, and on loss it warns the user and closes waiting dialogs.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkHelper.isConnected(context)) {
                if (firstNetworkChange) {
                    firstNetworkChange = false;
                    applyScreenShotPolicy();
                    return;
                }
                // A reconnect while watching, before any lock message, sets the LiveState count
                // back to the watched idx after 4 s so later lock messages match this room.
                if (!lockEventSeen && !room.isLive()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveState.getInstance().setCount(room.getWatchAnchorId());
                        }
                    }, 4000);
                }
                // With video and unmuted audio, one device model resumes play while all others
                // pause it.
                if (videoFragment != null && !LiveState.getInstance().getMuted()) {
                    if ("SM-G925F".equals(DeviceInfo.getModel())) {
                        videoFragment.resumePlay();
                    } else {
                        videoFragment.pausePlay();
                    }
                }
            } else {
                // On loss, that same model shows the video loading state, and waiting dialogs are
                // closed in the top layer and in the nested video play dialog.
                ToastUtil.showToast(getResources().getString(R.string.network_error));
                if ("SM-G925F".equals(DeviceInfo.getModel())) {
                    if (videoFragment != null) {
                        videoFragment.showLoading();
                    }
                }
                if (mainDialog != null && mainDialog.isAdded()) {
                    TopLayerFragment topLayerFragment = mainDialog.getTopLayerFragment();
                    if (topLayerFragment != null && topLayerFragment.isAdded()) {
                        FragmentManager fm = topLayerFragment.getChildFragmentManager();
                        Fragment waitDialog = fm.findFragmentByTag("WaitDialog");
                        if (waitDialog instanceof WaitDialog) {
                            ((WaitDialog) waitDialog).dismissAllowingStateLoss();
                        }

                        Fragment videoPlayFragment = fm.findFragmentByTag("VideoPlayDialogFragment");
                        if (videoPlayFragment == null) return;

                        FragmentManager videoPlayFM = videoPlayFragment.getChildFragmentManager();
                        Fragment videoPlayWaitFragment = videoPlayFM.findFragmentByTag("WaitDialog");
                        if (videoPlayWaitFragment instanceof WaitDialog) {
                            ((WaitDialog) videoPlayWaitFragment).dismissAllowingStateLoss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only switches the lock background; lock flags are not changed.
     */
    public void setLockVisible(boolean locked) {
        lockBackground.setVisibility(locked ? View.VISIBLE : View.GONE);//锁房背景图片显示或者隐藏
    }

    /**
     * Posts the unlock icon state for whichever views subscribe to it.
     */
    public void setUnlockIconStatus(boolean show) {
        EventUnlockIconStatus event = new EventUnlockIconStatus(show);
        EventBus.getDefault().post(event);
    }

    /**
     * Resets only the lock views and sends dialog codes 38 and 36; roomLocked and lockPending are
     * left as they are.
     */
    public void resetLockState() {
        setLockVisible(false);
        setUnlockIconStatus(false);
        if (mainDialog != null) {
            mainDialog.handleEvent(38, null);
            mainDialog.handleEvent(36, null);
        }
    }

    /**
     * Dialog code 37; needs mainDialog to exist.
     */
    private void showLockLoading() {
        mainDialog.handleEvent(37, null);
    }

    public void showLockWaySelector() {
        SelectLockRoomWayFragment fragment = new SelectLockRoomWayFragment();
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
        fragment.setListener(this::onLockTypeChosen);
    }

    /**
     * -1 posts message 20514, which the room switch does not handle, so it reaches the main dialog
     * through the default branch; any other value opens the lock info form for that type.
     */
    private void onLockTypeChosen(int lockType) {
        if (lockType == -1) {
            EventBus.getDefault().post(new EventRoomMessage(20514, null));
        } else {
            showLockInfoFragment(lockType);
        }
    }

    /**
     * Passes the activity's current lock info so the form starts with the last settings, marked
     * with lockRoomSource true.
     */
    private void showLockInfoFragment(int lockType) {
        LockInfoFragment fragment = new LockInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("lockRoomType", lockType);
        bundle.putBoolean("lockRoomSource", true);
        bundle.putSerializable("lockRoomInfo", lockRoomInfo);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
        fragment.setOnLockInfoDismissListener(this::onLockInfoConfirmed);
    }

    /**
     * Only LOCK_INFO_SHOW counts, and null info posts 20514. Type 2 does not read the password field
     * and uses the fixed value. Only a live host applies a lock: the first time directly, later
     * after a confirmation.
     */
    private void onLockInfoConfirmed(int lockState, int action, LockRoomInfo lockRoomInfo) {
        if (lockState == LockInfoFragment.LOCK_INFO_SHOW) {
            if (lockRoomInfo != null) {
                int lockPassword;
                if (lockRoomInfo.getLockType() == 2) {
                    lockPassword = 9158;
                } else {
                    lockPassword = Integer.parseInt(lockRoomInfo.getPassWord());
                }

                if (room.isLive()) {
                    if (this.lockRoomInfo.getCount() == 0) {
                        applyLockRoom(lockRoomInfo, lockPassword, true);
                        this.lockCount = 1;
                        this.lockRoomInfo.setCount(lockCount);
                    } else {
                        new AlertDialog.Builder(this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setMessage(getString(R.string.charge_again))
                                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelLockDialog(dialog, which))
                                .setPositiveButton(R.string.charge_confirm, (dialog, which) -> confirmLockCharge(lockRoomInfo, lockPassword, dialog, which))
                                .show();
                    }
                }

            } else {
                EventBus.getDefault().post(new EventRoomMessage(20514, null));
            }
        }
    }

    /**
     * Cancelling the repeat-charge prompt posts 20514 too, as every path out of the lock flow
     * does.
     */
    private static void cancelLockDialog(DialogInterface dialog, int which) {
        EventBus.getDefault().post(new EventRoomMessage(20514, null));
    }

    private void confirmLockCharge(LockRoomInfo lockRoomInfo, int lockPassword, DialogInterface dialog, int which) {
        applyLockRoom(lockRoomInfo, lockPassword, true);
    }

    /**
     * Sends the lock with last argument 1 (message 20016's resend uses 0), records it through
     * onLayoutChanged with state true so 20016 does not send it again, marks the room locked and
     * posts 20514.
     */
    private void applyLockRoom(LockRoomInfo lockRoomInfo, int lockPassword, boolean state) {
        if (lockRoomInfo.getLockType() == 0) {
            BaseSocket.getInstance().changeRoomPWD(lockPassword, lockRoomInfo.getLockType(), lockRoomInfo.getCouponOrGiftId(), 0, 1);
        } else {
            BaseSocket.getInstance().changeRoomPWD(lockPassword, lockRoomInfo.getLockType(), lockRoomInfo.getCouponOrGiftId(), lockRoomInfo.getZeroOrGiftAmount(), 1);
        }
        onLayoutChanged(lockPassword, lockRoomInfo.getLockType(), lockRoomInfo.getCouponOrGiftId(), lockRoomInfo.getZeroOrGiftAmount(), state);
        roomLocked = true;//这里加锁了
        lockNotified = true;
        EventBus.getDefault().post(new EventRoomMessage(20514, null));
    }

    /**
     * Null messages are ignored; others reach the main dialog as code 5, the chat line code used
     * throughout.
     */
    public void showChat(Chat msg) {
        if (msg != null)
            sendToMainDialog(5, msg);
    }

    /**
     * Gifts go to the main dialog with code 102; null is ignored.
     */
    public void showSvgaGift(SVGAGift gift) {
        if (gift != null) {
            sendToMainDialog(102, gift);
        }
    }


}
