/*
 * Starts a socket login and reacts to its results, which arrive as EventBus events.
 * loginWithOptions stores the credentials and flags, then asks BaseSocket to log in and start. A
 * later ExtendedSession event builds the User, stores it in UserSession, saves the login to
 * AppDatabase and can open the home screen. Login failures broadcast a logout check, return to the
 * login screen, or schedule a delayed check on the handler. The remaining handlers copy profile
 * fields into UserSession, and every navigation step uses the shared activity field.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.callback.IntCallback;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.db.AppDatabase;
import com.zalveren.miaolive.login.LoginActivity;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventAccountFreezed;
import com.zalveren.miaolive.model.event.EventChangeProfile;
import com.zalveren.miaolive.model.event.EventEditFans;
import com.zalveren.miaolive.model.event.EventEditFollow;
import com.zalveren.miaolive.model.event.EventEditNick;
import com.zalveren.miaolive.model.event.EventEditSex;
import com.zalveren.miaolive.model.event.EventEditSign;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.model.event.EventLoginBindPhone;
import com.zalveren.miaolive.model.event.EventLoginCash;
import com.zalveren.miaolive.model.event.EventLoginFail;
import com.zalveren.miaolive.model.event.EventLoginLed;
import com.zalveren.miaolive.model.event.EventLoginNotifyLive;
import com.zalveren.miaolive.model.event.EventLoginOnline;
import com.zalveren.miaolive.model.event.EventLoginRealNameAuth;
import com.zalveren.miaolive.model.event.EventRtmpInfo;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.SocketPackets.ExtendedSession;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.ui.activity.HomeActivity;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.LogUtil;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.StatsReporter;
import com.zalveren.miaolive.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Note:
 * 初始化tcp连接，发送用户登录协议
 */
public class LoginManager {

    public static String notifyFlagKey = "flag_notify";
    public static String urlFlagKey = "flag_url";

    private static LoginManager instance;

    /**
     * Set by the success handler and cleared by logout or by a failure with a code other than 2 or
     * 3. It stops a repeated success from being handled twice and makes logout do nothing before a
     * login.
     */
    private boolean loggedIn = false;
    /**
     * Used to start screens and write preferences. It is replaced on every getInstance call and
     * after each navigation, and reset sets it to null.
     */
    private Activity activity;

    private String loginAccount;
    private String password;
    private int loginType;
    private boolean newUser;
    /**
     * When true, the success handler opens HomeActivity; it is overwritten by every login call.
     */
    private boolean autoHome = true;

    /**
     * Called with the frozen account's idx when an EventAccountFreezed event arrives; reset clears
     * it.
     */
    private IntCallback freezeListener;

    private LoginManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Each call overwrites the stored activity, so the most recent caller's activity is the one
     * later navigation uses.
     */
    public static LoginManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * A plain login is never marked as a new user.
     */
    public void login(String account, String password, int loginType, boolean autoHome) {
        loginWithOptions(account, password, loginType, false, autoHome);
    }

    /**
     * The fields are stored before the socket starts because the success handler reads them later:
     * password, loginType and newUser go into the User, and loginAccount and loginType go to the
     * database.
     */
    public void loginWithOptions(String account, String password, int type, boolean newUser, boolean autoHome) {
        LogUtil.d("LoginManager", "start Login");
        Analytics.getInstance(activity).put("loginType", LoginType.getTypeName(type)).send("login_type");

        this.loginAccount = account;
        this.password = password;
        this.loginType = type;
        this.newUser = newUser;
        this.autoHome = autoHome;

        // Login type 0 sends the MD5 digest of the password; any other type sends the password
        // unchanged.
        BaseSocket.getInstance().login(loginAccount, loginType == 0 ? Md5Util.encrypt(this.password) : this.password, type);
        BaseSocket.getInstance().startServer();
    }

    /**
     * 登出逻辑
     */
    public void logout(boolean anew) {

        // Returning here when there is no session keeps the user lookups below from running
        // without a stored user.
        if (!loggedIn) return;

        FirebaseAuth.getInstance().signOut();

        TaskManager.getInstance().clear();
        ConnectionManager.getInstance().setValue(null);
        // Writes 0 under a key built from the nickname and idx, for example "nick_42". It must run
        // before setUser(null) clears the session.
        SharedPrefs.putInt(activity, UserSession.getInstance().getUser().getNickname()+"_"+UserSession.getInstance().getUser().getIdx(), 0);
        UserSession.getInstance().setUser(null);
        UserCache.getInstance().clearUsers();

        BaseSocket.getInstance().exitLogin();
        SharedPrefs.putBoolean(activity, "isLogin", false);
        AppHolder.getInstance().setRetryCount(0);

        loggedIn = false;

        // With anew set, the login screen is opened with the isRelogin extra.
        if (anew) {
            goToLogin(true);
        }
    }

    @Subscribe
    public void onEvent(ExtendedSession packet) {
        LogUtil.d("LoginManager", "login success  ");
        // A repeated success packet is ignored once loggedIn is true.
        if (this.loggedIn) return;
        this.loggedIn = true;
        AppHolder.getInstance().setAnchorReady(false);

        //加密
        String encodeString;
        // The password is AES-encrypted under a fixed byte key and Base64-encoded for the
        // database. If encryption throws, the plain password is stored instead.
        try {
            encodeString = Base64.encodeToString(AesCipher.getInstance().encryptText("PLACEHOLDER_SECRET_KEY_32_BYTES!".getBytes(), password), Base64.NO_WRAP);
        } catch (Exception e) {
            encodeString = password;
            e.printStackTrace();
        }

        // Task info is requested only for non-zero login types.
        if (loginType != 0) {
            BaseSocket.getInstance().getTaskInfo();
        }
        // The packet's text fields are byte arrays. new String(...).trim() decodes them with the
        // default charset and strips leading and trailing characters up to and including space,
        // such as zero padding.
        String uid = new String(packet.uid).trim();
        User user = new User();
        user.setUid(uid);
        // The User keeps the password as it was given, not its MD5 form.
        user.setPassword(password);
        user.setIdx(packet.idx);
        user.setFansNum(packet.fansNum);
        user.setFollowNum(packet.followNum);
        user.setLevel(packet.level);
        user.setNickname(new String(packet.nickname).trim());
        user.setLed(packet.led);
        user.setPhoto(new String(packet.photo).trim());
        user.setBigPic(new String(packet.bigPic).trim());
        user.setPhoneType(packet.phoneType);
        user.setSex(packet.sex);
        user.setSign(new String(packet.sign).trim());
        user.setLoginType(loginType);
        user.setNewUser(newUser);
        UserSession.getInstance().setUser(user);

        // If a push token was saved earlier, it is sent now with the user's idx and channel id.
        // Otherwise only a token fetch through FirebaseInstanceId is started, and nothing is sent
        // here.
        String token = SharedPrefs.getString(AppHolder.getInstance(), "google_push", "");
        Log.e("GLW", "onEvent" + token);
        if (!TextUtils.isEmpty(token)) {
            BaseSocket.getInstance().sendGooglePushToken(UserSession.getInstance().getUser().getIdx(), 1, ChannelUtils.getChannelId(), token.getBytes());
        } else {
            FirebaseInstanceId.getInstance().getToken();
        }

        StatsReporter.trackLogin(user.getIdx());
        UserCache.getInstance().loadUsers();

        SharedPrefs.putBoolean(activity, "isLogin", true);
        // The account is parsed as a long, so it must be all digits; otherwise
        // NumberFormatException leaves this handler after the session and the isLogin flag have
        // already been set.
        AppDatabase.getInstance(AppHolder.getInstance()).saveLogin(uid, encodeString, Long.parseLong(this.loginAccount), loginType, System.currentTimeMillis());
        // The unread private-message count is requested from the highest locally stored message
        // id, or from 0 when none is stored.
        int maxMsgId = SharedPrefs.getInt(activity, "localMaxMsgId", 0);
        BaseSocket.getInstance().getPMCount(maxMsgId);
        BaseSocket.getInstance().loginAppType(packet.idx, ChannelUtils.getChannelId());

        if(autoHome) {
            goHome();
        }
    }

    /**
     * Delivered on the main thread and forwarded only when a listener is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAccountFreezed event) {
        if (freezeListener != null) freezeListener.onIntValue(event.getIdx());
    }

    /**
     * Finishes the current screen, then points the activity field at AppHolder's current activity.
     */
    private void goHome() {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
        setActivity(AppHolder.getInstance().getCurrentActivity());
    }

    private void goToLogin(boolean anew) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (anew)
            intent.putExtra("isRelogin", true);
        activity.startActivity(intent);
        activity.finish();
        setActivity(AppHolder.getInstance().getCurrentActivity());
    }

    /**
     * Message what 1 is the delayed failure check posted for failure codes other than 2 and 3. It
     * acts only if no success arrived and an activity is known: it shows a toast, deletes the last
     * saved login and opens the login screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !loggedIn && activity != null) {
                ToastUtil.showToast("Login Fail");
                User user = AppDatabase.getInstance(activity).getLastLogin();
                if (user != null) {
                    AppDatabase.getInstance(activity).deleteLogin(user.getIdx());
                }
                goToLogin(true);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLoginFail event) {
        // Code 3 stores a fixed value under userTopNumber and, if an activity is visible,
        // broadcasts the logout-check action. The preference is written even when the broadcast is
        // skipped.
        if (event.getErrNum() == 3) {
            if (activity == null) {
                activity = AppHolder.getInstance().getCurrentActivity();
            }
            SharedPrefs.putString(AppHolder.getInstance(), "userTopNumber", "mg.com.mlive.mliveapp_1");
            if (!AppHolder.getInstance().isActivityVisible()) return;
            Intent intent = new Intent();
            intent.setAction("com.zalveren.mlive.logoutCheck");
            activity.sendBroadcast(intent);
        } else if (event.getErrNum() == 2) {
            if (activity == null) {
                activity = AppHolder.getInstance().getCurrentActivity();
            }
            ToastUtil.showToast("Account Banded!");
            goToLogin(true);
        } else {
            // For any other code, the check runs 10000 ms (10 s) later. If a success arrives in
            // that window, loggedIn is true again and the check does nothing.
            this.loggedIn = false;
            handler.sendEmptyMessageDelayed(1, 10000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLoginCash event) {
        UserSession.getInstance().setCash(event.getCash());
    }

    /**
     * Handlers without a threadMode run on the posting thread. UserSession ignores each of these
     * updates while no user is stored.
     */
    @Subscribe
    public void onEvent(EventLoginRealNameAuth event) {
        UserSession userSession = UserSession.getInstance();
        userSession.setRealNameAuth(event.isRealNameAuth());
        userSession.setIdCard(event.getIdCard());
        userSession.setForce(event.isForce());
        userSession.setResidueNum(event.getResidueNum());
    }

    @Subscribe
    public void onEvent(EventLoginBindPhone event) {
        UserSession.getInstance().setBindPhone(event.isBindPhone());
    }

    @Subscribe
    public void onEvent(EventLoginOnline event) {
        UserSession.getInstance().setOnline(event.getOnline());
    }

    @Subscribe
    public void onEvent(EventLoginNotifyLive event) {
        UserSession.getInstance().setNotifyLive(event.isNotifyLive());
    }

    @Subscribe
    public void onEvent(EventEditNick event) {
        // Only successful edits change the session.
        if (event.isSuccess()) {
            UserSession.getInstance().setNickname(event.getNick());
        }
    }

    @Subscribe
    public void onEvent(EventRtmpInfo event) {
        UserSession.getInstance().setLiveId(event.getLiveId());
        UserSession.getInstance().setLiveUrl(event.getLiveUrl());
    }

    @Subscribe
    public void onEvent(EventEditSign event) {
        if (event.isSuccess()) {
            UserSession.getInstance().setSign(event.getSign());
        }
    }

    @Subscribe
    public void onEvent(EventEditFans event) {
        UserSession.getInstance().setFansNum(event.getNum());
    }

    @Subscribe
    public void onEvent(EventEditFollow event) {
        UserSession.getInstance().setFollowNum(event.getNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventExInfo event) {
        UserSession.getInstance().setGradeLevel(event.getGradeLevel());
        UserSession.getInstance().setCurExp(event.getCurExp());
        UserSession.getInstance().setNextExp(event.getNextExp());
        // The event's getnUserIDx value is stored as the user's old idx.
        UserSession.getInstance().setOldIdx(event.getnUserIDx());
        UserSession.getInstance().setCheckHeadStatus(event.getnCheckHeadStatus());
    }

    @Subscribe
    public void onEvent(EventChangeProfile event) {
        UserSession.getInstance().setCheckHeadStatus(event.getStatus());
        // The same URL is used for both the photo and the big picture.
        UserSession.getInstance().setPhoto(event.getProfileUrl());
        UserSession.getInstance().setBigPic(event.getProfileUrl());
    }

    @Subscribe
    public void onEvent(EventLoginLed event) {
        UserSession.getInstance().setLed(event.getLed());
    }

    @Subscribe
    public void onEvent(EventEditSex event) {
        UserSession.getInstance().setSex(event.getGender());
    }

    /**
     * Removes a pending failure check so it cannot navigate later, and drops the activity and the
     * freeze listener. The next getInstance call must supply an activity before any navigation.
     */
    public void reset() {
        handler.removeMessages(1);
        activity = null;
        freezeListener = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
