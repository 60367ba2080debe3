/*
 * Runs the phone-and-password sign-in step. Both fields are validated together, the phone is
 * normalised to E164 using the picked country, and the presenter is asked to sign in. The
 * activity's shared button and the keyboard's Go action both lead to submitLogin. Text watchers
 * and focus listeners show or hide the per-field "cannot be empty" errors as the user types. The
 * forgot-password link hides the keyboard and calls the presenter's goBack. Phone pre-fill and
 * region setup follow the same steps as the recovery screen.
 */
package com.mirotra.customer.core.auth.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.base2.BaseFragment;
import lib.base.android.app.util.helpers.ExceptionLogger;
import lib.base.android.app.util.helpers.InputValidator;
import lib.base.android.app.util.phone.PhoneConfig;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.auth.account.FullName;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "LoginFragment";
    PhoneNumberEditText phoneEdit;
    EditText passwordEdit;
    TextInputLayout passwordInputLayout, phoneInputLayout;
    CountryListPicker countryCodePicker;
    TextView forgetPasswordText;

    /**
     * Runs both checks without stopping at the first failure, so a bad phone and a bad password
     * show their errors at the same time. Returns true only when neither validator reports a
     * message.
     */
    private boolean validateInputs(){
        String phone = phoneEdit.getText().toString().trim();
        // The password is not trimmed, unlike the phone, so spaces count toward what the validator
        // and sign-in receive.
        String password = passwordEdit.getText().toString();

        boolean isValid = true;

        String phoneErrorMsg = InputValidator.getPhoneError(phone);

        if (phoneErrorMsg != null){
            phoneInputLayout.setErrorEnabled(true);
            phoneInputLayout.setError(phoneErrorMsg);
            isValid = false;
        }

        String errorMsg = InputValidator.getPasswordError(password);
        if (errorMsg != null){
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError(errorMsg);
            isValid = false;
        }

        return isValid;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private LoginView getLoginView() {
        return (LoginView) getActivity();
    }

    /**
     * Casts the activity on every call instead of caching the presenter. It fails the same way as
     * the view accessor if the activity lacks the interface or the fragment is detached.
     */
    private LoginPresenter getAuthManager() {
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    public static Fragment  newInstance() {
        Fragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_login);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReady(View view) {
        phoneEdit = (PhoneNumberEditText) findView(R.id.homephone_edit);
        passwordEdit = (EditText) findView(R.id.password_edit);
        passwordInputLayout = (TextInputLayout) findView(R.id.password_edit_layout);
        phoneInputLayout = (TextInputLayout) findView(R.id.phone_input_layout);
        countryCodePicker = (CountryListPicker) findView(R.id.countryCode);

        // Hidden in single-country mode, but its code is still set below and used as the parsing
        // region.
        countryCodePicker.setVisibility(PhoneConfig.isMultiCountry() ? View.VISIBLE : View.GONE);

        forgetPasswordText = (TextView) findView(R.id.forgetPassword_text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers submitLogin on the activity's shared button under the sign-in label, clears
        // earlier errors and enables the button.
        getLoginView().showDialog(getString(R.string.sign_in_button), v -> submitLogin());
        getLoginView().onErrorHandled();
        getLoginView().setSubmitEnabled(true);

        FullName fullName = getAuthManager().getState();
        String defaultCountryCode = Application.getComponent().getRegionSettings().getCountryCode();
        countryCodePicker.setCodeByCca2(defaultCountryCode);
        phoneEdit.setRegion(defaultCountryCode);
        // Focus changes only ever hide the phone error, and only when the field has text. An empty
        // field keeps whatever error it has.
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (phoneEdit.length() > 0){
                phoneInputLayout.setErrorEnabled(false);
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the empty error the moment the field is cleared. Any other edit hides
                // every phone error, including validation and parse messages.
                if (phoneEdit.length() == 0){
                    phoneInputLayout.setErrorEnabled(true);
                    phoneInputLayout.setError(getString(R.string.cannot_be_empty));
                } else {
                    phoneInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's Go action submits the form and consumes the event. Other actions return
        // false so the default handling still runs.
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitLogin();
                return true;
            }
            return false;
        });
        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // Mirrors the phone focus rule: leaving or entering a non-empty password field hides
            // its error.
            if (passwordEdit.length() > 0){
                passwordInputLayout.setErrorEnabled(false);
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordEdit.length() == 0){
                    passwordInputLayout.setErrorEnabled(true);
                    passwordInputLayout.setError(getString(R.string.cannot_be_empty));
                } else {
                    passwordInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryCodePicker.setOnCodePickedListener(ccc -> phoneEdit.setRegion(ccc.cca2));

        // Single-country mode puts the stored value into the field as it is. Multi-country mode
        // parses it (a leading plus is needed, since there is no default region), moves the picker
        // to the number's region when one is found, and shows the national form.
        if (fullName != null) {
            if (!PhoneConfig.isMultiCountry()) {
                phoneEdit.setText(fullName.getFullName());
            } else {
                try {
                    final Phonenumber.PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(fullName.getFullName(), null);
                    String countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(numberProto);
                    if (!TextUtils.isEmpty(countryCode)) {
                        countryCodePicker.setCodeByCca2(countryCode);
                        phoneEdit.setRegion(countryCode);
                    }
                    phoneEdit.setText(PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                } catch (NumberParseException e) {
                    ExceptionLogger.log(e);
                    phoneInputLayout.setErrorEnabled(true);
                    phoneInputLayout.setError(getString(R.string.phone_not_valid));
                }
            }
        }

        // Hides the keyboard before calling the presenter's goBack.
        forgetPasswordText.setOnClickListener(v -> {
            dismissInput();
            getAuthManager().goBack();
        });
    }

    /**
     * Errors are reset and the keyboard dismissed before parsing. So if parsing fails, the
     * invalid-phone message is set after the reset and the view is told the error was handled.
     */
    public void submitLogin() {
        if (validateInputs()){
            String normalPhone;
            getLoginView().resetErrors();
            dismissInput();
            String phone = phoneEdit.getText().toString().trim();
            try {
                Application.getComponent().getRegionSettings().getCountryCode();
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The picked country is the default region. For example, with GB, "07700 900123"
                // formats to "+447700900123", and input that starts with a plus ignores the
                // region.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(phone, countryCodePicker.getPickedCallingCode().cca2);
                normalPhone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

                String password = passwordEdit.getText().toString();
                getAuthManager().signInWithPassword(normalPhone, password);
            } catch (NumberParseException ex) {
                phoneInputLayout.setErrorEnabled(true);
                phoneInputLayout.setError(getString(R.string.phone_not_valid));
                getLoginView().onErrorHandled();
            }
        }
    }
}
