// Stand-in for the LINE SDK: auth.LineLoginApi. Sign-in SDK, not rebuilt.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.internal.AccessTokenCache;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The login intent stands for the LINE app's consent screen: it already carries the outcome, the
 * device's one LINE user (an id made once per process) with a fresh access token, or a
 * cancellation when a test has set {@link #setCancelSignIn(boolean)}. Handing it back as the
 * activity result, as the LINE app would, lets {@link #getLoginResultFromIntent(Intent)} read it;
 * a successful sign-in keeps its session for the channel, for the API client.
 */
public final class LineLoginApi {

    static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    private static final String EXTRA_CHANNEL_ID = "lineChannelId";
    private static final String EXTRA_SCOPES = "lineScopes";
    private static final String EXTRA_USER_ID = "lineUserId";
    private static final String EXTRA_ACCESS_TOKEN = "lineAccessToken";
    private static final String EXTRA_CANCELLED = "lineCancelled";
    private static final String USER_ID = "U" + UUID.randomUUID().toString().replace("-", "");

    private static volatile boolean cancelSignIn;

    private LineLoginApi() {
    }

    /**
     * For tests: while set, login intents come back cancelled, as when the user backs out.
     */
    public static void setCancelSignIn(boolean cancel) {
        cancelSignIn = cancel;
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) {
            scopes.add(scope.getCode());
        }
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        if (cancelSignIn) {
            intent.putExtra(EXTRA_CANCELLED, true);
        } else {
            intent.putExtra(EXTRA_USER_ID, USER_ID);
            intent.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", ""));
        }
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CHANNEL_ID)) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError("Callback intent is null or not a login result."));
        }
        if (intent.getBooleanExtra(EXTRA_CANCELLED, false)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled"));
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (userId == null || token == null) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
                    new LineApiError("Authentication failed."));
        }
        ArrayList<String> scopes = intent.getStringArrayListExtra(EXTRA_SCOPES);
        LineAccessToken accessToken = new LineAccessToken(token);
        LineProfile profile = scopes != null && scopes.contains(Scope.PROFILE.getCode()) ? new LineProfile(userId) : null;
        AccessTokenCache.save(intent.getStringExtra(EXTRA_CHANNEL_ID), accessToken, profile);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(accessToken), null);
    }
}
