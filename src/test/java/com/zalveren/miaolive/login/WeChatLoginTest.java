/*
 * Checks that WeChatLogin reports both a denied authorization and any other error code through
 * onLoginFailed, not onLoginCancel, by passing SendAuth responses straight to onEvent. The
 * callback records each outcome in order, so the final list both counts the callbacks and shows
 * which one fired for each response. A plain Application is enough, since WeChatLogin needs only a
 * Context.
 */
package com.zalveren.miaolive.login;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's Application class is not needed here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeChatLoginTest {

    /**
     * Builds a response that differs only in errCode; every other field keeps its default.
     */
    private static SendAuth.Resp resp(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void aDeniedOrFailedAnswerEndsTheAttemptAsAFailure() {
        final List<String> outcomes = new ArrayList<>();
        WeChatLogin login = new WeChatLogin(RuntimeEnvironment.getApplication());
        login.setCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String accessToken, String imei, int loginType) {
                outcomes.add("success");
            }

            @Override
            public void onLoginFailed(String msg) {
                outcomes.add("failed");
            }

            @Override
            public void onLoginCancel() {
                outcomes.add("cancel");
            }
        });

        // ERR_AUTH_DENIED is the user refusing, yet it is still reported as a failure, not a
        // cancel.
        login.onEvent(resp(BaseResp.ErrCode.ERR_AUTH_DENIED));
        // Any other error, e.g. WeChat's ERR_COMM (-1).
        login.onEvent(resp(-1));

        // Exactly two failures in order, and neither a success nor a cancel.
        assertEquals(Arrays.asList("failed", "failed"), outcomes);
    }
}
