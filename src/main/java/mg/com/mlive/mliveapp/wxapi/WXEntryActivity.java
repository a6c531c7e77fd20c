/*
 * Receives callbacks from the WeChat SDK. The intent that starts or restarts the activity is
 * handed to the WeChat API, which calls back onReq or onResp. A sign-in response is posted on the
 * default EventBus, and every callback path ends by finishing the activity.
 */
package mg.com.mlive.mliveapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Where WeChat sends its answers (sign-in, share). A sign-in answer goes on the event bus to
 * WeChatLogin; the screen shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // When the SDK reports that it did not handle the intent, no handler method would close
        // the screen, so it finishes here.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then lets the SDK dispatch it to
        // this handler.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only sign-in responses go on the bus; any other response type is dropped before the
            // screen closes.
            EventBus.getDefault().post(resp);
        }
        finish();
    }
}
