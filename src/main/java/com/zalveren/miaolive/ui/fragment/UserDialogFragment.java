/*
 * Shows a profile card dialog for one user, picked by an idx and an optional room user passed in
 * the arguments. onViewCreated either fills the card straight from the room user's own fields
 * (room mode with a level-0 room user) or starts remote loads. The loads are online info, then
 * guard info chained into full user info, and every path ends in showUserInfo. Network callbacks
 * write shared fields (userIdx, userInfo, isSealed, fansCount, guard data) that click handlers
 * read later. Card actions and context-menu choices go to a host-set RoomUserListener, or open
 * other screens and nested dialogs.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.DoneCallback;
import com.zalveren.miaolive.callback.RoomUserListener;
import com.zalveren.miaolive.callback.TriggerCallback;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.manager.WeekStarManager;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.UserOther;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.ui.activity.ReportActivity;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.ui.view.GradeLevelView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

/**
 * Acts as its own click and long-click listener, so onClick and onLongClick dispatch on the id of
 * the tapped view.
 */
public class UserDialogFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

    private ImageView familyIcon;
    private ImageView starLevelIcon;
    private GradeLevelView gradeLevelView;
    private ImageView shortIcon;
    private SimpleDraweeView headImage, guardImage;
    private ImageView guardBg;
    private Button sealButton;
    private ImageView signedIcon;
    private LinearLayout familyLayout;
    private ImageView headLookIcon;


    private ImageView levelCrownIcon;
    private TextView nickText;
    private TextView signatureText;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView catFoodText;
    private TextView consumptionText;
    private TextView sendGiftText;
    private TextView privateChatText;
    private TextView moreText;
    private TextView atText;
    private ImageView sexIcon;
    private ImageView weekStarIcon;
    private TextView idxText;
    private TextView followText;
    private TextView locationText;
    private ImageView locationIcon;
    private LinearLayout followLayout;

    /**
     * Captured in onCreate; formatCount and updateSealText check it for null before using it.
     */
    private FragmentActivity activity;
    private Button policeButton;
    /**
     * Set only through setActionListener; every call site checks it for null first.
     */
    private RoomUserListener actionListener;

    /**
     * May be null, for example when this card is opened for a guard, whose arguments carry a null
     * room user.
     */
    private RoomUser roomUser;
    /**
     * Written by loadOnlineInfo and reset to null whenever the online request or decryption gives
     * nothing.
     */
    private Online onlineInfo;

    /**
     * Stays null until loadUserInfo succeeds; the family click and the seal trigger read it.
     */
    private UserInfo userInfo;
    /**
     * Starts from UserCache in initViews and is flipped by the seal dialog's trigger.
     */
    private boolean isSealed;
    private boolean isHeadLookShown;
    private String guardPic;
    /**
     * Zero means no guard was found; the guard-area click uses this to choose between two targets.
     */
    private int guardUserIdx;
    /**
     * Fan count from the last showUserInfo; followUser shows this plus one after a follow.
     */
    private int fansCount;
    private boolean isRoom;
    /**
     * Starts as the argument idx, but showUserInfo overwrites it with the idx it displays, so
     * later actions target the shown user.
     */
    private int userIdx;
    /**
     * Kept so showUserInfo can find views that initViews does not store.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arg = getArguments();
        // getArguments() is used without a null check, so callers must always supply these three
        // keys.
        userIdx = arg.getInt("dialog_idx");
        roomUser = (RoomUser) arg.getSerializable("dialog_user");
        isRoom = arg.getBoolean("dialog_is_room");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.view_user_information, container, false);
        Dialog dialog = getDialog();
        // Window features must be requested before content is set, which happens after this
        // returns the view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window can be null, so the rounded dialog background is only applied when it
            // exists.
            window.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_user_dialog));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Room mode with a known room user keeps the room actions; any other case falls to the
        // branch that disables them.
        if (isRoom && roomUser != null) {

            User user = UserSession.getInstance().getUser();

            // A non-zero level means a full profile is fetched; the more menu is hidden unless the
            // viewer's led is 100 or 50 and the card is someone else's.
            if (roomUser.getLevel() != 0) {
                loadOnlineInfo(userIdx);

                moreText.setVisibility(View.GONE);
                // On the viewer's own card, private chat and @ are disabled, and more stays
                // hidden.
                if (userIdx == user.getIdx()) {
                    privateChatText.setEnabled(false);
                    atText.setEnabled(false);
                } else {
                    if (user.getLed() == 100 || user.getLed() == 50) {
                        moreText.setVisibility(View.VISIBLE);
                    }
                }

            } else {

                // Example: a viewer with led 50 looking at a room user with led 100 gets no more
                // menu, while a viewer with led 100 always gets it.
                if (user.getLed() == 100 || (user.getLed() == 50 && (roomUser.getLed() != 50 && roomUser.getLed() != 100))) {
                    moreText.setVisibility(View.VISIBLE);
                } else {
                    moreText.setVisibility(View.GONE);
                }

                // Level-0 users are drawn only from room data, with fixed values: led and lev of
                // 1, zero star level, consumption and cat food, no guard picture, unsealed and
                // unsigned.
                showUserInfo(roomUser.getPhoto(),
                        roomUser.getIdx(),
                        roomUser.getSex(),
                        1,
                        roomUser.getNickname(),
                        roomUser.getSign(),
                        roomUser.getFansNum(),
                        roomUser.getFollowNum(),
                        0,
                        0,
                        0,
                        1,
                        null,
                        false,
                        0);
                // Returning here skips loadGuardInfo, so no guard or full user info is fetched for
                // level-0 room users.
                return;
            }

        } else {
            // Outside a room, the online info is still loaded, but gift, chat and @ are disabled
            // and more is hidden.
            loadOnlineInfo(userIdx);
            hideActions();
        }
        // Guard info must load first, because its callback fills guardPic before it calls
        // loadUserInfo.
        loadGuardInfo(userIdx);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a follow made elsewhere shows up when the dialog comes back,
        // and the listener is told through onOnlineCountChanged.
        if (FollowCache.getInstance().isFollowing(userIdx)) {
            followText.setText(R.string.followed);
            followLayout.findViewById(R.id.iv_heart).setVisibility(View.GONE);
            followLayout.setEnabled(false);
            if (actionListener != null) {
                actionListener.onOnlineCountChanged(userIdx);
            }
        }
        //是否显示头像美化对话
        isHeadLookShown = SharedPrefs.getBoolean(getActivity(), "IS_HEAD_LOOK", false);
        // The hint never shows on the viewer's own card or after it has been seen once.
        boolean isShow = UserSession.getInstance().getUser().getIdx() == userIdx || isHeadLookShown;

        headLookIcon.setVisibility(isShow ? View.GONE : View.VISIBLE);
        //展示过了之后就不展示新手指导了
        if (!isShow) {
            // The flag is stored only after visibility has been decided, so this showing still
            // happens.
            SharedPrefs.putBoolean(getActivity(), "IS_HEAD_LOOK", true);
        }
    }

    public void setActionListener(RoomUserListener actionListener) {
        this.actionListener = actionListener;
    }


    /**
     * Must run before any loader callback or showUserInfo, since they all use the fields bound
     * here.
     */
    private void initViews(View view) {

        weekStarIcon = view.findViewById(R.id.iv_week_star);
        policeButton = view.findViewById(R.id.bt_police);
        headImage = view.findViewById(R.id.iv_head);
        sexIcon = view.findViewById(R.id.user_sex);
        nickText = view.findViewById(R.id.user_nick);
        signatureText = view.findViewById(R.id.tv_signature);
        followNumText = view.findViewById(R.id.user_followNum);
        fansNumText = view.findViewById(R.id.user_fansNum);
        consumptionText = view.findViewById(R.id.user_consumption);
        catFoodText = view.findViewById(R.id.user_catFood);
        followLayout = view.findViewById(R.id.ll_follow);
        followText = view.findViewById(R.id.tv_follow);
        privateChatText = view.findViewById(R.id.tv_private_chat);
        moreText = view.findViewById(R.id.tv_more);
        atText = view.findViewById(R.id.tv_at);
        idxText = view.findViewById(R.id.idx);
        locationIcon = view.findViewById(R.id.icon_location);
        locationText = view.findViewById(R.id.user_location);
        sendGiftText = view.findViewById(R.id.tv_send_gift);
        starLevelIcon = view.findViewById(R.id.star_level);
        gradeLevelView = view.findViewById(R.id.user_grade_level);
        // Kept local because the guard area only needs a click listener; its images are held in
        // separate fields.
        RelativeLayout guardLayout = view.findViewById(R.id.guard_layout);
        guardImage = view.findViewById(R.id.iv_guard);
        guardBg = view.findViewById(R.id.bg_guard);
        shortIcon = view.findViewById(R.id.icon_short);
        sealButton = view.findViewById(R.id.bt_seal);
        signedIcon = view.findViewById(R.id.iv_signed);

        familyLayout = view.findViewById(R.id.ll_family);
        familyIcon = view.findViewById(R.id.iv_familyicon);
        headLookIcon = view.findViewById(R.id.iv_headlook);
        levelCrownIcon = view.findViewById(R.id.levelCrown);

        familyIcon.setColorFilter(Color.WHITE);
        familyLayout.setOnClickListener(this);
        // Uses the idx from the arguments, because showUserInfo has not yet replaced userIdx at
        // this point.
        isSealed = UserCache.getInstance().containsUser(userIdx);
        updateSealText(isSealed);
        headImage.setOnClickListener(this);
        // The week-star badge is clickable only when the host is a RoomActivity.
        if (activity instanceof RoomActivity) {
            weekStarIcon.setOnClickListener(this);
        }
        policeButton.setOnClickListener(this);
        privateChatText.setOnClickListener(this);
        sendGiftText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        atText.setOnClickListener(this);
        guardLayout.setOnClickListener(this);
        sealButton.setOnClickListener(this);
        idxText.setOnLongClickListener(this);
        followLayout.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_week_star:
                // Opens the week-star ranking page by its key, then closes the card.
                Navigator.openWebPage(activity, "web_week_star_rank", null, null);
                dismiss();
                break;
            case R.id.iv_head:
                // Opens the user centre without dismissing, so the card is still there on return.
                Navigator.openUserCenter(getActivity(), userIdx);
                break;
            case R.id.bt_police:
                activity.startActivity(new Intent(activity, ReportActivity.class));
                dismiss();
                break;
            case R.id.tv_send_gift:
                // Each card action logs an analytics event, then hands the room user to the
                // listener when both exist.
                MobclickAgent.onEvent(getContext(), "Live_CardGift");
                if (actionListener != null && roomUser != null) {
                    actionListener.onUserEnter(roomUser);
                }
                break;
            case R.id.tv_private_chat:
                MobclickAgent.onEvent(getContext(), "Live_CardPrivate");
                if (actionListener != null && roomUser != null) {
                    actionListener.onUserLeave(roomUser);
                }
                break;

            case R.id.tv_more:
                // The context menu is registered at tap time and opened at once;
                // onCreateContextMenu builds its items.
                registerForContextMenu(moreText);
                moreText.showContextMenu();
                break;
            case R.id.tv_at:
                MobclickAgent.onEvent(getContext(), "Live_CardAt");
                if (actionListener != null && roomUser != null) {
                    actionListener.onUserMuted(roomUser);
                }
                break;
            case R.id.ll_family:
                // Depends on userInfo from loadUserInfo; the family owner's idx and room id are
                // sent to the web screen.
                if (userInfo.getFamilyInfo() != null) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("useridx", userInfo.getFamilyInfo().getUserIdx());
                    intent.putExtra("roomid", userInfo.getFamilyInfo().getRoomId());
                    intent.putExtra("web_type", "family_info");
                    startActivity(intent);
                }
                break;

            case R.id.guard_layout:

                // With no guard and no target idx there is nothing to open.
                if (guardUserIdx == 0 && userIdx == 0) {
                    return;
                }
                //未领养
                if (guardUserIdx == 0) {

                    // Opens the iron-fans web page for the shown user with show_type 2, then
                    // closes this card.
                    Intent intent = new Intent(activity, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("anchor_idx", userIdx);
                    bundle.putInt("show_type", 2);
                    intent.putExtras(bundle);
                    intent.putExtra("web_type", "web_iron_fans");
                    activity.startActivity(intent);
                    dismiss();
                    //已领养
                } else {

                    // Opens a fresh card for the guard in non-room mode with a null room user, so
                    // that card takes the path that disables room actions.
                    UserDialogFragment fragment = new UserDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dialog_user", null);
                    bundle.putInt("dialog_idx", guardUserIdx);
                    bundle.putBoolean("dialog_is_room", false);
                    fragment.setArguments(bundle);
                    fragment.show(activity.getSupportFragmentManager(), "dialog_user_fragment");
                    dismiss();
                }

                break;
            case R.id.bt_seal:
                showSealDialog();
                break;
            case R.id.ll_follow:
                // Stops the follow action when the fragment is no longer attached to an activity.
                if (activity == null) {
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "Live_Follow");
                // Level-0 room users only get the followed look locally; no follow request is
                // sent.
                if (roomUser != null && roomUser.getLevel() == 0) {
                    followText.setText(R.string.followed);
                    followLayout.findViewById(R.id.iv_heart).setVisibility(View.GONE);
                    followLayout.setEnabled(false);
                    return;
                }
                // A toast blocks following oneself before any request is made.
                if (userIdx == UserSession.getInstance().getUser().getIdx()) {
                    ToastUtil.showToast(R.string.no_follow_oneself);
                    return;
                }
                followUser(userIdx);

                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.idx) {
            // Copies only the numeric idx as plain text, without the "IDX : " prefix shown on
            // screen.
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", String.valueOf(userIdx));
            cm.setPrimaryClip(clipData);
            ToastUtil.showToast(R.string.copy_idx_success);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void loadGuardInfo(final int idx) {

        ApiRequest request = new ApiRequest("https://api.example/UserInfo/MyWard");
        request.putParam("useridx", idx);

        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int rsp, String body) {
                // Only code 100 is parsed, and only the first guard in the list is used.
                if (rsp == 100) {
                    List<Guard> guards = JsonUtils.fromJsonList(body, Guard[].class);
                    if (guards.size() > 0) {
                        guardPic = guards.get(0).getSmallPic();
                        guardUserIdx = guards.get(0).getUserIdx();
                    }
                }
                // Called whether or not guards were found, so the profile always loads after a
                // successful guard request.
                loadUserInfo(idx);
            }
        });

    }

    private void loadUserInfo(final int idx) {

        ApiClient.getInstance().getUserInfo(idx, new HttpCallback<UserInfo>() {
            @Override
            protected void onSuccess(int rsp, UserInfo userInfo) {
                // Both code 100 and a non-null body are needed; on any other result the card keeps
                // its current contents.
                if (rsp == 100 && userInfo != null) {
                    UserDialogFragment.this.userInfo = userInfo;
                    UserBase userBase = userInfo.getUserBase();
                    UserOther userOther = userInfo.getUserOther();

                    // The family row shows only when the family owner idx is positive.
                    if (userInfo.getFamilyInfo().getUserIdx() > 0) {
                        familyLayout.setVisibility(View.VISIBLE);
                    } else {
                        familyLayout.setVisibility(View.GONE);
                    }

                    // The follow column is filled from the friend count and the name from the
                    // anchor name; the seal flag is the current isSealed field.
                    showUserInfo(userBase.getBigPic(),
                            userBase.getUserIdx(),
                            userBase.getGender(),
                            userBase.getLevel(),
                            userBase.getAnchorName(),
                            userBase.getSign(),
                            userOther.getFansNum(),
                            userOther.getFriendNum(),
                            userOther.getStarLevel(),
                            userOther.getConsume(),
                            userOther.getCatFood(),
                            userBase.getGradeLevel(),
                            guardPic,
                            isSealed,
                            userOther.getIsSign());
                }

            }
        });
    }

    private void followUser(final int userIdx) {
        User user = UserSession.getInstance().getUser();
        // Sends the viewer's idx, the target idx and 1 as the follow flag.
        ApiClient.getInstance().setFollowing(user.getIdx(), userIdx, 1, new ResponseCallback<Response>(
                new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                if (response.getCode() == 100) {
                    // The new fan count is the value from the last showUserInfo plus one;
                    // fansCount itself is not changed.
                    fansNumText.setText(String.valueOf(fansCount + 1));
                    // The cache is updated before updateFollowState, which reads the cache to
                    // switch the button to followed.
                    FollowCache.getInstance().addFollow(userIdx);
                    updateFollowState(userIdx);
                    // The follow is also sent over the socket, then the listener is notified.
                    BaseSocket.getInstance().attentionUser(userIdx, true);
                    if (actionListener != null) {
                        actionListener.onOnlineCountChanged(userIdx);
                    }
                }
            }
        });
    }

    /**
     * Central renderer shared by the room-data path and the loaded-profile path. Every argument is
     * drawn straight onto the card.
     */
    private void showUserInfo(final String photo,
                              int idx,
                              int sex,
                              int led,
                              String nickName,
                              String sign,
                              int fansNum,
                              int followNum,
                              int starLevel,
                              long consumption,
                              long catFood,
                              int lev,
                              String guardPicUrl,
                              boolean isSeal,
                              int isSign) {

        userIdx = idx;

        // Report and seal only show on other users' cards; nothing here hides them again.
        if (UserSession.getInstance().getUser().getIdx() != idx) {
            policeButton.setVisibility(View.VISIBLE);
            sealButton.setVisibility(View.VISIBLE);
        }

        // Only led 31 changes the description background and shows the divider.
        if (led == 31) {
            rootView.findViewById(R.id.ll_desc).setBackgroundResource(R.drawable.pink_bg);
            rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }

        followNumText.setText(String.valueOf(followNum));
        fansNumText.setText(String.valueOf(fansNum));
        consumptionText.setText(formatCount(consumption));
        catFoodText.setText(formatCount(catFood));
        fansCount = fansNum;

        gradeLevelView.setLevel(led, lev);

        updateSealText(isSeal);

        // Empty photo or guard URLs leave the current images as they are.
        if (ListUtils.isNotEmpty(photo)) {
            headImage.setImageURI(Uri.parse(photo));
        }

        if (ListUtils.isNotEmpty(guardPicUrl)) {
            guardBg.setImageResource(R.drawable.user_guard);
            guardImage.setImageURI(Uri.parse(guardPicUrl));

        }

        // Example: idx 8888 has four digits and shows the short icon; 12345 has five and does not.
        if (String.valueOf(idx).length() <= 4) {
            shortIcon.setVisibility(View.VISIBLE);
        }

        nickText.setText(nickName);
        // A sex value of 1 picks the boy icon; any other value picks the girl icon.
        sexIcon.setImageResource(sex == 1 ? R.drawable.boy : R.drawable.girl);

        // An empty signature is replaced by the default text, but only while an activity is
        // attached.
        if (TextUtils.isEmpty(sign) && activity != null) {
            sign = activity.getString(R.string.default_sign);
        }
        signatureText.setText(sign.trim());
        idxText.setText("IDX : " + idx);

        // A positive star level shows its icon from LevelIcons; zero or less hides the icon.
        if (starLevel > 0) {
            starLevelIcon.setVisibility(View.VISIBLE);
            starLevelIcon.setImageResource(LevelIcons.getStarLevelIcon(starLevel));
        } else {
            starLevelIcon.setVisibility(View.GONE);
        }


        if (isSign == 0) {
            signedIcon.setVisibility(View.GONE);
        } else {
            signedIcon.setVisibility(View.VISIBLE);
        }

        // Also makes the follow area visible, which the layout may start hidden.
        updateFollowState(idx);

        boolean isWeekStar = WeekStarManager.getInstance().isWeekStar(idx);
        weekStarIcon.setVisibility(isWeekStar ? View.VISIBLE : View.GONE);
        // Only led values 61 to 63 show a crown icon.
        if (led > 60 && led <= 63) {
            levelCrownIcon.setVisibility(View.VISIBLE);
            int crownIcon = LevelIcons.getCrownIcon(led);
            levelCrownIcon.setImageResource(crownIcon);
        } else {
            levelCrownIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever switches to the followed state; a user who is not followed keeps the current look.
     */
    private void updateFollowState(int idx) {
        if (FollowCache.getInstance().isFollowing(idx)) {
            followText.setText(R.string.followed);
            followLayout.setEnabled(false);
            followLayout.findViewById(R.id.iv_heart).setVisibility(View.GONE);
        }
        followLayout.setVisibility(View.VISIBLE);
    }

    private void hideActions() {
        sendGiftText.setEnabled(false);
        privateChatText.setEnabled(false);
        atText.setEnabled(false);
        moreText.setVisibility(View.GONE);
    }


    private void loadOnlineInfo(final int userIdx) {

        ApiClient.getInstance().getOnlineUserInfo(userIdx, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int rsp, String body) {
                if (rsp == 100) {
                    String dencryptBody = AesCipher.decryptBase64(body, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    // A null or empty decrypted body counts as no online info.
                    if (dencryptBody != null && !"".equals(dencryptBody)) {
                        // The parsed position fills the location line and makes both location
                        // views visible.
                        onlineInfo = JsonUtils.fromJsonOrNull(dencryptBody, Online.class);
                        locationIcon.setVisibility(View.VISIBLE);
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setText(onlineInfo.getPosition());
                    } else {
                        onlineInfo = null;
                    }

                } else {
                    onlineInfo = null;
                }
            }
        });
    }


    /**
     * Example: 999 gives "999"; 25,000 gives 25 plus the wan string; 12,345,678 becomes 1234 after
     * dividing by 10,000, then 12.34 plus the yi string. Integer division truncates each step, and
     * the result is empty when no activity is attached.
     */
    private String formatCount(long count) {
        if (activity == null) {
            return "";
        }
        String number;
        if (count < 1000) {
            number = String.valueOf(count);
        } else if (count >= 1000 && count < 1000000) {
            count = count / 1000;
            number = count + activity.getString(R.string.wan);
        } else {
            count = count / 10000;
            float m = count / 100.0f;
            number = m + activity.getString(R.string.yi);
        }
        return number;
    }

    /**
     * Picks the dispelling text for a sealed user and the seal text otherwise, but only while an
     * activity is attached.
     */
    private void updateSealText(boolean isSeal) {
        if (activity == null) {
            return;
        }
        if (isSeal) {
            sealButton.setText(R.string.dispelling);
        } else {
            sealButton.setText(R.string.seal);
        }
    }

    private void showSealDialog() {
        final SealDialogFragment sealDialogFragment = new SealDialogFragment();
        Bundle args = new Bundle();
        args.putInt("seal_idx", userIdx);
        // The seal dialog receives the current state, so it knows whether to seal or unseal.
        args.putBoolean("seal_is_seal", isSealed);
        sealDialogFragment.setArguments(args);
        sealDialogFragment.show(activity.getSupportFragmentManager(), "dialog_seal_fragment");
        sealDialogFragment.setTriggerCallback(new TriggerCallback() {
            @Override
            public void onTrigger() {

                // Unsealing removes the idx from the cache; sealing adds the loaded profile.
                // Sealing is skipped before userInfo has loaded, and isSealed is then left
                // unchanged.
                if (isSealed) {
                    UserCache.getInstance().removeUser(userIdx);
                } else {
                    if (userInfo == null) {
                        return;
                    }
                    UserCache.getInstance().addUser(userInfo);
                }

                // Flipped only after the cache changes, so the toast and button text match the
                // cache.
                isSealed = !isSealed;

                ToastUtil.showToast(isSealed ? R.string.seal_success : R.string.already_dispelling);
                updateSealText(isSealed);
            }
        });
        // Inside a RoomActivity, the seal dialog is dismissed when the room's exit callbacks run.
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).addExitCallback(new DoneCallback() {
                @Override
                public void onDone() {
                    sealDialogFragment.dismiss();
                }
            });
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.please_select_option);
        activity.getMenuInflater().inflate(R.menu.action_more, menu);
        User user = UserSession.getInstance().getUser();
        int myLevel = user.getLevel();
        // Invite is shown only for a viewer led of 100, and superkit only for a viewer level of
        // 130.
        if (user.getLed() == 100) {
            menu.findItem(R.id.invite).setVisible(true);
        }

        if (myLevel == 130) {
            menu.findItem(R.id.superkit).setVisible(true);
        }

        // Each item gets a listener that calls onContextItemSelected directly and returns true, so
        // the selection reaches this fragment and counts as handled.
        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                onContextItemSelected(menuItem);
                return true;
            }
        };
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.kick_out:

                if (actionListener != null && roomUser != null) {
                    // Each room action needs both a listener and a room user; block passes the
                    // idx, the others pass the room user.
                    actionListener.onUserKicked(roomUser);
                }
                break;
            case R.id.block:
                if (actionListener != null && roomUser != null) {
                    actionListener.onMicCountChanged(userIdx);
                }
                break;
            case R.id.invite:
                if (actionListener != null && roomUser != null) {
                    actionListener.onUserUnmuted(roomUser);
                }
                break;
            case R.id.superkit:
                // roomUser is non-null here, because the more menu is only visible on the room
                // path with a room user.
                SuperTubeKitDialogFragment superTubeKitDialogFragment = new SuperTubeKitDialogFragment();
                Bundle bundleData = new Bundle();
                bundleData.putString("liveFlv", roomUser.getLiveFlv());
                bundleData.putInt("dialog_idx", userIdx);
                superTubeKitDialogFragment.setArguments(bundleData);
                FragmentManager superTubekit = getChildFragmentManager();
                FragmentTransaction supertube = superTubekit.beginTransaction();
                supertube.add(superTubeKitDialogFragment, "superTubeKitFragment");
                // The nested dialog is added as a child fragment and committed even if the state
                // has already been saved.
                supertube.commitAllowingStateLoss();
                break;
        }

        // Always returns the superclass result after handling the item.
        return super.onContextItemSelected(item);
    }
}
