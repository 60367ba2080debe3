// Stand-in for the Facebook Login SDK here: a plain local sign-in for one test identity, with no network.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the token; the SDK's LoginResult also carries the recently granted and denied
 * permissions.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
