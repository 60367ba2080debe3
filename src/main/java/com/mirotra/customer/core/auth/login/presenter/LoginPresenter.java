/*
 * Drives the login screen's authentication flows. Each public flow makes one auth API request
 * through the application's component, or two chained with flatMap. On success it builds a
 * PosAccount for the phone and AccountData from the returned tokens, then registers them through
 * completeLogin. Failures go to handleError, which shows the error and then calls onErrorHandled.
 * Several flows first store the phone as a FullName in a SavedPhoneStore holder, which getState
 * reads back.
 */
package com.mirotra.customer.core.auth.login.presenter;

import android.accounts.Account;

import app.storage.Holder;
import app.storage.prefs.SavedPhoneStore;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.account.AccountData;
import com.mirotra.customer.core.auth.account.FullName;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.network.model.RegistrationStatus;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;

import java.util.Date;

public class LoginPresenter
{
    private LoginView view;
    private Holder<FullName> state;

    public LoginPresenter(LoginView view)
    {
        this.view = view;
        // Phones are stored as FullName values whose lastName holds the phone (see publishPhone).
        state = new SavedPhoneStore();
    }

    private void handleAccountNotFound(String senderPhone)
    {
        view.showAccountNotFound(senderPhone);
    }

    /**
     * Adds the account and its tokens through PosAccount, using the view's Context, then passes
     * isNewAccount to setLoading: true after signUp or registerAccount, false after any sign-in or
     * password reset.
     */
    private void completeLogin(Account account, AccountData accountData, Boolean isNewAccount)
    {
        PosAccount.addAccount(account, accountData, view.getContext());
        view.setLoading(isNewAccount);
    }

    private void publishPhone(String senderPhone)
    {
        // The single-argument FullName constructor puts the phone into lastName, so
        // getState().lastName is the last published phone.
        state.set(new FullName(senderPhone));
    }

    public FullName getState()
    {
        return state.get();
    }

    public void checkCustomerInfo(String senderPhone)
    {
        publishPhone(senderPhone);

        Application
                .getComponent()
                .getAuthApi()
                .getCustomerInfo(senderPhone)
                .subscribe(response ->
                {
                    RegistrationStatus info = response.result;

                    // Goes home only when the customer both exists and has completed registration;
                    // any other status, for example existing but incomplete, is handed to
                    // showCustomerInfo.
                    if (info.existing && info.registrationComplete)
                        view.navigateToHome();
                    else
                        view.showCustomerInfo(info);

                }, this::handleError );
    }

    /**
     * Logs in with the invitation code only; senderPhone just names the new PosAccount. Unlike the
     * other sign-in flows it does not publish the phone, and it clears view errors first.
     */
    public void signInWithPin(String senderPhone, String invitationCode)
    {
        view.resetErrors();

        Application
                .getComponent()
                .getAuthApi()
                .externalLogin(invitationCode)
                .subscribe(response ->
                {
                    Account account = new PosAccount(senderPhone);
                    AccountData accountData = new AccountData(response.result);

                    completeLogin(account, accountData, Boolean.FALSE);

                }, error ->
                {
                    // ACCOUNT_NOT_FOUND asks for a phone to attach the login to; every other error
                    // goes to handleError.
                    if (error instanceof PosErrorContainer )
                    {
                        PosErrorContainer errorContainer = (PosErrorContainer) error;

                        if (errorContainer.hasError(ErrorCode.ACCOUNT_NOT_FOUND))
                            handleAccountNotFound(invitationCode);
                        else
                            handleError(error);
                    }
                    else
                        handleError(error);
                });
    }

    /**
     * Registers with the invitation code and account id, then logs in with the same code; flatMap
     * starts the login only after registration succeeds, and a failure in either step reaches
     * handleError.
     */
    public void signUp( String senderPhone, String invitationCode, String accountId )
    {
        Application.getComponent().getAuthApi().externalRegister( invitationCode, accountId)
                .flatMap( result -> Application.getComponent().getAuthApi().externalLogin(invitationCode) )
                .subscribe( response ->
                    {
                        Account account = new PosAccount(senderPhone);
                        AccountData accountData = new AccountData(response.result);

                        completeLogin( account, accountData, Boolean.TRUE);

                    }, this::handleError);
    }

    public void requestCode( String phone )
    {
        publishPhone(phone);

        // On success opens the code screen for the same phone; onCodeSent opens it without any
        // request.
        Application.getComponent().getAuthApi().forgotPassword(phone)
                .subscribe( response -> view.openCodeScreen(phone), this::handleError);
    }

    public void goBack()
    {
        view.navigateToMain();
    }

    public void onCodeSent(String phone)
    {
        view.openCodeScreen(phone);
    }

    /**
     * Confirms the reset code and new password, then logs in with that new password, so a
     * successful reset ends signed in.
     */
    public void resetPassword( String senderPhone, String code, String password)
    {
        Application.getComponent().getAuthApi().confirmForgotPassword(senderPhone, code, password)
                .flatMap( result -> Application.getComponent().getAuthApi().login(senderPhone, password) )
                .subscribe( response ->
                    {
                        Account account = new PosAccount(senderPhone);
                        AccountData accountData = new AccountData(response.result);

                        completeLogin(account, accountData, Boolean.FALSE);

                    }, this::handleError);
    }

    public void signInWithPassword( String senderPhone, String password )
    {
        publishPhone(senderPhone);

        Application.getComponent().getAuthApi().login(senderPhone, password)
                .subscribe( response ->
                    {
                        Account account = new PosAccount(senderPhone);
                        AccountData accountData = new AccountData(response.result);

                        completeLogin(account, accountData, Boolean.FALSE);

                    }, this::handleError);
    }

    /**
     * Creates the account and then signs in with the same phone and password; completeLogin is
     * told this is a new account.
     */
    public void registerAccount( String email, String password, String senderPhone, String firstName, String lastName, Date dob )
    {
        publishPhone(senderPhone);

        Application.getComponent().getAuthApi().register(email, password, senderPhone, firstName, lastName, dob)
                .flatMap( x -> Application.getComponent().getAuthApi().login(senderPhone, password) )
                .subscribe( response ->
                {
                    Account account = new PosAccount(senderPhone);
                    AccountData accountData = new AccountData(response.result);

                    completeLogin( account, accountData, Boolean.TRUE );

                }, this::handleError);
    }

    /**
     * Shows the error and then calls onErrorHandled, in that order; ACCOUNT_NOT_FOUND in
     * signInWithPin takes the other path and skips both.
     */
    public void handleError(Throwable error)
    {
        view.showError(error);
        view.onErrorHandled();
    }
}
