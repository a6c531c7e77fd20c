// Part of the stand-in for the LINE SDK: where a finished sign-in keeps its session per channel
// (the SDK keeps it in the app's storage), read by the API client.
package com.linecorp.linesdk.internal;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenCache {

    private static final Map<String, LineAccessToken> TOKENS = new HashMap<>();
    private static final Map<String, LineProfile> PROFILES = new HashMap<>();

    private AccessTokenCache() {
    }

    public static synchronized void save(String channelId, LineAccessToken token, LineProfile profile) {
        TOKENS.put(channelId, token);
        PROFILES.put(channelId, profile);
    }

    public static synchronized LineAccessToken token(String channelId) {
        return TOKENS.get(channelId);
    }

    public static synchronized LineProfile profile(String channelId) {
        return PROFILES.get(channelId);
    }
}
