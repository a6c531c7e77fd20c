// Stand-in for the LINE SDK: api.LineApiClientBuilder. Sign-in SDK, not rebuilt.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.internal.AccessTokenCache;

/**
 * Builds a client that answers from the session a finished sign-in kept for the channel; with no
 * session every call fails.
 */
public class LineApiClientBuilder {

    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty.");
        }
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineCredential> verifyToken() {
                // The SDK checks the token with the LINE server, while this stub succeeds whenever
                // a token is cached for the channel.
                LineAccessToken token = AccessTokenCache.token(channelId);
                return token == null ? LineApiResponse.<LineCredential>createAsError(
                        LineApiResponseCode.INTERNAL_ERROR, new LineApiError("access token is null"))
                        : LineApiResponse.createAsSuccess(new LineCredential(token));
            }

            @Override
            public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
                LineAccessToken token = AccessTokenCache.token(channelId);
                return token == null ? LineApiResponse.<LineAccessToken>createAsError(
                        LineApiResponseCode.INTERNAL_ERROR, new LineApiError("access token is null"))
                        : LineApiResponse.createAsSuccess(token);
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                // The SDK fetches the profile online, but here it exists only if the sign-in asked
                // for the profile scope.
                LineProfile profile = AccessTokenCache.profile(channelId);
                return profile == null ? LineApiResponse.<LineProfile>createAsError(
                        LineApiResponseCode.INTERNAL_ERROR, new LineApiError("access token is null"))
                        : LineApiResponse.createAsSuccess(profile);
            }
        };
    }
}
