// Stand-in for the WeChat OpenSDK: openapi.WXAPIFactory. Sign-in and share SDK, not rebuilt.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.UUID;

/**
 * The API it makes plays the WeChat app too: a sign-in request is granted with a fresh auth code,
 * a share is posted, and the response is sent back the way WeChat does it, by starting the app's
 * {@code <package>.wxapi.WXEntryActivity}, whose handleIntent call reads it. A test can make the
 * next requests end as cancelled by the user with {@link #setCancelRequests(boolean)}.
 */
public final class WXAPIFactory {

    private static final String EXTRA_RESP_TYPE = "wxapiRespType";
    private static final String EXTRA_ERR_CODE = "wxapiErrCode";
    private static final String EXTRA_TRANSACTION = "wxapiTransaction";
    private static final String EXTRA_CODE = "wxapiAuthCode";
    private static final String EXTRA_STATE = "wxapiAuthState";
    private static final String TYPE_AUTH = "auth";
    private static final String TYPE_MESSAGE = "message";

    private static volatile boolean cancelRequests;

    private WXAPIFactory() {
    }

    /**
     * For tests: while set, sign-in and share requests come back cancelled by the user.
     */
    public static void setCancelRequests(boolean cancel) {
        cancelRequests = cancel;
    }

    /**
     * appId and checkSignature are ignored here; in this stub only the id given to registerApp
     * lets sendReq go ahead.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Api implements IWXAPI {

        private final Context context;
        private String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This stub always returns true; the SDK returns whether the WeChat app is installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (registeredAppId == null || req == null) {
                return false;
            }
            final Intent response = new Intent();
            response.setComponent(new ComponentName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity"));
            response.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            response.putExtra(EXTRA_TRANSACTION, req.transaction);
            // The stub only ever reports OK or cancelled by the user, never auth denied or another
            // SDK error.
            int errCode = cancelRequests ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
            response.putExtra(EXTRA_ERR_CODE, errCode);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                if (TextUtils.isEmpty(auth.scope)) {
                    return false;
                }
                response.putExtra(EXTRA_RESP_TYPE, TYPE_AUTH);
                response.putExtra(EXTRA_STATE, auth.state);
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    // The code is 32 random hex characters, whereas the SDK's code comes from
                    // WeChat.
                    response.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                }
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                if (share.message == null || share.message.mediaObject == null) {
                    return false;
                }
                if (share.message.mediaObject instanceof WXWebpageObject
                        && TextUtils.isEmpty(((WXWebpageObject) share.message.mediaObject).webpageUrl)) {
                    return false;
                }
                response.putExtra(EXTRA_RESP_TYPE, TYPE_MESSAGE);
            } else {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startActivity(response);
                    } catch (ActivityNotFoundException e) {
                        // The app has no wxapi.WXEntryActivity, so the response has nowhere to go.
                    }
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (TYPE_AUTH.equals(intent.getStringExtra(EXTRA_RESP_TYPE))) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            // Only onResp is ever called here; the SDK also passes requests that come from WeChat
            // to onReq.
            handler.onResp(resp);
            return true;
        }
    }
}
