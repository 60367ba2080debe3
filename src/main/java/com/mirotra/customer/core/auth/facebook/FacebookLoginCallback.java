/*
 * Bridges the Facebook login SDK to the login presenter. A successful login passes the access
 * token's user id and token string to signInWithPin. An error is handed to handleError, and a
 * cancelled login leaves the presenter untouched.
 */
package com.mirotra.customer.core.auth.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    private final LoginPresenter presenter;

    public FacebookLoginCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        presenter.signInWithPin(accessToken.getUserId(), accessToken.getToken());
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    @Override
    public void onError(FacebookException e) {
        presenter.handleError(e);
    }
}
