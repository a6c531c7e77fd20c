/*
 * Shows a bottom-anchored popup with four share targets: a Facebook share screen, two WeChat
 * options and copy-to-clipboard. The constructor stores the share data. For shareType 1 it builds
 * a room play link from the app config and the current user, then asynchronously fetches a title
 * and photo that replace the defaults. initView then inflates and binds the layout, so ButterKnife
 * routes taps on the four targets to onClick. show plays an entry animation and places the popup
 * at the bottom of the anchor view's window.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.AppConfigManager;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.Share;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.third.wechat.WeChatShareHelper;
import com.zalveren.miaolive.ui.activity.FacebookShareActivity;
import com.zalveren.miaolive.util.ClickThrottle;

import mg.com.mlive.mliveapp.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private View anchorView;
    /**
     * Sent as UserIdx in the link and as useridx in the share request built by fetchShareInfo.
     */
    private int userIdx;
    /**
     * onClick maps 1 to the "video_url" extra, 2 to "web_url" and 3 to "image_url" for the
     * Facebook screen.
     */
    private int shareType;
    private String photoUrl, shareLink, shareTitle;

    private ClipboardManager clipboardManager;

    public SharePopupWindow(Activity activity, View anchorView, int userIdx) {
        // The short constructor always uses shareType 1, so the link is built by fetchShareInfo
        // rather than passed in.
        this(activity, anchorView, userIdx, 1, null, null);
    }

    public SharePopupWindow(Activity activity, View anchorView, int userIdx, int shareType, String shareLink, String shareTitle) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.userIdx = userIdx;
        this.shareType = shareType;
        this.shareLink = shareLink;
        // A null or empty title falls back to the app name.
        this.shareTitle = TextUtils.isEmpty(shareTitle) ? activity.getString(R.string.app_name) : shareTitle;
        // The request is asynchronous: until its callback runs, any share uses the fallback title
        // and the photo stays unset.
        if (shareType == 1) fetchShareInfo();
        initView();
    }

    private View contentView;

    private void initView() {
        contentView = View.inflate(activity, R.layout.share_popup, null);

        ButterKnife.bind(this, contentView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background drawable, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));

        // The clipboard service is taken from the application context.
        clipboardManager = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }


    /**
     * 请求分享信息
     */
    private void fetchShareInfo() {
        // For room 5, shared user 7 and current user 9, the link is the configured domain plus
        // "/Share/Play?Idx=5&UserIdx=7&shareuseridx=9".
        int roomId = AppHolder.getInstance().getAnchor().getRoomId();
        int shareUserIdx = userIdx;
        int shareIdx = UserSession.getInstance().getUser().getIdx();
        shareLink = AppConfigManager.getInstance().getAppConfig().getFBShareDomain()
                + "/Share/Play?Idx=" + roomId + "&UserIdx=" + shareUserIdx + "&shareuseridx=" + shareIdx;
        ApiRequest request = new ApiRequest("https://home.share-host.example/share/index");
        request.putParam("idx", String.valueOf(roomId));
        request.putParam("useridx", String.valueOf(shareUserIdx));
        HttpUtil.postForm(request, new HttpCallback<Share>() {

            @Override
            protected void onSuccess(int code, Share data) {
                // Only code 100 with non-null data replaces the title and sets the photo; anything
                // else shows a network-error toast, and the built link is kept either way.
                if (code == 100 && data != null) {
                    shareTitle = data.getUser();
                    photoUrl = data.getPhoto();
                } else {
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void show() {
        // A repeat call while the popup is visible is ignored, so the animation does not restart.
        if (isShowing()) return;
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_view_in);
        contentView.startAnimation(animation);
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    @OnClick({R.id.linearLayout_fb, R.id.linearLayout_wechat, R.id.linearLayout_wechat_friends,
            R.id.linearLayout_copyLink})
    public void onClick(View v) {
        // ClickThrottle drops fast repeat taps, on top of the debouncing listener set by the
        // binding class.
        if (ClickThrottle.isFastClick()) return;
        switch (v.getId()) {
            case R.id.linearLayout_fb:
                Intent intent = new Intent(activity, FacebookShareActivity.class);
                intent.putExtra("share_title", shareTitle);
                // Any shareType other than 1, 2 or 3 sends only the title, with no link extra.
                if (shareType == 1) {
                    intent.putExtra("video_url", shareLink);
                } else if (shareType == 2) {
                    intent.putExtra("web_url", shareLink);
                } else if (shareType == 3) {
                    intent.putExtra("image_url", shareLink);
                }
                // The result comes back to the activity's onActivityResult under request code
                // 1002, not to this popup.
                activity.startActivityForResult(intent, 1002);
                break;

            case R.id.linearLayout_wechat:
                // The first argument tells the two WeChat buttons apart: 0 here, 1 for the friends
                // button.
                shareToWeChat(0, shareType, shareTitle, shareLink);
                break;

            case R.id.linearLayout_wechat_friends:
                shareToWeChat(1, shareType, shareTitle, shareLink);
                break;

            case R.id.linearLayout_copyLink:
                // Copies whatever shareLink holds at tap time; for shareType 1 that is the link
                // built in fetchShareInfo.
                ClipData clipData = ClipData.newPlainText("text", shareLink);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(activity, R.string.link_copy_success, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * 分享到微信平台
     */
    private void shareToWeChat(int flag, int shareType, String title, String link) {
        new WeChatShareHelper(activity).share(flag, 2, title, link);
    }
}
