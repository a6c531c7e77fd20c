/*
 * Shows the profile of the user whose index arrives in the "videoUserIdx" extra, and fills the
 * screen from three server requests: profile data, up to three guard avatars, and online status.
 * loadUserData reads the index and starts the profile and guard requests from both onCreate and
 * onNewIntent. onResume fetches the online status again each time the screen comes to the
 * foreground. The fields userInfo and online hold the latest responses, and onClick reads them to
 * open the live room or the family page, so those taps do nothing until the matching response has
 * arrived.
 */
package com.zalveren.miaolive.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.util.ClickThrottle;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.Guard;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.model.UserOther;
import com.zalveren.miaolive.net.ApiClient;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.view.GradeLevelView;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to currentUserIdx after each profile response with result 100.
     */
    private int lastUserIdx;
    /**
     * Index of the user being shown, read again from the current intent on every load; it keys
     * every request and the copy action.
     */
    private int currentUserIdx;

    /**
     * Stores the index under the same "videoUserIdx" key that loadUserData reads, so callers
     * should build the intent here to keep the key in step.
     */
    public static Intent createIntent(Context context, int userIdx) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("videoUserIdx", userIdx);
        return intent;
    }

    @BindView(R.id.userInfo_rlBackLayout)
    RelativeLayout rlTopBarLayout;
    @BindView(R.id.userInfo_tvReport)
    TextView tvReport;
    @BindView(R.id.userInfo_ivHeadBg)
    SimpleDraweeView ivHeadBg;
    @BindView(R.id.userInfo_tvNickName)
    TextView tvUserName;
    @BindView(R.id.userInfo_tvSignVJ)
    TextView tvSignVJ;
    @BindView(R.id.userInfo_tvSignature)
    TextView tvSignature;
    @BindView(R.id.userInfo_ivFollow)
    ImageView ivFollow;
    @BindView(R.id.userInfo_ivLiving)
    ImageView ivLiving;
    @BindView(R.id.userInfo_tvFollowNum)
    TextView tvFollowNum;
    @BindView(R.id.userInfo_tvFansNum)
    TextView tvFansNum;
    @BindView(R.id.userInfo_glvGradeLevel)
    GradeLevelView glvGradeLevel;
    @BindView(R.id.userInfo_ivStarLevel)
    ImageView ivStarLevel;
    @BindView(R.id.userInfo_ivLock)
    ImageView ivLock;
    @BindView(R.id.userInfo_lockCover)
    View lockCover;
    @BindView(R.id.userInfo_ivGuard1)
    SimpleDraweeView ivGuard1;
    @BindView(R.id.userInfo_ivGuard2)
    SimpleDraweeView ivGuard2;
    @BindView(R.id.userInfo_ivGuard3)
    SimpleDraweeView ivGuard3;
    @BindView(R.id.userCenter_familyLayout)
    RelativeLayout rlFamilyInfoLayout;
    @BindView(R.id.userCenter_nickname)
    TextView tvLayoutNickName;
    @BindView(R.id.userCenter_idx)
    TextView tvLayoutIdx;
    @BindView(R.id.userCenter_sex)
    TextView tvLayoutSex;
    @BindView(R.id.userCenter_location)
    TextView tvLayoutLocation;
    @BindView(R.id.userCenter_family)
    TextView tvLayoutFamily;
    @BindView(R.id.userCenter_consumeCoupon)
    TextView tvLayoutConsumeConpon;
    @BindView(R.id.userCenter_ownCoupon)
    TextView tvLayoutOwnCoupon;

    /**
     * Last decoded online-status response: null until the first success, and reset to null on a
     * non-100 result; the live-room tap needs it to be non-null.
     */
    private Online online;
    /**
     * Last profile with result 100, which bindUserInfo and the family and live-room taps use.
     */
    private UserInfo userInfo;
    /**
     * Written by both loadOnlineStatus and bindUserInfo, so whichever response arrives last
     * decides the value.
     */
    private boolean isLocked;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in loadUserData would still return the old intent and
        // reload the previous user.
        this.setIntent(intent);
        loadUserData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyStatusBarStyle(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_activity);
        // Binding has to come before loadUserData and the top-bar code, because both use the bound
        // view fields.
        ButterKnife.bind(this);

        loadUserData();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTopBarLayout.getLayoutParams();
        // Pushes the top bar down by the status bar height so its controls sit below the status
        // bar.
        params.setMargins(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
        rlTopBarLayout.setLayoutParams(params);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_sign);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds here the
        // icon would have no size; it is sized to 25 by 28 dp.
        drawable.setBounds(0, 0, DeviceUtils.dpToPx(this, 25.0F), DeviceUtils.dpToPx(this, 28.0F));
        tvSignVJ.setCompoundDrawables(drawable, null, null, null);

    }

    private void loadUserData() {
        // A missing extra gives 0, and the next check then returns before any request is made.
        currentUserIdx = getIntent().getIntExtra("videoUserIdx", 0);
        initContent();
        if (currentUserIdx == 0) {
            return;
        }
        loadUserInfo();
        loadGuards();
    }

    private void loadUserInfo() {
        ApiClient.getInstance().getUserInfo(currentUserIdx, new HttpCallback<UserInfo>() {
            @Override
            protected void onSuccess(int result, UserInfo userInfoObj) {
                if (result == 100 && userInfoObj != null) {
                    // Assigned before bindUserInfo because bindUserInfo reads isLocked from this
                    // field rather than from its parameters.
                    userInfo = userInfoObj;
                    UserBase userBase = userInfoObj.getUserBase();
                    UserOther userOther = userInfoObj.getUserOther();

                    glvGradeLevel.setLevel(userBase.getLevel(), userBase.getGradeLevel());
                    // Only a positive star level shows an icon; 0 or a negative value hides the
                    // view.
                    if (userOther.getStarLevel() > 0) {
                        ivStarLevel.setVisibility(View.VISIBLE);
                        ivStarLevel.setImageResource(LevelIcons.getStarLevelIcon(userOther.getStarLevel()));
                    } else {
                        ivStarLevel.setVisibility(View.GONE);
                    }
                    // An empty or null location falls back to the default string, with a leading
                    // space. loadOnlineStatus writes the same view, so the later of the two
                    // responses wins.
                    tvLayoutLocation.setText(" " + (TextUtils.isEmpty(userBase.getLocation()) ? getResources().getString(R.string.default_location) : userBase.getLocation()));
                    tvSignVJ.setVisibility(userOther.getIsSign() == 0 ? View.GONE : View.VISIBLE);
                    if (userInfoObj.getFamilyInfo() != null) {
                        // A family room id of 0 hides the family row, but the family name is still
                        // set.
                        if (userInfoObj.getFamilyInfo().getRoomId() == 0) {
                            rlFamilyInfoLayout.setVisibility(View.GONE);
                        }
                        String familyName = userInfoObj.getFamilyInfo().getFamilyName();
                        tvLayoutFamily.setText(familyName);
                    }
                    lastUserIdx = currentUserIdx;

                    bindUserInfo(userBase, userOther);
                }
            }
        });
    }

    private void loadGuards() {
        // Form post with the user index; the body is parsed as a JSON array of Guard.
        ApiRequest apiRequest = new ApiRequest("https://home.streaming.example/UserInfo/MyWard");
        apiRequest.putParam("useridx", currentUserIdx);
        HttpUtil.postForm(apiRequest, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int result, String guardListStr) {
                if (result != 100) {
                    return;
                }
                List<Guard> guardList = JsonUtils.fromJsonList(guardListStr, Guard[].class);
                // The first up to three guards fill slots 1 to 3 in order. With two guards, for
                // example, slot 3 is left as it was, so it can still show an avatar from an
                // earlier load.
                if (guardList.size() > 0) {
                    FrescoHelper.loadImage(guardList.get(0).getSmallPic(), ivGuard1);
                }
                if (guardList.size() > 1) {
                    FrescoHelper.loadImage(guardList.get(1).getSmallPic(), ivGuard2);
                }
                if (guardList.size() > 2) {
                    FrescoHelper.loadImage(guardList.get(2).getSmallPic(), ivGuard3);
                }
            }
        });
    }

    private void loadOnlineStatus() {
        ApiClient.getInstance().getOnlineUserInfo(currentUserIdx, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int result, String responseData) {
                if (result == 100) {
                    // Only result 100 carries data, and it is Base64 ciphertext decrypted with the
                    // fixed key and IV; a null or empty result returns without changing anything.
                    String decodeString = AesCipher.decryptBase64(responseData, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (decodeString == null || "".equals(decodeString)) {
                        return;
                    }
                    online = JsonUtils.fromJsonOrNull(decodeString, Online.class);
                    // A decoded status is taken to mean the user is live, so the live indicator is
                    // shown and its animation started.
                    startLivingAnimation();
                    tvLayoutLocation.setText(" " + (online.getPosition() == null ? getResources().getString(R.string.default_location) : online.getPosition()));
                    // A lock value of 1 shows both the lock icon and the cover; any other value
                    // hides both.
                    isLocked = (online.getLock() == 1);
                    if (isLocked) {
                        ivLock.setVisibility(View.VISIBLE);
                        lockCover.setVisibility(View.VISIBLE);
                    } else {
                        ivLock.setVisibility(View.GONE);
                        lockCover.setVisibility(View.GONE);
                    }
                } else {
                    // Any other result clears online, which makes the live-room tap do nothing,
                    // and resets the location to the default text without the leading space.
                    stopLivingAnimation();
                    online = null;
                    tvLayoutLocation.setText(getResources().getString(R.string.default_location));
                }
            }
        });
    }

    private void startLivingAnimation() {
        ivLiving.setVisibility(View.VISIBLE);
        // The cast requires ivLiving's drawable to be an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) ivLiving.getDrawable();
        drawable.start();
    }

    private void stopLivingAnimation() {
        ivLiving.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume so the live state is current again after returning from the room
        // or any other screen.
        loadOnlineStatus();
    }

    @Override
    public boolean useToolbar() {
        return false;
    }

    @Override
    public void initContent() {

    }

    @Override
    public String getTitleText() {
        return null;
    }

    @OnClick({R.id.userInfo_ivFollow, R.id.userInfo_tvReport, R.id.userInfo_ivBack, R.id.userInfo_ivLiving,
            R.id.userCenter_familyLayout, R.id.userInfo_rlUserGuard, R.id.userCenter_idxLayout})
    @Override
    public void onClick(View v) {
        // ClickThrottle drops rapid repeat taps before any action is dispatched.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.userInfo_ivFollow:  //关注
                followUser();
                break;
            case R.id.userInfo_tvReport:   //举报
                startActivity(new Intent(this, ReportActivity.class));
                break;
            case R.id.userInfo_ivBack: //返回
                finish();
                break;
            case R.id.userInfo_ivLiving:
                // Needs both responses: the Anchor combines profile fields with the room, index
                // and server ids from the online status.
                if (online != null && userInfo != null) {
                    UserBase userBase = userInfo.getUserBase();
                    UserOther userOther = userInfo.getUserOther();
                    Anchor anchor = new Anchor();
                    anchor.setAnchorName(userBase.getAnchorName());
                    anchor.setBigPic(userBase.getBigPic());
                    anchor.setFamilyName(userBase.getAnchorName());
                    anchor.setGender(userBase.getGender());
                    anchor.setSign(userBase.getSign());
                    anchor.setSmallPic(userBase.getSmallPic());
                    anchor.setStarLevel(userOther.getStarLevel());
                    anchor.setUserId(userBase.getUserId());
                    anchor.setRoomId(online.getRoomId());
                    anchor.setUserIdx(online.getUserIdx());
                    anchor.setServerId(online.getServerId());
                    anchor.setLock(userBase.getIsLock());
                    startActivity(RoomActivity.createIntent(this, anchor));
                }
                break;
            case R.id.userCenter_familyLayout:
                // Opens the family web page with the family's user index and room id, so it needs
                // a loaded profile that has family info.
                if (userInfo != null && userInfo.getFamilyInfo() != null) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("useridx", userInfo.getFamilyInfo().getUserIdx());
                    intent.putExtra("roomid", userInfo.getFamilyInfo().getRoomId());
                    intent.putExtra("web_type", "family_info");
                    startActivity(intent);
                }
                break;
            case R.id.userInfo_rlUserGuard: //点击守护
                // Uses currentUserIdx rather than the profile, so the guard page opens even before
                // the profile has loaded.
                Intent intent = new Intent(this, WebActivity.class);
                Bundle bundleWeb = new Bundle();
                bundleWeb.putInt("anchor_idx", currentUserIdx);
                bundleWeb.putInt("show_type", 2);
                intent.putExtras(bundleWeb);
                intent.putExtra("web_type", "web_iron_fans");
                startActivity(intent);
                break;
            case R.id.userCenter_idxLayout:  //用户IDX
                copyUserIdx();
                break;
            default:
                break;
        }
    }

    /**
     * 关注
     */
    private void followUser() {
        // The logged-in user is the follower and the shown user is the one followed.
        User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().setFollowing(user.getIdx(), currentUserIdx, 1, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int result, String v) {
                if (result == 100) {
                    // On success the button is disabled so the user cannot follow twice, the
                    // follow is recorded in FollowCache, and the socket is told about it.
                    ivFollow.setEnabled(false);
                    FollowCache.getInstance().addFollow(currentUserIdx);
                    BaseSocket.getInstance().attentionUser(currentUserIdx, true);
                } else {
                    ToastUtil.showToast(R.string.followedError);
                }
            }
        });
    }

    //初始化界面中的信息
    private void bindUserInfo(UserBase userBase, UserOther userOther) {
        // Taps on the live indicator are only allowed when getIsMgLobal() returns 1.
        ivLiving.setClickable(userOther.getIsMgLobal() == 1);
        FrescoHelper.loadImage(userBase.getBigPic(), ivHeadBg);
        tvUserName.setText(userBase.getAnchorName());
        tvLayoutNickName.setText(userBase.getAnchorName());
        String sign = userBase.getSign();
        if (TextUtils.isEmpty(sign)) {
            sign = this.getString(R.string.default_sign);
        }
        tvSignature.setText(sign);

        tvFollowNum.setText(String.valueOf(userOther.getFriendNum()));
        tvFansNum.setText(String.valueOf(userOther.getFansNum()));
        tvLayoutIdx.setText(String.valueOf(userBase.getUserIdx()));
        // A gender of 1 shows the male string; every other value shows the female string.
        tvLayoutSex.setText(userBase.getGender() == 1 ? R.string.male : R.string.female);

        // On one's own profile the report entry is hidden; for anyone else the follow button is
        // enabled only if FollowCache has no follow for them.
        if (userBase.getUserIdx() == UserSession.getInstance().getUser().getIdx()) {
            tvReport.setVisibility(View.GONE);
        } else {
            boolean isFollowed = FollowCache.getInstance().isFollowing(userBase.getUserIdx());
            ivFollow.setEnabled(!isFollowed);
        }

        isLocked = userInfo.getUserBase().getIsLock() == 1;

        tvLayoutConsumeConpon.setText(TextUtil.formatCountKM(userOther.getConsume()));
        tvLayoutOwnCoupon.setText(TextUtil.formatCountKM(userOther.getCatFood()));

    }

    private void copyUserIdx() {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies currentUserIdx from the intent, not the userIdx the server returned, as plain
        // text.
        ClipData clip = ClipData.newPlainText("text", String.valueOf(currentUserIdx));
        cmb.setPrimaryClip(clip);
        Toast.makeText(this, R.string.copy_idx_success, Toast.LENGTH_SHORT).show();
    }
}
