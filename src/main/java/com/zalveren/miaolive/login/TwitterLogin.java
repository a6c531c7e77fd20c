/*
 * Runs a Twitter login through the SDK auth client and reports the session through a
 * LoginCallback. login creates the client on first use and starts authorization. The host activity
 * must forward its results to onActivityResult so the client can finish and call success or
 * failure.
 */
package com.zalveren.miaolive.login;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLogin implements LoginPlatform {

    private TwitterAuthClient twitterClient;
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
        // The client is kept across calls so that onActivityResult reaches the same client that
        // started the authorization.
        if (twitterClient == null) {
            twitterClient = new TwitterAuthClient();
        }

        twitterClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> wunk) {
                TwitterAuthToken authToken = wunk.data.getAuthToken();
                if (callback != null) {
                    // The user id gets the tw@ prefix, so id 42 becomes tw@42. With no callback
                    // set, the result is dropped.
                    callback.onLoginSuccess("tw@" + wunk.data.getUserId(), authToken.token, "", LoginType.TWITTER);
                }
            }

            @Override
            public void failure(TwitterException e) {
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
        // Before any login there is no client to hand the result to, so it is ignored.
        if (twitterClient == null) {
            return;
        }
        twitterClient.onActivityResult(requestCode, resultCode, data);
    }

}
