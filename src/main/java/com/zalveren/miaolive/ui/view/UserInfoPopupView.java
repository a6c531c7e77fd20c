/*
 * Shows a bottom popup profile card for a user in a live room. showUser stores the RoomUser, and
 * loadUserInfo at once fills the card from that object's own fields. It then starts three requests
 * (profile, guard and encrypted online location) whose callbacks overwrite or add to the views in
 * whatever order they return. bindUserInfo is the one renderer for the card, and
 * updateFollowButton keeps the follow button in step with FollowCache. Clicks are turned into
 * numbered actions for an OnUserInfoActionListener set by the host, and followUser posts its own
 * action after a successful follow.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.manager.FollowCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.manager.WeekStarManager;
import com.zalveren.miaolive.crypto.AesCipher;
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
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.ListUtils;
import com.zalveren.miaolive.util.Navigator;
import com.zalveren.miaolive.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import mg.com.mlive.mliveapp.R;

public class UserInfoPopupView extends PopupWindow implements View.OnClickListener {
    @BindView(R.id.UserInfoPopup_clInfoLayout)
    ConstraintLayout cardLayout;
    @BindView(R.id.UserInfoPopup_ivHead)
    SimpleDraweeView ivHead;
    @BindView(R.id.UserInfoPopup_ivSignVJ)
    ImageView ivSignVJ;
    @BindView(R.id.UserInfoPopup_ivRank)
    SimpleDraweeView ivRank;
    @BindView(R.id.UserInfoPopup_ivRankRing)
    ImageView ivRankRing;
    @BindView(R.id.UserInfoMore_ivWeekStar)
    ImageView ivWeeklyStar;
    @BindView(R.id.UserInfoPopup_tvNickName)
    TextView tvNickName;
    @BindView(R.id.UserInfoPopup_ivSex)
    ImageView ivSex;
    @BindView(R.id.UserInfoPopup_gradeView)
    GradeLevelView gradeLevelView;
    @BindView(R.id.UserInfoPopup_ivVJLevel)
    ImageView ivVjLevel;
    @BindView(R.id.UserInfoPopup_tvIdx)
    TextView tvIdx;
    @BindView(R.id.UserInfoPopup_tvLocation)
    TextView tvLocation;
    @BindView(R.id.UserInfoPopup_tvFamily)
    TextView tvFamily;
    @BindView(R.id.UserInfoPopup_tvFollowCount)
    TextView tvFollowCount;
    @BindView(R.id.UserInfoPopup_tvFansCount)
    TextView tvFansCount;
    @BindView(R.id.UserInfoPopup_tvConsume)
    TextView tvConsume;
    @BindView(R.id.UserInfoPopup_tvExp)
    TextView tvExp;
    @BindView(R.id.UserInfoPopup_tvIntroduce)
    TextView tvIntroduce;
    @BindView(R.id.UserInfoPopup_tvFollow)
    TextView tvFollow;
    @BindView(R.id.UserInfoPopup_llFollow)
    LinearLayout llFollow;
    @BindView(R.id.UserInfoPopup_ivMore)
    ImageView ivMore;
    @BindView(R.id.UserInfoPopup_ivLock)
    ImageView ivLock;

    @BindView(R.id.levelCrown)
    ImageView ivLevelCrown;

    private Context context;
    private View contentView;
    /**
     * Read once in initView, so a change of logged-in user after construction is not seen by the
     * self check in showUser.
     */
    private User selfUser;
    private RoomUser roomUser;
    /**
     * Null until the profile request succeeds; it is handed to the listener with action 1005, so
     * that action can carry null if the card is opened again before the response.
     */
    private UserInfo userInfo;
    /**
     * Zero means no guard is known; loadGuard resets it before each request and sets it from the
     * first guard returned.
     */
    private int guardUserIdx;
    private boolean isCurrentRoom;
    private OnUserInfoActionListener actionListener;
    /**
     * The follow label from the layout, captured before any change so updateFollowButton can
     * restore it after the cached "followed" text was shown.
     */
    private CharSequence followLabel;

    public UserInfoPopupView(Context context) {
        this(context, null);
    }

    public UserInfoPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors end here; context is kept for inflating, resources,
     * toasts of strings and show(), which casts it to Activity.
     */
    public UserInfoPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no root, so the XML root's layout params are ignored; width and height are
        // set on the window below instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_view_user_info, null);
        // Must run before reading tvFollow on the next line, since binding is what assigns the
        // view fields and click handlers.
        ButterKnife.bind(this, contentView);
        followLabel = tvFollow.getText();
        setContentView(contentView);
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platform versions; transparent keeps the card's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        selfUser = UserSession.getInstance().getUser();
    }

    /**
     * Anchored to the activity's decor view at the bottom; a context that is not an Activity makes
     * the cast throw ClassCastException.
     */
    public void show() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void showUser(RoomUser roomUser, boolean isCurrent) {
        this.roomUser = roomUser;
        this.isCurrentRoom = isCurrent;
        // The more button is hidden only when the logged-in user is viewing their own card; with
        // no session user it stays visible.
        if (selfUser != null && selfUser.getIdx() == roomUser.getIdx()) {
            ivMore.setVisibility(View.GONE);
        } else {
            ivMore.setVisibility(View.VISIBLE);
        }
        loadUserInfo();
    }

    public void setActionListener(OnUserInfoActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Does nothing without a RoomUser. The first bind uses only RoomUser data with fixed defaults:
     * level 1, grade level 1, star level 0, consume and exp 0 and isSign 0. For example, the star
     * icon stays hidden and the counts read 0 until the profile arrives.
     */
    private void loadUserInfo() {
        if (roomUser == null) return;
        bindUserInfo(roomUser.getPhoto(), roomUser.getIdx(), roomUser.getSex(),
                1, roomUser.getNickname(), roomUser.getSign(), roomUser.getFansNum(),
                roomUser.getFollowNum(), 0, 0L, 0L, 1, 0);

        ApiClient.getInstance().getUserInfo(roomUser.getIdx(), new HttpCallback<UserInfo>() {
            @Override
            protected void onSuccess(int code, UserInfo info) {
                // 100 is the success code checked by every request here; any other code, or no
                // body, leaves the preliminary card as drawn.
                if (code != 100 || info == null) return;
                userInfo = info;
                UserBase userBase = info.getUserBase();
                UserOther userOther = info.getUserOther();
                // A family owner idx above zero shows the family line; otherwise it is hidden.
                // Only this callback touches tvFamily.
                if (info.getFamilyInfo().getUserIdx() > 0) {
                    tvFamily.setVisibility(View.VISIBLE);
                    tvFamily.setText("Family: " + info.getFamilyInfo().getFamilyName());
                } else {
                    tvFamily.setVisibility(View.GONE);
                }
                // Second render with server data; the server's friend count fills the follow-count
                // slot, and the big picture replaces the photo.
                bindUserInfo(userBase.getBigPic(), userBase.getUserIdx(),
                        userBase.getGender(), userBase.getLevel(),
                        userBase.getAnchorName(), userBase.getSign(),
                        userOther.getFansNum(), userOther.getFriendNum(),
                        userOther.getStarLevel(), userOther.getConsume(),
                        userOther.getCatFood(), userBase.getGradeLevel(), userOther.getIsSign());
            }
        });
        // The guard and location requests start at the same time as the profile request, so their
        // callbacks may land before or after the second bind.
        loadGuard(roomUser.getIdx());
        loadLocation(roomUser.getIdx());
    }

    private void loadLocation(int useridx) {
        // Bounds are set by hand to a 14dp square because setCompoundDrawables draws with the
        // bounds as given rather than intrinsic size.
        final Drawable drawable = context.getResources().getDrawable(R.drawable.icon_location);
        final int dVal = DeviceUtils.dpToPx(context, 14.0F);
        drawable.setBounds(0, 0, dVal, dVal);
        ApiClient.getInstance().getOnlineUserInfo(useridx, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String body) {
                if (code == 100) {
                    // The body is Base64 AES data decrypted before JSON parsing; a null or empty
                    // result returns and leaves the location and lock views as they were.
                    String decData = AesCipher.decryptBase64(body, "YOUR_AES_KEY_16B", "YOUR_AES_IV_16BB");
                    if (decData == null || "".equals(decData)) return;

                    Online online = JsonUtils.fromJson(decData, Online.class);
                    tvLocation.setVisibility(View.VISIBLE);
                    tvLocation.setText(online.getPosition());
                    tvLocation.setCompoundDrawables(drawable, null, null, null);

                    // Only a lock value of 1 shows the lock icon; any other value hides it.
                    final boolean isLock = online.getLock() == 1;
                    ivLock.setVisibility(isLock ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void loadGuard(int useridx) {
        ApiRequest request = new ApiRequest("https://www.service.example/UserInfo/MyWard");
        request.putParam("useridx", useridx);
        // Cleared before the request so a previous user's guard icon and idx do not linger while
        // the new response is pending.
        guardUserIdx = 0;
        ivRank.setImageURI((Uri) null);

        HttpUtil.postForm(request, new HttpCallback<String>() {

            @Override
            protected void onSuccess(int code, String body) {
                if (code == 100) {
                    // The body is parsed as a Guard array, and only its first element is used.
                    List<Guard> guardList = JsonUtils.fromJsonList(body, Guard[].class);
                    // An empty list leaves ivRank and guardUserIdx cleared.
                    if (guardList.size() > 0) {
                        String smallPic = guardList.get(0).getSmallPic();
                        // An empty picture leaves ivRank cleared, while guardUserIdx is still set
                        // from the same entry.
                        if (ListUtils.isNotEmpty(smallPic)) {
                            ivRank.setImageURI(Uri.parse(smallPic));
                        }
                        guardUserIdx = guardList.get(0).getUserIdx();
                    }
                }
            }
        });
    }

    /**
     * Writes every card view from its arguments plus FollowCache and WeekStarManager, so calling
     * it twice fully replaces the first render except where a photo is empty.
     */
    private void bindUserInfo(String photo, int idx, int gender, int level,
                              String nickname, String sign, int fansNum, int followNum,
                              int starLevel, long consume, long exp, int gradeLevel, int isSign) {


        // An empty photo keeps whatever image is already shown, so the preliminary picture
        // survives a profile with no picture.
        if (ListUtils.isNotEmpty(photo)) {
            ivHead.setImageURI(Uri.parse(photo));
        }

        if (isSign == 0) {
            ivSignVJ.setVisibility(View.GONE);
        } else {
            ivSignVJ.setVisibility(View.VISIBLE);
        }

        tvNickName.setText(nickname);
        // Gender 1 selects the boy icon; every other value, including 0, selects the girl icon.
        ivSex.setImageResource(gender == 1 ? R.drawable.user_info_boy : R.drawable.user_info_girl);
        gradeLevelView.setLevel(level, gradeLevel);

        // A star level of 0 or below hides the VJ level icon.
        if (starLevel > 0) {
            ivVjLevel.setVisibility(View.VISIBLE);
            ivVjLevel.setImageResource(LevelIcons.getStarLevelIcon(starLevel));
        } else {
            ivVjLevel.setVisibility(View.GONE);
        }


        tvIdx.setText(String.valueOf(idx));
        tvFollowCount.setText(String.valueOf(followNum));
        tvFansCount.setText(String.valueOf(fansNum));
        tvConsume.setText(TextUtil.formatCountKM(consume));
        tvExp.setText(TextUtil.formatCountKM(exp));

        // An empty sign falls back to the default_sign string, or to "" when context is null.
        String intorduceString = TextUtils.isEmpty(sign) ? context != null ? context.getString(R.string.default_sign) : "" : sign;
        tvIntroduce.setText(intorduceString);

        updateFollowButton(idx);
        // Only level 31 gets the pink card background; every other level uses the white top-corner
        // one.
        if (level == 31) {
            cardLayout.setBackgroundResource(R.drawable.user_info_pink_bg);
        } else {
            cardLayout.setBackgroundResource(R.drawable.bg_white_top_corner);
        }
        boolean isWeekStar = WeekStarManager.getInstance().isWeekStar(idx);
        ivWeeklyStar.setVisibility(isWeekStar ? View.VISIBLE : View.GONE);
        // The crown shows only for levels 61, 62 and 63. For example, level 60 hides it and level
        // 61 shows getCrownIcon(61).
        if (level > 60 && level <= 63) {
            ivLevelCrown.setVisibility(View.VISIBLE);
            int crownIcon = LevelIcons.getCrownIcon(level);
            ivLevelCrown.setImageResource(crownIcon);
        } else {
            ivLevelCrown.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the followed label and disables llFollow, so a second follow request cannot be sent. A
     * user not in FollowCache gets the original label and an enabled button.
     */
    private void updateFollowButton(int useridx) {
        if (FollowCache.getInstance().isFollowing(useridx)) {
            tvFollow.setText(R.string.followed);
            llFollow.setEnabled(false);
        } else {
            tvFollow.setText(followLabel);
            llFollow.setEnabled(true);
        }
    }

    /**
     * Sends a follow with flag 1 from the current session user to useridx. On code 100 the fan
     * count shown is RoomUser's count plus one, not the profile's count. For example, RoomUser
     * fans 10 shows 11 even if the profile had shown 12. The cache is updated before
     * updateFollowButton so the button flips to followed and disabled. The room socket is then
     * told, and the listener receives action 1004.
     */
    private void followUser(final int useridx) {
        final User user = UserSession.getInstance().getUser();
        ApiClient.getInstance().setFollowing(user.getIdx(), useridx, 1,
                new ResponseCallback<Response>(new JsonResponseParser()) {
                    @Override
                    public void onSuccess(Response response) {
                        if (response.getCode() == 100) {
                            tvFansCount.setText(String.valueOf(roomUser.getFansNum() + 1));
                            FollowCache.getInstance().addFollow(useridx);
                            updateFollowButton(useridx);
                            BaseSocket.getInstance().attentionUser(useridx, true);

                            if (actionListener != null) {
                                actionListener.onAction(1004, roomUser, null);
                            }
                        }
                    }
                });
    }

    /**
     * The parameter carries only the guard idx; this.roomUser is the card's user. With no guard
     * and a card user idx of 0 nothing happens. With no guard, a web page for the card user opens
     * (show_type 2, web type web_iron_fans) and the popup closes. With a guard, the card reloads
     * for the guard, and its first bind shows almost nothing until the requests return.
     */
    private void onRankClick(RoomUser roomUser) {

        if (guardUserIdx == 0 && this.roomUser.getIdx() == 0) {
            return;
        }

        if (guardUserIdx == 0) {
            Intent intent = new Intent(context, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("anchor_idx", this.roomUser.getIdx());
            bundle.putInt("show_type", 2);
            intent.putExtras(bundle);
            intent.putExtra("web_type", "web_iron_fans");
            context.startActivity(intent);
            dismiss();
        } else {
            showUser(roomUser, true);
        }
    }

    @OnClick({R.id.UserInfoPopup_ivHead, R.id.UserInfoPopup_ivRank, R.id.UserInfoPopup_llFollow,
            R.id.UserInfoPopup_llGift, R.id.UserInfoPopup_llPm, R.id.UserInfoPopup_llAt,
            R.id.UserInfoPopup_ivClose, R.id.UserInfoPopup_ivMore})
    @Override
    public void onClick(View view) {
        // Action codes sent to the listener are 1001 gift, 1002 private message, 1003 at and 1005
        // more (with userInfo); 1004 comes from followUser. The gift, private-message, at and
        // follow clicks log an analytics event before acting.
        switch (view.getId()) {
            case R.id.UserInfoPopup_ivClose: {
                dismiss();
            }
            break;
            case R.id.UserInfoPopup_ivHead: {
                Navigator.openUserCenter(context, roomUser.getIdx());
            }
            break;
            case R.id.UserInfoPopup_ivRank: {
                // Only the idx is set, so the later showUser binds empty name, photo and counts
                // until the server responds.
                RoomUser user = new RoomUser();
                user.setIdx(guardUserIdx);
                onRankClick(user);
            }
            break;
            case R.id.UserInfoPopup_llFollow: {
                MobclickAgent.onEvent(context, "Live_Follow");
                followUser(roomUser.getIdx());
            }
            break;
            case R.id.UserInfoPopup_llGift: {
                MobclickAgent.onEvent(context, "Live_CardGift");

                if (actionListener != null) {
                    actionListener.onAction(1001, roomUser, null);
                }
            }
            break;
            case R.id.UserInfoPopup_llPm: {
                MobclickAgent.onEvent(context, "Live_CardPrivate");

                if (actionListener != null) {
                    actionListener.onAction(1002, roomUser, null);
                }
            }
            break;
            case R.id.UserInfoPopup_llAt: {
                MobclickAgent.onEvent(context, "Live_CardAt");
                if (actionListener != null) {
                    actionListener.onAction(1003, roomUser, null);
                }
            }
            break;
            case R.id.UserInfoPopup_ivMore: {
                if (actionListener != null) {
                    actionListener.onAction(1005, roomUser, userInfo);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The obj argument is the loaded UserInfo for action 1005 and null for every other action sent
     * here.
     */
    public interface OnUserInfoActionListener {
        void onAction(int action, RoomUser roomUser, Object obj);
    }
}
