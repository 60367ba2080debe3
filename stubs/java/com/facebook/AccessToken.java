// Stand-in for the Facebook Login SDK here: a plain local sign-in for one test identity, with no network.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Here the token is only kept in memory, whereas the SDK's setCurrentAccessToken also caches
     * it and notifies trackers.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + ", permissions=" + permissions + "}";
    }
}
