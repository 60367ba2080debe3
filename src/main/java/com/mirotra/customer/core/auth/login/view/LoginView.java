/*
 * Contract the login screen implements for LoginPresenter: navigation, error and loading display,
 * customer status, and the Context used to register an account.
 */
package com.mirotra.customer.core.auth.login.view;

import android.content.Context;
import android.view.View;

import com.mirotra.customer.core.auth.model.PhoneEntry;
import com.mirotra.customer.core.auth.network.model.RegistrationStatus;

public interface LoginView
{
    void showEmailInput();
    void showLoadingIndicator();
    void hideLoadingIndicator();

    void showCustomerInfo(RegistrationStatus info);
    void showError(Throwable error);
    void setSubmitEnabled(boolean enabled);
    void resetErrors();

    void openCodeScreen(String phone);
    void hideKeyboard();
    void onErrorHandled();

    void showDialog(String message, View.OnClickListener listener);
    void showAccountNotFound(String errMsg);

    void showPhoneEntry(PhoneEntry phoneEntry);

    /**
     * LoginPresenter passes this Context to PosAccount when adding the account.
     */
    Context getContext();

    void navigateToHome();
    void setLoading(boolean loading);
    void navigateToMain();

}
