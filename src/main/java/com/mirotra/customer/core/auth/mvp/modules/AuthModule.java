/*
 * Holds the login view and builds a new LoginPresenter around it on each providePresenter call.
 */
package com.mirotra.customer.core.auth.mvp.modules;

import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;

public class AuthModule {
    private LoginView view;

    public AuthModule(LoginView view) {
        this.view = view;
    }

    public LoginPresenter providePresenter() {
        return new LoginPresenter(this.view);
    }
}
