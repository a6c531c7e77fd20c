// Stand-in for Twitter Kit (core): TwitterAuthConfig.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        // The key and secret are kept as given, while the library trims both.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
