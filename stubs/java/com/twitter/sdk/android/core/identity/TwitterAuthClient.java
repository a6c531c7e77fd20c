// Stand-in for Twitter Kit (core): identity.TwitterAuthClient. Sign-in SDK, not rebuilt.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

/**
 * Authorizes the device's one Twitter user (an id made once per process) with a fresh token pair
 * each time and reports to the callback on the main thread, without an activity of its own. A
 * test can make the next authorizations end as cancelled with {@link #setCancelSignIn(boolean)}.
 */
public class TwitterAuthClient {

    private static final long USER_ID = 1000000000L + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L);
    private static volatile boolean cancelSignIn;

    /**
     * For tests: while set, an authorization fails as cancelled by the user.
     */
    public static void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    public void authorize(final Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Twitter.isInitialized()) {
                    callback.failure(new TwitterException("Must initialize Twitter before using it."));
                } else if (cancelSignIn || activity.isFinishing()) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    TwitterAuthToken token = new TwitterAuthToken(
                            USER_ID + "-" + UUID.randomUUID().toString().replace("-", ""),
                            UUID.randomUUID().toString().replace("-", ""));
                    callback.success(new Result<>(new TwitterSession(token, USER_ID)));
                }
            }
        });
    }

    /**
     * Authorization completes without an activity of its own, so no result is ever pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
