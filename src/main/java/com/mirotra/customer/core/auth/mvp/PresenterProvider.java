/*
 * Declares the one method through which a host hands out its LoginPresenter.
 */
package com.mirotra.customer.core.auth.mvp;

import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;

public interface PresenterProvider {
    LoginPresenter getPresenter();
}
