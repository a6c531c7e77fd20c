/*
 * Shows a bottom-anchored menu of moderation actions for one room user and reports the chosen
 * action to an ActionListener. The caller sets the target with updateUserMenu, which shows or
 * hides items from the session user's levels, and with setUserInfo, which controls the family
 * item. showAtBottom then displays the popup over the Activity and dims its window, and any
 * dismissal restores full opacity. Most taps are forwarded as ACTION_ codes with the selected
 * user. The seal item toggles the user's entry in UserCache through a confirm dialog, and the two
 * block items post a shield request before notifying the listener.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.zalveren.miaolive.manager.UserCache;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.util.LevelIcons;
import com.zalveren.miaolive.util.ToastUtil;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserInfo;

import mg.com.mlive.mliveapp.R;

public class UserInfoMorePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Codes passed as the first argument of ActionListener.onMoreUserAction, so the caller can
     * switch on them to decide what to do with the selected user.
     */
    public static final int ACTION_FAMILY_INFO = 1101;
    public static final int ACTION_SUPER_ADMIN_BOX = 1102;
    public static final int ACTION_INVITE = 1103;
    public static final int ACTION_KICK_OUT = 1104;
    public static final int ACTION_FORBIDDEN= 1105;
    public static final int ACTION_REPORT = 1106;
    public static final int ACTION_BLOCK_LIVE = 1108;
    public static final int ACTION_BLOCK_WATCH = 1109;

    @BindView(R.id.ViewUserInfoMore_tvFamilyInfo)
    TextView tvFamilyInfo;
    @BindView(R.id.ViewUserInfoMore_tvInvite)
    TextView tvInvite;
    @BindView(R.id.ViewUserInfoMore_tvSuperAdminBox)
    TextView tvSuperAdminBox;
    @BindView(R.id.ViewUserInfoMore_tvKickOut)
    TextView tvKickOut;
    @BindView(R.id.ViewUserInfoMore_tvSeal)
    TextView tvSeal;
    @BindView(R.id.ViewUserInfoMore_tvBlockVj)
    TextView tvBlockVj;
    @BindView(R.id.ViewUserInfoMore_tvForbidden)
    TextView tvForibidden;
    @BindView(R.id.blockWatch_tv)
    TextView blockWatchTv;

    /**
     * Receives the menu actions; when null, the forwarding taps do nothing and a successful block
     * just dismisses the popup.
     */
    private ActionListener actionListener;
    /**
     * Items reset to GONE at the start of each updateUserMenu; tvFamilyInfo, tvBlockVj and
     * blockWatchTv are not in it and are set separately.
     */
    private TextView[] menuItems;
    private RoomUser selectedUser;
    private Context context;
    /**
     * Whether the selected user is in UserCache; a seal tap flips it before the confirm dialog
     * opens, so while the dialog is up it holds the requested state.
     */
    private boolean sealed;

    /**
     * Kept from setUserInfo; sent as data with ACTION_FAMILY_INFO and added to UserCache when a
     * seal is confirmed.
     */
    private UserInfo userInfo;

    public UserInfoMorePopupWindow(Context context) {
        this(context, null);
    }

    public UserInfoMorePopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoMorePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with a null parent, so the layout root's own layout params are dropped and the
        // window size comes from setupWindow instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_user_info_more, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        setupWindow();
        // Built after ButterKnife.bind so the array holds the bound views; built earlier it would
        // hold nulls.
        menuItems = new TextView[]{tvInvite, tvKickOut, tvForibidden
                , tvSuperAdminBox, tvSeal};
    }

    private void setupWindow() {
        // A background drawable, here a fully transparent one, is set along with focusable and
        // outside-touchable so that a tap outside or Back closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pairs with showAtBottom: whatever closes the popup brings the Activity window back to
        // full opacity.
        setOnDismissListener(this::resetWindowAlpha);

    }

    private void resetWindowAlpha() {
        // The context is cast without a check, so the popup must be created with an Activity; any
        // other context throws ClassCastException here and in showAtBottom.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Rebuilds item visibility for targetUser and returns without change when the target or the
     * session user is null; accountIndex is compared with the target's idx for the super-admin box
     * and the block-VJ item.
     */
    public void updateUserMenu(RoomUser targetUser, int accountIndex) {
        if (targetUser == null) {
            return;
        }
        User self = UserSession.getInstance().getUser();
        if (self == null) {
            return;
        }
        selectedUser = targetUser;
        // Starts from every item in menuItems hidden so that items from a previous target do not
        // carry over.
        hideAllMenuItems();


        // The LevelIcons checks are independent and only ever show items, so a session user that
        // passes several of them gets the union.
        if (LevelIcons.isLevel100(self.getLed())) {
            tvInvite.setVisibility(View.VISIBLE);
            tvKickOut.setVisibility(View.VISIBLE);

            tvSeal.setVisibility(View.VISIBLE);
            tvForibidden.setVisibility(View.VISIBLE);
        }

        if (LevelIcons.isLevel50Or60(self.getLed())) {
            tvKickOut.setVisibility(View.VISIBLE);
            tvSeal.setVisibility(View.VISIBLE);
            tvForibidden.setVisibility(View.VISIBLE);
        }

        // Unlike the two checks above, this one reads getLevel() rather than getLed(); the
        // super-admin box appears only when the target's idx equals accountIndex.
        if(LevelIcons.isLevel130(self.getLevel())){
            if(selectedUser.getIdx()==accountIndex){
                tvSuperAdminBox.setVisibility(View.VISIBLE);
            }
            tvSeal.setVisibility(View.VISIBLE);
            tvKickOut.setVisibility(View.VISIBLE);
            tvForibidden.setVisibility(View.VISIBLE);

        }

        // The seal item is made visible here whatever the level checks above decided.
        tvSeal.setVisibility(View.VISIBLE);

        // blockWatchTv is outside menuItems, so it is set to VISIBLE or GONE explicitly on every
        // call.
        blockWatchTv.setVisibility(LevelIcons.isLevel50Or100(self.getLed())?View.VISIBLE:View.GONE);

        // Reads the seal state fresh from UserCache for each target so the seal label matches the
        // cache.
        sealed = UserCache.getInstance().containsUser(selectedUser.getIdx());
        updateSealText();


        boolean isMyself = selectedUser.getIdx() == accountIndex;
        boolean isHigher = self.getLed() == 50 || self.getLed() == 100 || self.getLed() == 60 || self.getLed() == 130;
        if (self.getIdx() == accountIndex) {
            tvBlockVj.setVisibility(View.GONE);
        }
        // Example: with getLed() of 60, isHigher is true and tvBlockVj ends GONE even when the
        // target's idx equals accountIndex; with getLed() of 10 and a matching idx it ends
        // VISIBLE.
        tvBlockVj.setVisibility(isMyself && !isHigher ? View.VISIBLE : View.GONE);

    }

    /**
     * Shows the family item only when userInfo, its family info and a non-zero room id are all
     * present; a null userInfo hides it.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        boolean hasFamilyInfo = userInfo != null && userInfo.getFamilyInfo() != null && userInfo.getFamilyInfo().getRoomId() != 0;
        tvFamilyInfo.setVisibility(hasFamilyInfo ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Anchors the popup to the bottom of the Activity's decor view, then dims the Activity window
     * to 0.7 alpha; the dismiss listener from setupWindow undoes the dimming.
     */
    public void showAtBottom() {
        Activity activity = (Activity) context;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
    }

    private void hideAllMenuItems() {
        for (TextView tv : menuItems) {
            tv.setVisibility(View.GONE);
        }
    }

    private void updateSealText() {
        // Leaves the label unchanged when context is null.
        if(context==null) return;
        if (sealed) {
            tvSeal.setText(context.getResources().getString(R.string.dispelling));
        } else {
            tvSeal.setText(context.getResources().getString(R.string.seal));
        }
    }

    private void showSealConfirmDialog() {
        // Message and positive button are chosen from sealed, which onClick has already flipped:
        // true shows the seal tips and button, false the dispelling ones.
        new AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(sealed ? context.getString(R.string.seal_tips) : context.getString(R.string.dispelling_tips))
                .setPositiveButton(sealed ? context.getString(R.string.seal) : context.getString(R.string.dispelling), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sealed already holds the new state, flipped in onClick before this
                        // dialog opened. When sealed is true but userInfo is null, nothing is
                        // added and the flag is turned back.
                        if (!sealed) {
                            UserCache.getInstance().removeUser(selectedUser.getIdx());
                        }else if(userInfo!=null){
                            UserCache.getInstance().addUser(userInfo);
                        }else{
                            sealed = false;
                        }
                        updateSealText();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The Cancel button and a back or outside cancel each flip sealed back,
                        // undoing the flip from onClick so it again matches UserCache.
                        sealed = !sealed;
                    }
                })
                .setOnCancelListener(dialogInterface -> sealed = !sealed).show();
    }

    @OnClick({R.id.ViewUserInfoMore_tvFamilyInfo, R.id.ViewUserInfoMore_tvInvite,
            R.id.ViewUserInfoMore_tvSuperAdminBox, R.id.ViewUserInfoMore_tvKickOut,
            R.id.ViewUserInfoMore_tvForbidden, R.id.ViewUserInfoMore_tvReport,
            R.id.ViewUserInfoMore_tvCancel, R.id.ViewUserInfoMore_tvSeal,
            R.id.ViewUserInfoMore_tvBlockVj, R.id.blockWatch_tv})
    @Override
    public void onClick(View v) {
        // Routes each bound id; the family action carries userInfo as data and the others null,
        // while seal and the two block items open a confirm dialog instead of calling the listener
        // at once.
        switch (v.getId()) {
            case R.id.ViewUserInfoMore_tvFamilyInfo:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_FAMILY_INFO, selectedUser, userInfo);
                }
                break;
            case R.id.ViewUserInfoMore_tvInvite:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_INVITE, selectedUser, null);
                }
                break;
            case R.id.ViewUserInfoMore_tvSuperAdminBox:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_SUPER_ADMIN_BOX, selectedUser, null);
                }
                break;
            case R.id.ViewUserInfoMore_tvKickOut:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_KICK_OUT, selectedUser, null);
                }
                break;
            case R.id.ViewUserInfoMore_tvForbidden:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_FORBIDDEN, selectedUser, null);
                }
                break;
            case R.id.ViewUserInfoMore_tvReport:
                if (actionListener != null) {
                    actionListener.onMoreUserAction(ACTION_REPORT, selectedUser, null);
                }
                break;
            case R.id.ViewUserInfoMore_tvCancel:
                dismiss();
                break;
            case R.id.ViewUserInfoMore_tvSeal:
                // Flipped before the dialog so that the dialog offers the action for the new
                // state; its buttons then either commit that state or flip it back.
                sealed = !sealed;
                showSealConfirmDialog();
                break;
            case R.id.ViewUserInfoMore_tvBlockVj:
                showBlockConfirmDialog(true);
                break;
            case R.id.blockWatch_tv:
                showBlockConfirmDialog(false);
                break;
        }

    }

    /**
     * isBlockLive true comes from the block-VJ item and false from the block-watch item; only the
     * positive button sends a request.
     */
    private void showBlockConfirmDialog(boolean isBlockLive) {
        new AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(isBlockLive?context.getString(R.string.block_vj_tips):context.getString(R.string.block_watch_tips))
                .setPositiveButton(isBlockLive?context.getString(R.string.block_live):context.getString(R.string.block_watch), (dialog,which)->{
                    requestShieldUser(isBlockLive,dialog,which);
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialog,which)->{
                    dismissDialog(dialog,which);
                }).show();
    }

    /**
     * Posts the session user's idx, the selected user's idx and a type to the shield endpoint; no
     * request is sent when there is no session user.
     */
    private void requestShieldUser(boolean isBlockLive,DialogInterface dialog, int which) {
        User user = UserSession.getInstance().getUser();
        if (user == null) return;
        ApiRequest request = new ApiRequest("https://host.example/Black/InsertShieldUser");
        request.putParam("fuseridx", user.getIdx());
        request.putParam("tuseridx", selectedUser.getIdx());
        // 0 when blocking the live, 1 when blocking watching
        request.putParam("type", isBlockLive ? 0: 1);
        HttpUtil.postEncrypted(request, new ResponseCallback<Response>(new JsonResponseParser()) {
            @Override
            public void onSuccess(Response response) {
                // Only code 100 counts as success; then the listener gets ACTION_BLOCK_LIVE or
                // ACTION_BLOCK_WATCH, or, with no listener, the popup is dismissed.
                if (response.getCode() == 100) {
                    ToastUtil.showToast(R.string.success);
                    if(actionListener!=null){
                        actionListener.onMoreUserAction(isBlockLive?ACTION_BLOCK_LIVE:ACTION_BLOCK_WATCH, selectedUser, null);
                    }else {
                        dismiss();
                    }
                } else {
                    // Any other code shows the server message as a toast, or nothing when that
                    // message is null or empty.
                    if (TextUtils.isEmpty(response.getMsg())) {
                        return;
                    }
                    ToastUtil.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Closes only the confirm dialog; the popup stays open.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Callback for the menu actions; data is userInfo for ACTION_FAMILY_INFO and null for every
     * other action.
     */
    public interface ActionListener {
        void onMoreUserAction(int action, RoomUser targetUser, Object data);
    }
}
