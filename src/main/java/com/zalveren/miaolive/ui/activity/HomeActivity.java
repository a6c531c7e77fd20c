/*
 * Hosts the app's main screen: a bottom bar of four tabs plus a start-live button, each tab backed
 * by a fragment that is created lazily and then only hidden or shown in one container. onCreate
 * sets up the first fragment, records which user is signed in, and starts one-off jobs: follow
 * cache, gift refresh, device report, user info refresh and pending dialogs. EventBus subscribers
 * drive tab changes, red dots, task dots and dialogs. The selected tab lives in currentTab, which
 * onClick, switchTab, onResume and the event handlers all read, and which survives recreation
 * through the saved state bundle.
 */
package com.zalveren.miaolive.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.http.HttpCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.GiftManager;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.manager.ScreenUtils;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.FollowedUpPhone;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.LiveParameter;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.UserOther;
import com.zalveren.miaolive.model.VIPExpired;
import com.zalveren.miaolive.model.event.EventCloseBindFacebook;
import com.zalveren.miaolive.model.event.EventDestroyActivity;
import com.zalveren.miaolive.model.event.EventOpenBindFacebook;
import com.zalveren.miaolive.model.event.EventRoomMessage;
import com.zalveren.miaolive.model.event.EventTab;
import com.zalveren.miaolive.model.mytask.MyTask;
import com.zalveren.miaolive.model.mytask.Reward;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.third.analytics.Analytics;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.fragment.DiscoveryFragment;
import com.zalveren.miaolive.ui.fragment.FollowFragment;
import com.zalveren.miaolive.ui.fragment.HomeFragment;
import com.zalveren.miaolive.ui.fragment.MeFragment;
import com.zalveren.miaolive.ui.fragment.VIPExpiredDialogFragment;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.DeviceInfo;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.TimeFormatter;
import com.zalveren.miaolive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener, EasyPermission.PermissionCallback {

    /**
     * Tab icons; initContent binds them, and every method that touches them needs that to have
     * happened first.
     */
    private ImageView squareTab, followTab, findTab, meTab;
    private ImageView followRedDot, meRedDot;
    private ImageView liveTab;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private MeFragment meFragment;
    private FollowFragment followFragment;
    private DiscoveryFragment discoveryFragment;
    private VIPExpiredDialogFragment vipExpiredDialogFragment;
    /**
     * Holds one of "home", "focus", "rank" or "me"; these exact strings are compared everywhere,
     * so a new tab needs a new branch in switchTab, updateTabIcons and onClick.
     */
    private String currentTab = "home";
    /**
     * The user idx saved under "uidx" by the last run, read before this run overwrites it.
     */
    private String savedUidx;
    /**
     * The animations running now on the selected tab icon and on the live button;
     * startTabAnimation stops both before it starts new ones.
     */
    private AnimationDrawable currentTabAnimation;
    private AnimationDrawable liveAnimation;
    /**
     * Time of the last tap on the home or follow tab, used to tell a quick repeat tap from one
     * more than five seconds later.
     */
    private long squareClickTime;
    private long followClickTime;
    private boolean restarted = false;
    /**
     * Set once the bind dialog has been shown and cleared only by EventCloseBindFacebook; while
     * set, onStop shows the dialog again if it was closed.
     */
    private boolean bindFacebookPending = false;
    private AlertDialog bindFacebookDialog;
    /**
     * Lets onResume skip its refresh the first time the screen appears.
     */
    private boolean firstResume = true;

    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar styling is applied before super.onCreate, on API 23 and up only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarStyle(getWindow());
            DeviceUtils.setLightStatusBar(this);
        }
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy keeps the subscribers live for the whole
        // life of the activity, including while it is stopped.
        EventBus.getDefault().register(this);

        ScreenUtils.initFromContext(this);

        // Game center data is loaded only when it has not been loaded yet; checkGameVersion later
        // depends on it.
        if (AppConfigManager.getInstance().getGameCenter() == null) {
            AppConfigManager.getInstance().loadConfigs();
        }

        if (!EasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermission.with(this)
                    .setRequestCode(100)
                    .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setMessage(getString(R.string.permission_explanation))
                    .request();
        }

        // On a fresh start the home fragment is added here; after recreation the fragment manager
        // already holds the fragments, and onRestoreInstanceState finds them by tag.
        if (savedInstanceState == null) {
            addHomeFragment();
        } else {
            fragmentManager = getSupportFragmentManager();
        }
        User user = UserSession.getInstance().getUser();
        // With no user signed in, every later step is skipped, including the red dot setup and any
        // deep link in the intent.
        if (null == user) {
            return;
        }
        Analytics.with(this).put("date", TimeFormatter.formatNow()).put("userIdx", String.valueOf(user.getIdx())).onEvent("Home_In");

        // The choice dialog is offered only to users whose level LevelIcons marks as special.
        if (LevelIcons.hasSpecialLevel(user)) {
            showEnterRoomDialog(user);
        }

        savedUidx = SharedPrefs.getString(HomeActivity.this, "uidx", null);

        // The preview flag is rewritten only when the signed-in user differs from the last one
        // saved; for the same user it stays as it was. With no saved idx it can only be set to
        // true.
        if (savedUidx != null) {
            int Idx = Integer.parseInt(savedUidx);

            if (Idx != user.getIdx()) {
                if (isPreviewUser()) {
                    SharedPrefs.putBoolean(this, "PrefsFile_preview", true);
                } else {
                    SharedPrefs.putBoolean(this, "PrefsFile_preview", false);
                }
            }
        } else {
            if (isPreviewUser()) {
                SharedPrefs.putBoolean(this, "PrefsFile_preview", true);
            }
        }

        // Saving the current idx now makes the next launch compare against this user.
        SharedPrefs.putString(this, "uidx", String.valueOf(user.getIdx()));

        FollowCache.getInstance().loadFollows(user.getIdx());
        GiftManager.getInstance(this).refresh();
        checkGameVersion();
        showVipExpiredDialog();
        uploadDeviceInfo();
        refreshUserInfo(user.getIdx());

        // followRedDot must already be bound by initContent by this point, or this call throws.
        followRedDot.setVisibility(View.VISIBLE);
        updateGameRedDot();

        // The sticky event is read once and then removed, so the bind dialog shows on this launch
        // only and not each time the activity is created again.
        EventOpenBindFacebook eventOpenBindFacebook = EventBus.getDefault().getStickyEvent(EventOpenBindFacebook.class);
        if (eventOpenBindFacebook != null) {
            showBindFacebookDialog(user, eventOpenBindFacebook.getLoginType());
            EventBus.getDefault().removeStickyEvent(EventOpenBindFacebook.class);
        }

        // An Anchor in the intent opens that room directly; only when there is none is the URL
        // extra checked, so at most one of the two opens.
        Anchor anchor = getIntent().getParcelableExtra(LoginManager.notifyFlagKey);
        if (anchor != null) {
            startActivity(RoomActivity.createIntent(this, anchor));
        } else {
            //添加跳转url
            String urlStr = getIntent().getStringExtra(LoginManager.urlFlagKey);
            if (!(TextUtils.isEmpty(urlStr))) {
                WebActivity.start(this,urlStr, AppHolder.getInstance().getString(R.string.app_name));
            }
        }
    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_home);
        getWindow().setBackgroundDrawable(null);
        squareTab = findViewById(R.id.HomeTab_tvSquare);
        followTab = findViewById(R.id.HomeTab_tvFollow);
        findTab = findViewById(R.id.HomeTab_tvFind);
        meTab = findViewById(R.id.HomeTab_tvMe);
        followRedDot = findViewById(R.id.HomeTab_ivFollowRedDot);
        meRedDot = findViewById(R.id.HomeTab_ivMeRedDot);
        liveTab = findViewById(R.id.Home_tab_live);

        squareTab.setOnClickListener(this);
        followTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        liveTab.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTab", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTab = savedInstanceState.getString("currentTab");
        homeFragment = (HomeFragment) findFragment(HomeFragment.class.getSimpleName());
        followFragment = (FollowFragment) findFragment(FollowFragment.class.getSimpleName());
        discoveryFragment = (DiscoveryFragment) findFragment(DiscoveryFragment.class.getSimpleName());
        meFragment = (MeFragment) findFragment(MeFragment.class.getSimpleName());
        switchTab(currentTab);
    }

    private void uploadDeviceInfo() {
        // The flag is set right after the request is sent, without waiting for the reply, so the
        // device info is sent at most once per install whether or not the upload succeeds.
        if (!SharedPrefs.getBoolean(HomeActivity.this, "isUploadDeviceInfo", false)) {
            // 上传用户设备信息
            int idx = UserSession.getInstance().getUser().getIdx();
            ApiClient.getInstance().reportFrameRate(String.valueOf(idx), DeviceInfo.getScreenResolution(this),
                    DeviceInfo.getTotalStorage(this), DeviceInfo.getAvailableStorage(this),
                    DeviceInfo.getTotalMemory(this), DeviceInfo.getFreeMemory(this), false,
                    new HttpCallback<String>() {
                        @Override
                        protected void onSuccess(int code, String json) {
                        }
                    });
            SharedPrefs.putBoolean(HomeActivity.this, "isUploadDeviceInfo", true);
        }
    }

    /**
     * 更新用户信息
     */
    public void refreshUserInfo(int userIdx) {
        // Only a reply with code 100 and a body updates the session; any other reply leaves the
        // cached user info as it was.
        ApiClient.getInstance().getUserInfo(userIdx, new HttpCallback<UserInfo>() {

            @Override
            protected void onSuccess(int code, UserInfo bean) {
                if (code == 100 && bean != null) {
                    UserSession.getInstance().setUserInfo(bean);
                    UserOther userOther = bean.getUserOther();
                    // getUserOther is used without a null check, so the reply must carry that
                    // object.
                    UserSession.getInstance().setStarLevel(userOther.getStarLevel()); //更新用户等级信息

                }
            }
        });
    }

    /**
     * True when both preview switches are set and the user reaches either threshold. For example,
     * with PREVIEW_VIP "5" and PREVIEW_GRADE "10", a user at level 6 and grade 2 passes on level
     * alone. If either switch is empty the result is false whatever the levels, and the switch
     * values must parse as integers.
     */
    private boolean isPreviewUser() {
        User user = UserSession.getInstance().getUser();
        if (user == null) return false;
        String vipSetting = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_VIP);
        String grandSetting = AppConfigManager.getInstance().getSwitchValue(SwitchId.PREVIEW_GRADE);

        if (!TextUtils.isEmpty(vipSetting) && !TextUtils.isEmpty(grandSetting) && (user.getLevel() >= Integer.valueOf(vipSetting) || user.getGradeLevel() >= Integer.valueOf(grandSetting))) {
            return true;
        }
        return false;

    }

    /**
     * Shows a two-choice dialog once per user, keyed by nickname plus "_" plus idx. A stored value
     * of 1 or 2 means a choice was already made; it is handed straight to AppHolder.setRetryCount
     * and no dialog appears.
     */
    private void showEnterRoomDialog(final User user) {
        int isStealth = SharedPrefs.getInt(HomeActivity.this, user.getNickname() + "_" + user.getIdx(), 0);
        if (isStealth ==1 || isStealth ==2){
            AppHolder.getInstance().setRetryCount(isStealth);
            return;
        }
        // The dialog cannot be cancelled, so the user must pick one button, and that stores the
        // choice for later launches.
        new AlertDialog.Builder(HomeActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.select_enter_room_tip))
                .setPositiveButton(getResources().getString(R.string.enter_room_stealth_yes), (dialog, which) -> {
                    AppHolder.getInstance().setRetryCount(2);
                    SharedPrefs.putInt(HomeActivity.this, user.getNickname() + "_" + user.getIdx(), 2);
                    dialog.dismiss();
                })
                .setNegativeButton(getResources().getString(R.string.enter_room_stealth_no), (dialog, which) -> {
                    AppHolder.getInstance().setRetryCount(1);
                    SharedPrefs.putInt(HomeActivity.this, user.getNickname() + "_" + user.getIdx(), 1);
                    dialog.dismiss();
                })
                .create()
                .show();
    }


    @SuppressLint("StringFormatInvalid")
    private void showBindFacebookDialog(final User user, int loginType) {
        if (user == null) {
            return;
        }

        String account;

        switch (loginType) {
            case 7:
                account = "Twitter";
                break;
            case 8:
                account = "Facebook";
                break;
            case 9:
                account = "Google";
                break;
            case 2:
                account = "Wechat";
                break;
            default:
                account = "";
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(getResources().getString(R.string.go_bind_facebook_id, account))
                .setPositiveButton(getResources().getString(R.string.transport_go), (dialogInterface, i) -> {
                    // The page address gets a token built by TextUtil.buildAdToken from the user's
                    // idx and password fields, and opens through Navigator.
                    String adUrl = "https://www.stream-site.example/activate_fb/index_banner.php" + TextUtil.buildAdToken(user.getIdx(), user.getPassword(), 0);
                    Navigator.openWebPage(HomeActivity.this, "web_ad", "", adUrl);
                })
                .setCancelable(false);

        // The later button is added only when AppHolder is configured; otherwise the dialog offers
        // no way to close it besides the go button.
        if (AppHolder.getInstance() != null && AppHolder.getInstance().isConfigured()) {
            builder.setNegativeButton(getResources().getString(R.string.bind_facebook_later), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
        }

        bindFacebookDialog = builder.create();
        bindFacebookDialog.show();
        // Marks the dialog as still owed, so onStop can show it again until EventCloseBindFacebook
        // clears the mark.
        bindFacebookPending = true;
    }

    private void addHomeFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        homeFragment = new HomeFragment();
        // The tag is the fragment's simple class name; onRestoreInstanceState uses the same tag to
        // find it again.
        transaction.add(R.id.home_content, homeFragment, HomeFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the tab already selected refreshes the hot list each time and also resets it
            // when more than five whole seconds have passed. The gap is cut to whole seconds
            // first: 5999 ms gives 5 and no reset, 6000 ms gives 6 and a reset.
            case R.id.HomeTab_tvSquare:
                if (currentTab.equals("home")) {
                    startTabAnimation(squareTab, R.drawable.home_square_anim_drawable, true);
                    if (homeFragment != null) {
                        homeFragment.refreshHotList();
                        long clickTime = System.currentTimeMillis();
                        long clickInterval = (clickTime - squareClickTime) / 1000;
                        if (clickInterval > 5) {
                            homeFragment.resetHotList();
                        }
                        squareClickTime = clickTime;
                    }
                } else {
                    currentTab = "home";
                    // Stamping the time on switch means a tap right after arriving on this tab
                    // refreshes without a reset.
                    squareClickTime = System.currentTimeMillis();
                    switchTab(currentTab);
                }
                break;

            case R.id.HomeTab_tvFollow:
                // Any tap on the follow tab clears its red dot, whether or not the tab changes.
                followRedDot.setVisibility(View.GONE);
                if (currentTab.equals("focus")) {
                    startTabAnimation(followTab, R.drawable.home_follow_anim_drawable, true);
                    // A repeat tap always scrolls to the top, and it also reloads when more than
                    // five seconds passed since the last tap, counted the same way as for the home
                    // tab.
                    if (followFragment != null) {
                        followFragment.scrollToTop();
                        long clickTime = System.currentTimeMillis();
                        long clickInterval = (clickTime - followClickTime) / 1000;
                        if (clickInterval > 5) {
                            followFragment.refresh();
                        }
                        followClickTime = clickTime;
                    }
                } else {
                    MobclickAgent.onEvent(HomeActivity.this, "Follow_In");
                    currentTab = "focus";
                    followClickTime = System.currentTimeMillis();
                    switchTab(currentTab);
                }
                break;

            case R.id.HomeTab_tvFind:
                // The find and me tabs only replay their icon animation on a repeat tap; they have
                // no refresh.
                if (currentTab.equals("rank")) {
                    startTabAnimation(findTab, R.drawable.home_discovery_anim_drawable, false);
                } else {
                    MobclickAgent.onEvent(HomeActivity.this, "Find_In");
                    currentTab = "rank";
                    switchTab(currentTab);
                }
                break;

            case R.id.HomeTab_tvMe:
                if (currentTab.equals("me")) {
                    startTabAnimation(meTab, R.drawable.home_me_anim_drawable, false);
                } else {
                    MobclickAgent.onEvent(HomeActivity.this, "My_In");
                    currentTab = "me";
                    switchTab(currentTab);
                }
                break;
            case R.id.Home_tab_live:
                MobclickAgent.onEvent(HomeActivity.this, "Star_Button");
                // Devices below API 18 get a toast and never reach the live room.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ToastUtil.showToast(R.string.version_too_low);
                    return;
                }
                // When the LIVE_DPI switch is on, the capture size comes from saved prefs, 360 by
                // 640 if none are stored.
                if (AppConfigManager.getInstance().isSwitchEnabled(SwitchId.LIVE_DPI)) {
                    int width = SharedPrefs.getInt(HomeActivity.this, "liveDpiWidth", 360);
                    int height = SharedPrefs.getInt(HomeActivity.this, "liveDpiHeight", 640);
                    LiveParameter.getInstance().setCaptureDpi(width, height);
                }

                // The room opens only for a signed-in user whose live URL is not the empty string;
                // a null URL still passes this test.
                if (UserSession.getInstance().getUser() != null && !"".equals(UserSession.getInstance().getUser().getLiveUrl())) {
                    startActivity(new Intent(HomeActivity.this, RoomActivity.class));
                }

                break;
        }
    }

    /**
     * Hides each of the other fragments that exist, then adds the target on first use or shows it,
     * so every fragment keeps its state across tab changes. commitAllowingStateLoss lets this run
     * after the state has been saved, as onRestoreInstanceState and event handlers may do. A value
     * outside the four known tabs only resets the icons and commits nothing.
     */
    private void switchTab(String currentTab) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        updateTabIcons(currentTab);
        if (currentTab.equals("home")) {
            if (meFragment != null) {
                fragmentTransaction.hide(meFragment);
            }
            if (followFragment != null) {
                fragmentTransaction.hide(followFragment);
            }
            if (discoveryFragment != null) {
                fragmentTransaction.hide(discoveryFragment);
            }

            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                fragmentTransaction.add(R.id.home_content, homeFragment, HomeFragment.class.getSimpleName());
            } else {
                fragmentTransaction.show(homeFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else if (currentTab.equals("focus")) {
            if (homeFragment != null) {
                fragmentTransaction.hide(homeFragment);
            }
            if (discoveryFragment != null) {
                fragmentTransaction.hide(discoveryFragment);
            }
            if (meFragment != null) {
                fragmentTransaction.hide(meFragment);
            }

            if (followFragment == null) {
                followFragment = new FollowFragment();
                Bundle data = new Bundle();
                // The follow fragment is the only one created with arguments; this flag is set
                // each time it is made here.
                data.putBoolean("isLargeMode", true);
                followFragment.setArguments(data);
                fragmentTransaction.add(R.id.home_content, followFragment, FollowFragment.class.getSimpleName());
            } else {
                fragmentTransaction.show(followFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else if (currentTab.equals("rank")) {
            if (homeFragment != null) {
                fragmentTransaction.hide(homeFragment);
            }
            if (followFragment != null) {
                fragmentTransaction.hide(followFragment);
            }
            if (meFragment != null) {
                fragmentTransaction.hide(meFragment);
            }

            if (discoveryFragment == null) {
                discoveryFragment = new DiscoveryFragment();
                fragmentTransaction.add(R.id.home_content, discoveryFragment, DiscoveryFragment.class.getSimpleName());
            } else {
                fragmentTransaction.show(discoveryFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else if (currentTab.equals("me")) {
            if (homeFragment != null) {
                fragmentTransaction.hide(homeFragment);
            }
            if (followFragment != null) {
                fragmentTransaction.hide(followFragment);
            }
            if (discoveryFragment != null) {
                fragmentTransaction.hide(discoveryFragment);
            }

            if (meFragment == null) {
                meFragment = new MeFragment();
                fragmentTransaction.add(R.id.home_content, meFragment, MeFragment.class.getSimpleName());
            } else {
                fragmentTransaction.show(meFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Tab ids 1, 99, 101, 102 and 103 all bring the user back to the home tab; any other id is
     * ignored, as is a request when home is already shown.
     */
    @Subscribe
    public void onEvent(EventTab eventTab) {
        int tabId = eventTab.getTabId();
        if (tabId == 1 || tabId == 99 || tabId == 101
                || tabId == 102 || tabId == 103) {
            if (currentTab.equals("home")) {
                return;
            }
            currentTab = "home";
            switchTab(currentTab);
        }
    }

    @Subscribe
    public void onEvent(EventCloseBindFacebook eventCloseBindFacebook) {
        // Dismisses the bind dialog and clears the pending mark, so onStop stops showing it again.
        if (bindFacebookDialog != null && bindFacebookDialog.isShowing()) {
            bindFacebookDialog.dismiss();
        }
        bindFacebookPending = false;
    }

    /**
     * Sends the user to the launcher instead of finishing, so the back key leaves this activity
     * and its fragments alive in the background.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDestroyActivity event) {
        finish();
    }

    /**
     * Both the OK button and any other dismissal call AppUtils.exitApp, so once this dialog is
     * shown the app exits however it is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomMessage msg) {
        //10021  被超管禁用
        if (msg.getMsgType() == 10021) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.block_user));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.exitApp();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppUtils.exitApp();
                }
            });
            builder.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyTask myTask) {
        updateMyTask(myTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Reward reward) {
        // Looks through every task list for the first task whose id matches the reward type, marks
        // it with status 2 and refreshes the dots; the search stops at that first match. With no
        // match the dots are still refreshed from the same task data.
        Map<String, List<MyTask.EveryDayTask>> taskMap = TaskManager.getInstance().getTaskData().getTaskMap();

        Iterator<Map.Entry<String, List<MyTask.EveryDayTask>>> iterator = taskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<MyTask.EveryDayTask>> entry = iterator.next();
            List<MyTask.EveryDayTask> taskList = entry.getValue();
            for (MyTask.EveryDayTask everyDayTask : taskList) {
                if (everyDayTask.id == reward.getType()) {
                    everyDayTask.task_status = 2;
                    updateMyTask(TaskManager.getInstance().getTaskData());
                    return;
                }
            }
        }
        updateMyTask(TaskManager.getInstance().getTaskData());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-reading the game flag here picks up any change made to it while the activity was
        // stopped.
        restarted = false;
        updateGameRedDot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the home and follow tabs react to the "isFromBlockLive" flag, and not on the first
        // resume. The flag is cleared once read, even if the matching fragment was not added and
        // nothing was refreshed.
        if (currentTab.equals("home") || currentTab.equals("focus")) { //当前tab
            if (!firstResume) {
                if (SharedPrefs.getBoolean(this, "isFromBlockLive", false)) {
                    if (currentTab.equals("home") && homeFragment != null && homeFragment.isAdded()) {
                        homeFragment.resetHotList();
                    } else if (currentTab.equals("focus") && followFragment != null && followFragment.isAdded()) {
                        followFragment.refresh();
                    }
                    SharedPrefs.putBoolean(this, "isFromBlockLive", false);
                }
            } else {
                firstResume = false; //进入首页，不刷新数据
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shows the bind dialog again if it was closed while binding is still owed and AppHolder
        // is not configured.
        if (AppHolder.getInstance() != null && !AppHolder.getInstance().isConfigured() && bindFacebookPending) {
            if (bindFacebookDialog != null && !bindFacebookDialog.isShowing()) {
                bindFacebookDialog.show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowedUpPhone followedUpPhone) {
        // New follow activity lights the red dot unless the follow tab is already open.
        if (!"focus".equals(currentTab)) {
            followRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the "show_game_event" pref onto the me tab's red dot; checkGameVersion sets that
     * pref.
     */
    public void updateGameRedDot() {
        boolean isShow = SharedPrefs.getBoolean(this, "show_game_event", false);
        meRedDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets all four icons to their normal image, then animates the selected one. Home and follow
     * pass left=true, which picks the left-hand live button animation; rank and me pick the
     * right-hand one.
     */
    public void updateTabIcons(String currentTab) {
        squareTab.setImageResource(R.drawable.home_tab_square_normal);
        followTab.setImageResource(R.drawable.home_tab_follow_normal);
        findTab.setImageResource(R.drawable.home_tab_find_normal);
        meTab.setImageResource(R.drawable.home_tab_me_normal);

        if (currentTab.equals("home")) {
            startTabAnimation(squareTab, R.drawable.home_square_anim_drawable, true);
        } else if (currentTab.equals("focus")) {
            startTabAnimation(followTab, R.drawable.home_follow_anim_drawable, true);
        } else if (currentTab.equals("rank")) {
            startTabAnimation(findTab, R.drawable.home_discovery_anim_drawable, false);
        } else if (currentTab.equals("me")) {
            startTabAnimation(meTab, R.drawable.home_me_anim_drawable, false);
        }
        updateGameRedDot();
    }

    /**
     * Stops whatever is running, and loads a fresh drawable only when the icon does not already
     * hold the current animation, so a repeat tap restarts the same instance. Both resources must
     * be animation lists, since the drawables are cast to AnimationDrawable.
     */
    public void startTabAnimation(ImageView imageView, int animDrawable, boolean left) {
        stopAnimations(currentTabAnimation, liveAnimation);

        if (imageView.getDrawable() != currentTabAnimation) {
            imageView.setImageResource(animDrawable);
            currentTabAnimation = (AnimationDrawable) imageView.getDrawable();
        }
        currentTabAnimation.start();

        if (left) {
            liveTab.setImageResource(R.drawable.start_live_anim_left);
        } else {
            liveTab.setImageResource(R.drawable.start_live_anim_right);
        }

        // The live button image is set again on every call, so liveAnimation is updated to the new
        // drawable before it starts.
        if (liveTab.getDrawable() != liveAnimation) {
            liveAnimation = (AnimationDrawable) liveTab.getDrawable();
        }
        liveAnimation.start();
    }

    private void stopAnimations(AnimationDrawable... animations) {
        for (AnimationDrawable animation : animations) {
            if (animation != null) {
                animation.stop();
            }
        }
    }

    /**
     * Shows the me tab's task dot when MyTask reports complete, but only if the me fragment
     * exists; then checks the game version.
     */
    private void updateMyTask(MyTask myTask) {
        boolean isShow = myTask.isComplete();
        if (meFragment != null) {
            meFragment.setTaskDotVisible(isShow);
        }
        checkGameVersion();
    }

    /**
     * Only the first game in the list counts. When its version is higher than the one stored and
     * its show value is 1, the red dot flag is set and the new version stored. For example, stored
     * 3 and game version 4 sets the flag and stores 4, and a later call with 4 changes nothing. An
     * empty or missing list leaves the dot as it was.
     */
    private void checkGameVersion() {
        int gameVersion = SharedPrefs.getInt(HomeActivity.this, "game_version", 0);
        List<Game> gameList = AppConfigManager.getInstance().getGameCenter();
        if (gameList != null && gameList.size() != 0) {
            int version = gameList.get(0).getGameVersion();
            if (version > gameVersion && gameList.get(0).getShow() == 1) {
                SharedPrefs.putBoolean(HomeActivity.this, "show_game_event", true);
                SharedPrefs.putInt(HomeActivity.this, "game_version", version);
            }
            updateGameRedDot();
        }
    }

    private void showVipExpiredDialog() {
        // Skips if a dialog from this activity is still showing; otherwise shows one and clears
        // the notice in AppHolder, so each notice appears once.
        VIPExpired vipExpired = AppHolder.getInstance().getVipExpired();
        if (vipExpired != null && vipExpired.isNotify()) {
            if (vipExpiredDialogFragment != null && vipExpiredDialogFragment.getDialog() != null
                    && vipExpiredDialogFragment.getDialog().isShowing()) {
                return;
            }

            vipExpiredDialogFragment = new VIPExpiredDialogFragment();
            Bundle args = new Bundle();
            args.putInt("vip_level", vipExpired.getLevel());
            args.putInt("vip_day", vipExpired.getDay());
            vipExpiredDialogFragment.setArguments(args);
            vipExpiredDialogFragment.show(getSupportFragmentManager(), "VIPExpiredDialogFragment");

            AppHolder.getInstance().setVipExpired(null);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to EasyPermission, which then calls back into this activity; both callbacks
        // are empty, so neither a grant nor a denial changes anything here.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Returns one of the four tab strings, or after recreation whatever string was saved in the
     * bundle.
     */
    public String getCurrentTab() {
        return currentTab;
    }

}
