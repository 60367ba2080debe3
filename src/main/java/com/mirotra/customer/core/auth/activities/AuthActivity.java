/*
 * Hosts the authentication screens, starting with AuthFragment, and carries out the LoginView
 * callbacks that the injected LoginPresenter issues by swapping fragments, toggling between
 * loading and content views, or showing a bottom action button. Dependencies are injected in
 * onCreate through DaggerAuthComponent, and fragments reach the presenter through getPresenter.
 * The flow ends with RESULT_OK whenever hideLoadingIndicator runs, which happens through
 * setLoading(false) or when the verification dialog is dismissed. If an account is already stored,
 * the activity finishes at once with RESULT_CANCELED. Back presses on login, register and reset
 * screens unwind the back stack in larger jumps instead of one entry at a time.
 */
package com.mirotra.customer.core.auth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import app.common.util.DialogFactory;
import app.common.util.LoadingController;
import app.common.util.ThemeAttributes;
import app.common.util.ViewAnimations;
import app.order.fragment.VerifyContactFragment;
import app.ui.base.BaseActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.auth.mvp.di.DaggerAuthComponent;
import com.mirotra.customer.core.auth.mvp.modules.AuthModule;
import com.mirotra.customer.core.auth.model.PhoneEntry;
import com.mirotra.customer.core.auth.network.model.RegistrationStatus;
import com.mirotra.customer.core.auth.register.AuthFragment;
import com.mirotra.customer.core.auth.register.AuthWebFragment;
import com.mirotra.customer.core.auth.register.ForgetPasswordFragment;
import com.mirotra.customer.core.auth.register.LoginFragment;
import com.mirotra.customer.core.auth.register.PhoneEnterFormFragment;
import com.mirotra.customer.core.auth.register.RegisterFragment;
import com.mirotra.customer.core.auth.register.ResetPasswordFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.di.AppComponent;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class AuthActivity extends BaseActivity implements LoginView, PresenterProvider, VerifyContactFragment.ResultListener {

    /**
     * The returned layout must contain loading_ui, content_ui, auth_bottomButton and auth_content,
     * because onCreate and setSubmitEnabled look these views up by id.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.auth_a;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static final String TAG = "AuthActivity";

    public static final String EXTRA_TOKEN_TYPE = "com.yumasoft.ypos.pizzeriyka.customer.EXTRA_TOKEN_TYPE";
    /**
     * onCreate only checks that this extra is present and never reads its value; the dialog text
     * itself comes from EXTRA_ERROR_TEXT.
     */
    public static final String EXTRA_ERROR_CLASS_SIMPLE_NAME = "error_class_simple_name";
    public static final String EXTRA_ERROR_TEXT = "error_text";
    /**
     * Back-stack name given to LoginFragment and RegisterFragment when they are pushed;
     * onBackPressed pops back to this name, including that entry.
     */
    public static final String START_SCREEN_TAG = "start_screen_tag";

    /**
     * Null until injectDependencies runs in onCreate; getPresenter returns whatever is stored
     * here.
     */
    @Inject
    LoginPresenter presenter;

    Button bottomButton;
    /**
     * Switches between loading_ui and content_ui with fades: resetErrors shows the loading view
     * and onErrorHandled shows the content again.
     */
    private LoadingController stateView;

    @Override
    protected Fragment createStartFragment() {
        return AuthFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies(Application.getComponent());
        stateView = new LoadingController.StateLayoutBuilder()
                .setLoadingView(findViewById(R.id.loading_ui))
                .setContentView(findViewById(R.id.content_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        bottomButton = findViewById(R.id.auth_bottomButton);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ThemeAttributes.getThemeColor(this, R.attr.yp_auth_status_bar_color));

        // finish() does not end onCreate, so the error-dialog check below still runs even when the
        // activity is closing.
        if(PosAccount.getAccount(this) != null){
            setResult(RESULT_CANCELED);
            finish();
        }

        if (getIntent().getStringExtra(EXTRA_ERROR_CLASS_SIMPLE_NAME) != null) {
            showMessageDialog(DialogFactory.createErrorMessageDialog(this, getIntent().getStringExtra(EXTRA_ERROR_TEXT)));
        }
    }

    /**
     * Every result goes only to the fragment currently on top, so other fragments in the stack
     * never receive it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The component is built from the app component plus an AuthModule bound to this activity, and
     * inject fills the presenter field.
     */
    protected void injectDependencies(AppComponent appComponent) {
        DaggerAuthComponent.builder()
                .applicationModule(appComponent)
                .authModule(new AuthModule(this))
                .build().inject(this);
    }

    /**
     * true shows a VerifyContactFragment dialog; false finishes the activity with RESULT_OK
     * through hideLoadingIndicator.
     */
    @Override
    public void setLoading(boolean value) {
        if (value) {
            VerifyContactFragment fragment = VerifyContactFragment.newInstance(true, false);
            fragment.show(getSupportFragmentManager(), null);
            showDialog(fragment);
        } else {
            hideLoadingIndicator();
        }
    }

    /**
     * isSuccess is not checked, so any dismissal ends the flow with RESULT_OK.
     */
    @Override
    public void onVerifyDismissed(VerifyContactFragment fragment, boolean isSuccess) {
        hideLoadingIndicator();
    }

    @Override
    public void showError(Throwable error) {
        showMessageDialog(ApiHelper.showErrorDialog(error, this));
    }

    /**
     * The bottom button acts as the dialog: it takes the given label and click listener, then
     * slides in from the bottom.
     */
    @Override
    public void showDialog(String s, View.OnClickListener onClick) {
        bottomButton.setOnClickListener(onClick);
        bottomButton.setText(s);

        ViewAnimations.fadeInWithAnimation(bottomButton, null, R.anim.slide_from_bottom);
    }

    /**
     * The keyboard is hidden before any pop so it does not stay open over the screen that is
     * revealed.
     */
    @Override
    public void onBackPressed() {
        BaseFragment.hideSoftKeyboard(this);

        Fragment topFragment = getCurrentFragment();
        // Two immediate pops remove the reset screen and the entry beneath it in one back press.
        if (topFragment instanceof ResetPasswordFragment) {
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().popBackStackImmediate();
        } else if(topFragment instanceof LoginFragment || topFragment instanceof RegisterFragment) {
            // For example, with the stack Login(START_SCREEN_TAG) then Register above it, one
            // press removes both entries; if no entry has that name, the default back behaviour
            // runs.
            if (!getSupportFragmentManager().popBackStackImmediate(START_SCREEN_TAG, 1)) {// pops back to the start screen, including it
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void resetErrors() {
        stateView.showLoading();
    }

    @Override
    public void navigateToMain() {
        replaceFragmentWithSlide(ForgetPasswordFragment.newInstance());
    }

    @Override
    public void navigateToHome() {
        pushFragmentWithAnimation(LoginFragment.newInstance(), START_SCREEN_TAG, R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void openCodeScreen(String email) {
        replaceFragmentWithSlide(ResetPasswordFragment.newInstanceWithPhoneNumber(email));
    }

    @Override
    public void showPhoneEntry(PhoneEntry phoneEntry) {
        pushFragmentWithAnimation(AuthWebFragment.newInstance(phoneEntry), "", R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void showEmailInput() {
        replaceFragmentWithSlide(ResetPasswordFragment.newInstance());
    }

    /**
     * true dims auth_content with the theme's yp_auth_dim_color; false makes it transparent.
     */
    @Override
    public void setSubmitEnabled(boolean enables) {
        findViewById(R.id.auth_content).setBackgroundColor(enables ? ThemeAttributes.getThemeColor(this, R.attr.yp_auth_dim_color) : getResources().getColor(R.color.transparent));
    }

    @Override
    public void showAccountNotFound(String email) {
        replaceFragmentWithSlide(PhoneEnterFormFragment.newInstance(email));
    }

    @Override
    public void showCustomerInfo(RegistrationStatus registrationStatus) {
        pushFragmentWithAnimation(RegisterFragment.newInstance(registrationStatus), START_SCREEN_TAG, R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void showLoadingIndicator() {
        // The button is faded out only when it is visible, so repeated calls do not animate a
        // button that is already hidden.
        if(bottomButton.getVisibility() == View.VISIBLE){
            ViewAnimations.fadeOutIfVisible(bottomButton, null);
        }
    }

    /**
     * Ends the whole authentication flow with RESULT_OK; it does not merely hide an indicator.
     */
    @Override
    public void hideLoadingIndicator() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void hideKeyboard() {
        // Pops one back-stack entry asynchronously rather than hiding the soft keyboard.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onErrorHandled() {
        stateView.showContent();
    }

    @Override
    public LoginPresenter getPresenter() {
        return presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
