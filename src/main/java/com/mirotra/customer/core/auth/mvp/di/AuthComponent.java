/*
 * Declares the scoped component that injects AuthActivity and hands out LoginPresenter instances
 * built from the auth module.
 */
package com.mirotra.customer.core.auth.mvp.di;

import app.order.component.scope.ComponentScope;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;

@ComponentScope
public interface AuthComponent {
    void inject(AuthActivity authActivity);
    LoginPresenter getPresenter();
}
