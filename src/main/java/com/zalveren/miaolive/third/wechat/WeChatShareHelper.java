package com.zalveren.miaolive.third.wechat;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a link to WeChat, to a chat or to Moments. WeChat answers through the app's
 * wxapi.WXEntryActivity, as it does for a sign-in.
 */
public class WeChatShareHelper {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Share type of a web page link, numbered as SharePopupWindow numbers its share types.
     */
    private static final int TYPE_WEBPAGE = 2;

    private final IWXAPI wxApi;

    public WeChatShareHelper(Activity activity) {
        wxApi = WXAPIFactory.createWXAPI(activity, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /**
     * Flag 0 shares to a chat and 1 to Moments. Only web page links are shared; returns whether
     * the request went to WeChat (not when WeChat is missing or the link is empty).
     */
    public boolean share(int flag, int type, String title, String url) {
        if (type != TYPE_WEBPAGE || TextUtils.isEmpty(url) || !wxApi.isWXAppInstalled()) {
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }
}
