// Stand-in for the Facebook Android SDK (core): AccessToken.
package com.facebook;

import java.util.Collections;
import java.util.List;

/**
 * Holds a token, user id and read-only permission list; unlike the SDK's public getUserId and
 * getPermissions, this stub exposes the id and list only within its package.
 */
public final class AccessToken {

    private final String token;
    private final String userId;
    private final List<String> permissions;

    public AccessToken(String token, String userId, List<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableList(permissions);
    }

    public String getToken() {
        return token;
    }

    String userId() {
        return userId;
    }

    List<String> permissions() {
        return permissions;
    }
}
