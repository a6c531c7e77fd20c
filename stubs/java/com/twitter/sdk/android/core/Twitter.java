// Stand-in for Twitter Kit (core): Twitter. Sign-in SDK, not rebuilt.
package com.twitter.sdk.android.core;

public class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /**
     * Whether initialize was called with a config that holds the app's consumer key.
     */
    public static boolean isInitialized() {
        TwitterConfig current = config;
        return current != null && current.authConfig != null;
    }
}
