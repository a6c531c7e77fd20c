package com.zalveren.miaolive.login;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.c_2;
import com.twitter.sdk.android.core.identity.h;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.u;
import com.twitter.sdk.android.core.w;

/**
 * Twitter login. The host activity must forward onActivityResult here, or no result arrives.
 */
public class TwitterLogin implements LoginPlatform {

    private h twitterClient;
    private Activity activity;
    private LoginCallback callback;

    public TwitterLogin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean login() {
        // Created on the first login() and reused afterwards.
        if (twitterClient == null) {
            twitterClient = new h();
        }

        twitterClient.a(activity, new c_2<w>() {
            @Override
            public void a(k<w> wunk) {
                TwitterAuthToken authToken = wunk.a.a();
                if (callback != null) {
                    // Success is reported only when a callback is set, with a "tw@" prefixed id.
                    callback.onLoginSuccess("tw@" + wunk.a.c(), authToken.b, "", LoginType.TWITTER);
                }
            }

            @Override
            public void a(u e) {
                if (callback != null) {
                    callback.onLoginFailed(e.getMessage());
                }
            }
        });

        return true;
    }

    @Override
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login() are ignored.
        if (twitterClient == null) {
            return;
        }
        twitterClient.a(requestCode, resultCode, data);
    }

}
