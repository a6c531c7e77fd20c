/*
 * Shows the signed-in user's profile page: header details read from UserSession, follow and fan
 * counts, up to three guard avatars, a list of feature rows switched on by app config, and a
 * message icon that animates while unread flags are set. onCreate registers with EventBus and as
 * the UserSession listener, and onDestroy undoes both. onCreateView binds the views and resets the
 * config-row flag. onViewCreated sets the star level and starts the guard request, while onResume
 * refreshes the header, builds the config rows once per view and picks the message icon. Network
 * replies, Fresco bitmaps and bus events later write into the same bound views and the games,
 * guards and messageAnim fields.
 */
package com.zalveren.miaolive.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.HttpCallback;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zalveren.miaolive.callback.EmptyCallback;
import com.zalveren.miaolive.callback.LifecycleCallback;
import com.zalveren.miaolive.login.LoginType;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.TaskManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Game;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.SwitchId;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.UserOther;
import com.zalveren.miaolive.model.event.EventChangeProfile;
import com.zalveren.miaolive.model.event.RedDot;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.ui.activity.EditProfileActivity;
import com.zalveren.miaolive.ui.activity.LiveRoomManagerActivity;
import com.zalveren.miaolive.ui.activity.MeFansActivity;
import com.zalveren.miaolive.ui.activity.MeFollowActivity;
import com.zalveren.miaolive.ui.activity.MessageActivity;
import com.zalveren.miaolive.ui.activity.MyContactActivity;
import com.zalveren.miaolive.ui.activity.MyTaskActivity;
import com.zalveren.miaolive.ui.activity.OpinionActivity;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.TopUpActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.zalveren.miaolive.ui.view.ItemButtonView;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ViewAnimators;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the UserSession listener, so the session's cash and grade-level callbacks update this
 * screen while the fragment is between onCreate and onDestroy.
 */
public class MeFragment extends Fragment implements View.OnClickListener, LifecycleCallback {

    @BindView(R.id.MeFragment_ivMessage)
    ImageView ivMessage;

    @BindView(R.id.MeFragment_tvSignedVJ)
    TextView tvSignedVJ;

    @BindView(R.id.MeFragment_ivStarLevel)
    ImageView ivStarLevel;

    @BindView(R.id.MeFragment_tvUserName)
    TextView tvUserName;

    @BindView(R.id.MeFragment_tvFollowNum)
    TextView tvFollowNum;

    @BindView(R.id.MeFragment_ivHeadBg)
    ImageView ivHeadBg;

    @BindView(R.id.MeFragment_tvFansNum)
    TextView tvFansNum;

    @BindView(R.id.MeFragment_tvSignature)
    TextView tvSignature;

    @BindView(R.id.MeFragment_tvIdxValue)
    TextView tvIdxValue;

    @BindView(R.id.MeFragment_tvCouponsValues)
    TextView tvCouponsValues;

    /**
     * Level badge; refreshUserInfo sets its image from the user's level.
     */
    @BindView(R.id.MeFragment_ivTitleValue)
    ImageView ivTitleValue;

    @BindView(R.id.llConfigLayout)
    LinearLayout llConfigLayout;

    /**
     * The three guard slots are filled in order by showGuards; a slot with no guard shows the
     * default guard drawable.
     */
    @BindView(R.id.MeFragment_ivGuard1)
    SimpleDraweeView ivGuard1;

    @BindView(R.id.MeFragment_ivGuard2)
    SimpleDraweeView ivGuard2;

    @BindView(R.id.MeFragment_ivGuard3)
    SimpleDraweeView ivGuard3;

    @BindView(R.id.MeFragment_glvGradleLevel)
    GradeLevelView glvGradleLevel;

    /**
     * Hidden in onViewCreated once TaskManager reports all tasks complete; setTaskDotVisible can
     * change it afterwards.
     */
    @BindView(R.id.MeFragment_ivTaskDot)
    ImageView ivTaskDot;


    /**
     * Host activity kept from onAttach to onDetach; copyIdx and loadHeadBg read it and are only
     * valid while attached.
     */
    private FragmentActivity activity;
    /**
     * True once the config rows have been added to the current view's llConfigLayout; reset in
     * onCreateView because a fresh layout starts with no rows.
     */
    private boolean dataLoaded;

    /**
     * The message icon's running frame animation, kept so that later calls and the pause and
     * destroy callbacks can stop it; null until the first playMessageAnim.
     */
    private AnimationDrawable messageAnim;
    /**
     * Last guard list parsed from the server, or null after a failed request; showGuards reads it.
     */
    private List<Guard> guards;
    /**
     * Game-center entries from AppConfigManager, read when the config rows are built; only the
     * first entry is ever used.
     */
    private List<Game> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        ButterKnife.bind(this, view);
        // A new view has an empty llConfigLayout, so the flag must be cleared here or
        // setupConfigLayout would skip adding rows to it.
        dataLoaded = false;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with the unregister and listener reset in onDestroy; they
        // must stay balanced or EventBus will reject a second register.
        EventBus.getDefault().register(this);
        UserSession.getInstance().setUserInfoListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the status bar height to the margin from the layout, so the icon sits below a
        // translucent status bar; the layout params are freshly inflated, so the height is added
        // once per view.
        ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams)
                ivMessage.getLayoutParams();
        param.topMargin += DeviceUtils.getStatusBarHeight(getContext());

        ivMessage.setLayoutParams(param);

        if (TaskManager.getInstance().isComplete()) {
            ivTaskDot.setVisibility(View.GONE);
        }

        // Uses the cached UserInfo when there is one; otherwise it fetches it by the user's idx,
        // and loadUserInfo applies the same star-level and signed-VJ logic when the reply arrives.
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        if (userInfo == null) {
            if (UserSession.getInstance().getUser() != null) {
                loadUserInfo(UserSession.getInstance().getUser().getIdx());
            }
        } else {
            UserOther userOther = userInfo.getUserOther();

            UserSession.getInstance().setStarLevel(userOther.getStarLevel());

            tvSignedVJ.setVisibility(userOther.getIsSign() == 0 ? View.GONE : View.VISIBLE);

            // Star level 0 means no star badge; any other level selects its icon through
            // LevelIcons.
            if (userOther.getStarLevel() == 0) {
                ivStarLevel.setVisibility(View.GONE);
            } else {
                ivStarLevel.setVisibility(View.VISIBLE);
                ivStarLevel.setImageResource(LevelIcons.getStarLevelIcon(userOther.getStarLevel()));
            }
        }

        loadGuards();
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 25 by 28
        // dp first; without them the icon would not appear.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_sign);
        drawable.setBounds(0, 0,
                DeviceUtils.dpToPx(getContext(), 25),
                DeviceUtils.dpToPx(getContext(), 28));
        tvSignedVJ.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (FragmentActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched with show and hide transactions get no onResume, so the header is
        // refreshed here each time the page becomes visible again.
        if (!hidden) refreshUserInfo();
    }

    /**
     * Counts of 100000 or more are shown in units of ten thousand, and smaller counts as plain
     * digits. For example 99999 prints "99999", while 123456 passes 12.3456 to formatOneDecimal.
     */
    private String formatCount(int count) {
        if (count >= 100000) {
            return TextUtil.formatOneDecimal(count / 10000f);
        }
        return String.valueOf(count);
    }

    /**
     * Fills the header from the current session user and does nothing when no one is signed in. It
     * is called from onResume and onHiddenChanged, so it must stay cheap and repeatable;
     * loadHeadBg skips a URL that is already shown.
     */
    private void refreshUserInfo() {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            return;
        }
        // The follow count comes from FollowCache rather than from the User object, so follows
        // changed elsewhere show up on the next refresh.
        int followCount = FollowCache.getInstance().getFollowCount();
        tvFollowNum.setText(formatCount(followCount));
        tvFansNum.setText(String.valueOf(user.getFansNum()));

        tvCouponsValues.setText(getString(R.string.user_cash_num, user.getCash()));

        loadHeadBg(user.getBigPic());

        tvIdxValue.setText(String.valueOf(user.getIdx()));

        tvUserName.setText(user.getNickname());

        // An empty signature is replaced by the default sign text.
        if ("".equals(user.getSign())) {
            tvSignature.setText(R.string.default_sign);
        } else {
            tvSignature.setText(user.getSign());
        }

        ivTitleValue.setImageResource(LevelIcons.getLevelIcon(user.getLevel()));

        glvGradleLevel.setLevelAndGrade(user.getLevel(), user.getGradeLevel());
    }

    /**
     * Fetches the profile for the given idx and, on result code 100 with a body, stores the star
     * level in the session. It then shows or hides the signed-VJ label and the star badge exactly
     * as onViewCreated does for cached data. Any other result leaves the views unchanged.
     */
    public void loadUserInfo(int userIdx) {
        ApiClient.getInstance().getUserInfo(userIdx, new HttpCallback<UserInfo>() {

            @Override
            protected void onSuccess(int resultCode, UserInfo userInfo) {
                if (resultCode == 100 && userInfo != null) {
                    UserOther userOther = userInfo.getUserOther();
                    UserSession.getInstance().setStarLevel(userOther.getStarLevel());
                    tvSignedVJ.setVisibility(userOther.getIsSign() == 0 ? View.GONE : View.VISIBLE);
                    if (userOther.getStarLevel() == 0) {
                        ivStarLevel.setVisibility(View.GONE);
                    } else {
                        ivStarLevel.setVisibility(View.VISIBLE);
                        ivStarLevel.setImageResource(LevelIcons.getStarLevelIcon(userOther.getStarLevel()));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Refreshes the header and builds the config rows before the superclass resume;
        // setupConfigLayout does real work only the first time for each view.
        refreshUserInfo();
        setupConfigLayout();

        super.onResume();
        // Any one of the three red-dot flags in SharedPrefs is enough to animate the message icon;
        // with all three false the static icon is shown and any running animation is stopped.
        if (SharedPrefs.getBoolean(getActivity(), "system_reddot", false) ||
                SharedPrefs.getBoolean(getActivity(), "follow_reddot", false) ||
                SharedPrefs.getBoolean(getActivity(), "praise_reddot", false)) {
            playMessageAnim();
        } else {
            showStaticMessageIcon();
        }

        // Asks the socket layer to update the cash balance; a change then comes back through
        // onCashChanged.
        BaseSocket.getInstance().updateCash4Charge();
    }

    /**
     * A RedDot event only starts the animation; the static icon returns on the next onResume once
     * all three prefs flags are false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RedDot event) {
        playMessageAnim();
    }

    /**
     * Sets the animated drawable and takes it back from the ImageView, because the animation to
     * start is the drawable the view now holds. start() does nothing on an AnimationDrawable that
     * is already running, so it is stopped first and the animation restarts from its first frame.
     */
    private void playMessageAnim() {
        ivMessage.setImageResource(R.drawable.message_anim_drawable);
        messageAnim = (AnimationDrawable) ivMessage.getDrawable();
        if (messageAnim.isRunning()) {
            messageAnim.stop();
        }
        messageAnim.start();
    }

    /**
     * Stops the previous animation before swapping in the static icon; the reference is kept so a
     * later stop is harmless.
     */
    private void showStaticMessageIcon() {
        if (messageAnim != null) {
            messageAnim.stop();
        }
        ivMessage.setImageResource(R.drawable.me_message);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageAnim != null) {
            messageAnim.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Stops and drops the animation before the superclass teardown. The bus and session
        // listener are then released, mirroring onCreate.
        if (messageAnim != null) {
            messageAnim.stop();
            messageAnim = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UserSession.getInstance().setUserInfoListener(null);
    }

    /**
     * ButterKnife sends every listed view's click here. Each follow and fans pair, the label and
     * the number, opens the same screen.
     */
    @OnClick({R.id.MeFragment_ivMessage, R.id.MeFragment_tvFollowTip, R.id.MeFragment_tvFollowNum,
            R.id.MeFragment_tvFansTip, R.id.MeFragment_tvFansNum, R.id.MeFragment_rlTitle,
            R.id.MeFragment_rlCoupons, R.id.MeFragment_rlIdx, R.id.MeFragment_rlGuideLayout,
            R.id.MeFragment_tvEditData, R.id.MeFragment_rlGrade, R.id.MeFragment_rlAnchorsManage,
            R.id.MeFragment_rlContact, R.id.MeFragment_rlTask, R.id.MeFragment_rlContactUs,
            R.id.MeFragment_rlSetting})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MeFragment_ivMessage:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.MeFragment_tvFollowTip:
            case R.id.MeFragment_tvFollowNum:
                startActivity(new Intent(getActivity(), MeFollowActivity.class));
                break;
            case R.id.MeFragment_tvFansTip:
            case R.id.MeFragment_tvFansNum:
                startActivity(new Intent(getActivity(), MeFansActivity.class));
                break;
            case R.id.MeFragment_rlTitle:
                Navigator.openWebPage(getActivity(), "web_level", null, null);
                break;
            // Logs the analytics event before opening the top-up screen.
            case R.id.MeFragment_rlCoupons:
                MobclickAgent.onEvent(getActivity(), "My_Coupon");
                openTopUp();
                break;
            case R.id.MeFragment_rlIdx:
                copyIdx();
                break;
            case R.id.MeFragment_rlGuideLayout:
                MobclickAgent.onEvent(getActivity(), "My_FansContri");
                // Opens WebActivity directly with show_type 1 and the iron-fans web type, instead
                // of going through Navigator.openWebPage as the other web rows do.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("show_type", 1);
                intent.putExtra("web_type", "web_iron_fans");
                startActivity(intent);
                break;
            case R.id.MeFragment_tvEditData:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.MeFragment_rlGrade:
                Navigator.openWebPage(getActivity(), "web_grade", null, null);
                break;
            case R.id.MeFragment_rlAnchorsManage:
                startActivity(new Intent(getActivity(), LiveRoomManagerActivity.class));
                break;
            case R.id.MeFragment_rlContact:
                startActivity(new Intent(getActivity(), MyContactActivity.class));
                break;
            case R.id.MeFragment_rlTask:
                startActivity(new Intent(getActivity(), MyTaskActivity.class));
                break;
            case R.id.MeFragment_rlContactUs:
                startActivity(new Intent(getActivity(), OpinionActivity.class));
                break;
            case R.id.MeFragment_rlSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    private void openTopUp() {
        startActivity(new Intent(getActivity(), TopUpActivity.class));
    }


    /**
     * Builds the config rows only once per view, guarded by dataLoaded. Rows are
     * appended, so running the body twice would duplicate them, and switch changes after the first
     * build are not reflected.
     */
    private void setupConfigLayout() {
        if (!dataLoaded) {
            // Five switches are read in a fixed order and mapped to type codes 0 to 4, which
            // createConfigItem turns into rows.
            this.games = AppConfigManager.getInstance().getGameCenter();

            boolean isShow = AppConfigManager.getInstance().isSwitchEnabled(SwitchId.EARN);
            boolean isShowGame = false;

            // The game row depends on the first game-center entry: shown when its show flag is 1.
            // On the GooglePlay channel the next check overrides this and uses only the Google
            // flag. For example, show 0 with isGoogle 0 is shown on GooglePlay but not elsewhere,
            // and show 1 with isGoogle 1 is hidden on GooglePlay.
            if (games != null && games.size() > 0 && games.get(0).getShow() == 1) {
                isShowGame = true;
            }
            //检查gamecenter配置,google市场再根据google flag 进行判断是否显示, 只在google市场上检测flag
            if (games != null && games.size() > 0 && ChannelUtils.isChannel("GooglePlay")) {
                if (games.get(0).getIsGoogle() != 1) {
                    isShowGame = true;
                } else {
                    isShowGame = false;
                }
            }
            boolean isShowFinancial = AppConfigManager.getInstance().isSwitchEnabled(SwitchId.FINANCIAL);
            boolean isShowContribution = AppConfigManager.getInstance().isSwitchEnabled(SwitchId.CONTRIBUTION);
            boolean isShowLucky = AppConfigManager.getInstance().isSwitchEnabled(SwitchId.LUCKY_CLICK);

            // The whole config block is hidden when no switch is on, so an empty container does
            // not take up space.
            if (isShow || isShowGame || isShowFinancial || isShowContribution || isShowLucky) {
                llConfigLayout.setVisibility(View.VISIBLE);
            } else {
                llConfigLayout.setVisibility(View.GONE);
            }

            List<Integer> itemTypes = new ArrayList<>();
            itemTypes.clear();
            if (isShow) {
                itemTypes.add(0);
            }
            if (isShowGame) {
                itemTypes.add(1);
            }
            if (isShowFinancial) {
                itemTypes.add(2);
            }
            if (isShowContribution) {
                itemTypes.add(3);
            }
            if (isShowLucky) {
                itemTypes.add(4);
            }

            // A divider is placed before every row except the first. Three enabled types therefore
            // add five children: row, divider, row, divider, row.
            for (int i = 0; i < itemTypes.size(); i++) {
                if (i > 0) {
                    llConfigLayout.addView(createDivider());
                }
                llConfigLayout.addView(createConfigItem(itemTypes.get(i)));
            }
            // Set only after the rows are added; switches that change later are not picked up
            // until a new view resets the flag.
            dataLoaded = true;
        }
    }

    /**
     * Passing true sets the dot to GONE and passing false sets it to VISIBLE.
     */
    public void setTaskDotVisible(boolean isVisible) {
        ivTaskDot.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one row for a type code from setupConfigLayout: 0 earn, 1 game center, 3
     * contribution, 4 lucky click. Each row opens its target through an EmptyCallback listener.
     */
    private ItemButtonView createConfigItem(final int type) {
        final ItemButtonView item = new ItemButtonView(getActivity());
        if (type == 0) {
            item.setItemIcon(R.drawable.me_income);
            item.setItemName(R.string.earn);
            item.setListener(new EmptyCallback() {
                @Override
                public void onEmpty() {
                    Navigator.openWebPage(getActivity(), "web_earn", null, null);
                }
            });
        } else if (type == 1) {
            item.setItemIcon(R.drawable.me_game);
            // Type 1 is only requested when games has at least one entry, so get(0) is reached
            // only then. The stored name "gamecenter" is swapped for the localized title, and any
            // other name is shown as given.
            if (games.get(0).getGameName().equals("gamecenter")) {
                item.setItemName(R.string.me_game_center);
            } else {
                item.setItemName(games.get(0).getGameName());
            }
            item.setListener(new EmptyCallback() {
                @Override
                public void onEmpty() {
                    // The event badge is cleared from the row and its prefs flag saved as false
                    // before the game opens, so rebuilt rows no longer show it.
                    item.clearEvent();
                    item.clearEventIcon();
                    SharedPrefs.putBoolean(getActivity(), "show_game_event", false);
                    MobclickAgent.onEvent(getActivity(), "My_Game");
                    openGameAd();
                }
            });
            // The event badge needs both the show_game_event preference and the first game's show
            // flag equal to 1.
            if (SharedPrefs.getBoolean(getActivity(), "show_game_event", false) && games.get(0).getShow() == 1) {
                item.setItemEventName(games.get(0).getEventName());
                item.setItemEventIcon(games.get(0).getEventPic());
            }
        } else if (type == 3) {
            item.setItemIcon(R.drawable.icon_me_contribution);
            item.setItemName(R.string.get_contribution);
            item.setListener(new EmptyCallback() {
                @Override
                public void onEmpty() {
                    Navigator.openWebPage(getActivity(), "web_contribution", null, null);
                }
            });
        } else if (type == 4) {
            item.setItemIcon(R.drawable.lucky_click);
            item.setItemName(R.string.lucky_click);
            item.setListener(new EmptyCallback() {
                @Override
                public void onEmpty() {
                    Navigator.openLogin(getActivity());
                }
            });
        }

        return item;
    }

    /**
     * Creates a full-width 0.5 dp line in the black_10 colour to place between config rows.
     */
    private View createDivider() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getActivity(), 0.5f));
        view.setBackgroundColor(getResources().getColor(R.color.black_10));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Opens the first game's URL in the web screen with the user's idx, a short login-type code,
     * the device type and a version appended as query parameters. For example, idx 12345 signed in
     * through Facebook gives url?curuseridx=12345&logintype=fb&devtype=android&version=1.2.3. It
     * reads the session user and the first game, so it relies on a signed-in user and a non-empty
     * games list.
     */
    private void openGameAd() {
        String userIdx = String.valueOf(UserSession.getInstance().getUser().getIdx());
        int loginType = UserSession.getInstance().getUser().getLoginType();
        String login = null;
        switch (loginType) {
            case 0:
                login = "local";
                break;
            case LoginType.FACEBOOK:
                login = "fb";
                break;
            case LoginType.TWITTER:
                login = "tw";
                break;
            case LoginType.GOOGLE_PLUS:
                login = "gg";
                break;
            case LoginType.ONE:
                login = "show";
                break;
        }
        String url = games.get(0).getUrl() + "?curuseridx=" + userIdx + "&logintype=" + login + "&devtype=android&version=1.2.3";
        Navigator.openWebPage(getContext(), "web_ad", games.get(0).getGameName(), url);
    }

    /**
     * Fetches the user's guard list and hands it to showGuards. With no signed-in user no request
     * is made and the slots keep their layout state.
     */
    private void loadGuards() {
        User user = UserSession.getInstance().getUser();
        if (user == null) return;
        ApiClient.getInstance().getMyWard(String.valueOf(user.getIdx()), new HttpCallback<String>() {
            @Override
            protected void onSuccess(int resultCode, String result) {
                if (resultCode == 100) {
                    // A non-100 result sets guards to null, so showGuards falls back to the
                    // default image in all three slots.
                    guards = JsonUtils.fromJsonList(result, Guard[].class);
                } else {
                    guards = null;
                }
                showGuards();
            }
        });
    }

    /**
     * With one to three guards, that many slots get guard pictures in list order and the rest get
     * the default. A null or empty list gives the default in all three. All slots are then made
     * visible and each starts a slide-in animation, the third slot with index 0 and the first with
     * index 2.
     */
    private void showGuards() {
        if (guards != null && guards.size() > 0) {
            if (guards.size() == 1) {
                loadGuardImage(ivGuard1, guards.get(0).getSmallPic());
                loadGuardImage(ivGuard2, "");
                loadGuardImage(ivGuard3, "");
            } else if (guards.size() == 2) {
                loadGuardImage(ivGuard1, guards.get(0).getSmallPic());
                loadGuardImage(ivGuard2, guards.get(1).getSmallPic());
                loadGuardImage(ivGuard3, "");
            } else if (guards.size() == 3) {
                loadGuardImage(ivGuard1, guards.get(0).getSmallPic());
                loadGuardImage(ivGuard2, guards.get(1).getSmallPic());
                loadGuardImage(ivGuard3, guards.get(2).getSmallPic());
            }

        } else {
            loadGuardImage(ivGuard1, "");
            loadGuardImage(ivGuard2, "");
            loadGuardImage(ivGuard3, "");
        }
        ivGuard3.setVisibility(View.VISIBLE);
        ivGuard2.setVisibility(View.VISIBLE);
        ivGuard1.setVisibility(View.VISIBLE);
        ivGuard3.startAnimation(ViewAnimators.slideIn(0));
        ivGuard2.startAnimation(ViewAnimators.slideIn(1));
        ivGuard1.startAnimation(ViewAnimators.slideIn(2));
    }

    private void loadGuardImage(SimpleDraweeView ivIcon, String str) {
        if ("".equals(str) || str == null) {
            ivIcon.setImageURI(Uri.parse("res:///" + R.drawable.icon_default_guard));
        } else {
            ivIcon.setImageURI(Uri.parse(str));
        }
    }

    /**
     * Copies the user's idx to the clipboard as plain text and confirms with a toast; it uses the
     * attached activity and the session user.
     */
    private void copyIdx() {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", String.valueOf(UserSession.getInstance().getUser().getIdx()));
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getContext(), R.string.copy_idx_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the header background through Fresco and does nothing for a null or empty URL. The
     * view's content description holds the URL last shown, so a repeat of the same URL is skipped.
     */
    private void loadHeadBg(final String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        FrescoHelper.loadBitmap(activity, str, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // The result can arrive after the fragment has left its activity, so it is ignored
                // unless the fragment is still attached.
                if (MeFragment.this.getActivity() == null) {
                    return;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                if (str.equals(ivHeadBg.getContentDescription())) {
                    return;
                }
                // The pipeline's bitmap may only be used during this callback, so a copy is made
                // here and that copy is set on the UI thread.
                final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivHeadBg.setImageBitmap(copy);
                        // Records the URL as shown, which the equality check above uses to skip
                        // later loads of the same image.
                        ivHeadBg.setContentDescription(str);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventChangeProfile event) {
        // A profile change with a new picture URL reloads the header background; events without a
        // URL are ignored.
        if (event.getProfileUrl() != null) {
            loadHeadBg(event.getProfileUrl());
        }
    }

    @Override
    public void onUserInfoChanged() {

    }

    @Override
    public void onCashChanged() {
        // Session callbacks can arrive while the fragment is detached, and getString needs an
        // attached fragment, so the update runs only when isAdded() is true.
        if (isAdded()) {
            tvCouponsValues.setText(getString(R.string.user_cash_num, UserSession.getInstance().getUser().getCash()));
        }
    }

    /**
     * Redraws only the level and grade widget from the session user; it does nothing when no one
     * is signed in.
     */
    @Override
    public void onGradeLevelChanged() {
        User user = UserSession.getInstance().getUser();
        if (user == null) {
            return;
        }
        glvGradleLevel.setLevelAndGrade(user.getLevel(), user.getGradeLevel());
    }
}
