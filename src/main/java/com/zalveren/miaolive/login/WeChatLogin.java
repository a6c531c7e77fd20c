/*
 * Sends a WeChat authorization request and turns the reply into a LoginCallback result. The
 * constructor creates and registers the SDK handle. login sends the request and subscribes this
 * object to the default EventBus, and the reply must be posted there as a SendAuth.Resp for
 * onEvent to handle it. onEvent shows a toast, tells the callback and unregisters in every branch.
 */
package com.zalveren.miaolive.login;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.Subscribe;

public class WeChatLogin implements LoginPlatform {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;
    private LoginCallback callback;

    public WeChatLogin(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    @Override
    public boolean login() {
        // Without the WeChat app installed, returns false and neither sends a request nor
        // subscribes, so no callback follows.
        if (!wxApi.isWXAppInstalled()) {
            return false;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wx_login";
        wxApi.sendReq(req);

        // The isRegistered check keeps a second login made before any reply from registering
        // twice, which EventBus rejects.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }

        return true;
    }

    @Override
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {

    }

    @Subscribe
    public void onEvent(SendAuth.Resp resp) {
        // On success the auth code is passed as both the user id and the token, and control then
        // reaches the unregister at the end.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtil.showToast(R.string.auth_success);
            String code = resp.code;
            if (callback != null) {
                callback.onLoginSuccess(code, code, "", LoginType.WEIXIN);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            ToastUtil.showToast(R.string.auth_denied);
            // Denied and cancelled responses unregister, tell the callback and return; any other
            // error is told as a failure below.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            if (callback != null) {
                callback.onLoginFailed("login failed");
            }
            return;
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtil.showToast(R.string.auth_cancel);
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            if (callback != null) {
                callback.onLoginCancel();
            }
            return;
        } else if (callback != null) {
            callback.onLoginFailed("login failed");
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
