/*
 * Drives the password-recovery step: a phone field with a country picker whose text is checked,
 * turned into E164 form with libphonenumber and handed to the login presenter. The activity's
 * shared dialog button calls submitPhone, which asks the presenter to send a reset code. The
 * already-have-code link skips that request and goes straight to code entry with the same
 * normalised phone. Both view and presenter are reached by casting the hosting activity, so it has
 * to implement LoginView and PresenterProvider. The view fields are bound in onViewReady and read
 * by onViewCreated and the listeners, so that binding has to be done first.
 */
package com.mirotra.customer.core.auth.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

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

public class ForgetPasswordFragment extends BaseFragment {

    private static final String TAG = "ForgetPasswordFragment";
    PhoneNumberEditText phoneEdit;
    TextInputLayout phoneInputLayout;
    CountryListPicker countryCodePicker;

    /**
     * Returns false and shows the validator's message on the layout whenever getPhoneError reports
     * one. On success it leaves the layout's current error state untouched.
     */
    private boolean validatePhone(String phone){
        String errorMsg = InputValidator.getPhoneError(phone);
        if (errorMsg != null){
            phoneInputLayout.setErrorEnabled(true);
            phoneInputLayout.setError(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Throws ClassCastException if the hosting activity does not implement LoginView, and
     * IllegalStateException from requireActivity once the fragment is detached.
     */
    private LoginView getLoginView() {
        return (LoginView) requireActivity();
    }

    private LoginPresenter getAuthManager() {
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    /**
     * The layout resource travels in the arguments bundle under layoutIdArg rather than being set
     * in the class itself.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_forget_password);
        fragment.setArguments(args);
        return fragment;
    }

    private void submitPhone() {
        // A null Editable becomes an empty string, so the validator sees "" instead of the trim
        // call failing.
        String phone = phoneEdit.getText() != null ? phoneEdit.getText().toString().trim() : "";
        Application.getComponent().getRegionSettings().getCountryCode();
        if (validatePhone(phone)) {
            try {
                // The picked country is the default region for numbers typed without a leading
                // plus. For example, with region GB, "07700 900123" parses and formats to
                // "+447700900123", while "+33…" input ignores the region.
                String defaultRegion = countryCodePicker.getPickedCallingCode().cca2;
                Phonenumber.PhoneNumber phoneNumberObj = PhoneNumberUtil.getInstance().parse(phone, defaultRegion);
                String normalPhone = PhoneNumberUtil.getInstance().format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.E164);
                // Errors are cleared and the keyboard hidden only after parsing succeeds, just
                // before the code request, so a failed parse keeps the old view state.
                getLoginView().resetErrors();
                dismissInput();
                getAuthManager().requestCode(normalPhone);
            } catch (NumberParseException ex) {
                // Input the validator accepted but libphonenumber cannot parse gets the generic
                // invalid-phone message, and the view is told the error has been handled.
                phoneInputLayout.setErrorEnabled(true);
                phoneInputLayout.setError(getString(R.string.phone_not_valid));
                getLoginView().onErrorHandled();
            }
        }
    }

    @Override
    protected void onViewReady(View view) {
        phoneEdit = (PhoneNumberEditText) findView(R.id.homephone_edit);
        phoneInputLayout = (TextInputLayout) findView(R.id.phone_input_layout);
        countryCodePicker = (CountryListPicker) findView(R.id.countryCode);
        // In single-country mode the picker is hidden but still set in onViewCreated, so its code
        // remains the default region used for parsing.
        countryCodePicker.setVisibility(PhoneConfig.isMultiCountry() ? View.VISIBLE : View.GONE);

        setOnClickListener(R.id.auth_alreadyHaveResetCode, v -> {
            // Passes the field text in the same E164 form that the reset request uses. An empty
            // field opens the code screen with an empty phone, to be typed there.
            String phone = phoneEdit.getText() != null ? phoneEdit.getText().toString().trim() : "";
            if (phone.isEmpty()) {
                getAuthManager().onCodeSent(phone);
            } else if (validatePhone(phone)) {
                try {
                    Phonenumber.PhoneNumber phoneNumberObj = PhoneNumberUtil.getInstance().parse(phone, countryCodePicker.getPickedCallingCode().cca2);
                    getAuthManager().onCodeSent(PhoneNumberUtil.getInstance().format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.E164));
                } catch (NumberParseException ex) {
                    phoneInputLayout.setErrorEnabled(true);
                    phoneInputLayout.setError(getString(R.string.phone_not_valid));
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers submitPhone as the action of the activity's shared button under the recovery
        // label, clears any earlier error state and enables the button.
        getLoginView().showDialog(getString(R.string.recovery_button), v -> submitPhone());
        getLoginView().onErrorHandled();
        getLoginView().setSubmitEnabled(true);

        // Picker and field both start on the configured region. The code-picked listener below
        // keeps the field's region equal to the picker's from then on.
        String defaultCountryCode = Application.getComponent().getRegionSettings().getCountryCode();
        countryCodePicker.setCodeByCca2(defaultCountryCode);
        phoneEdit.setRegion(defaultCountryCode);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty-field error appears as soon as the text is cleared. Any non-empty
                // change hides errors, including ones set by validation or parsing.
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

        countryCodePicker.setOnCodePickedListener(ccc -> phoneEdit.setRegion(ccc.cca2));

        // Pre-fills the field from the presenter's stored state when there is one.
        final FullName fullName = getAuthManager().getState();
        if (fullName != null) {
            if (!PhoneConfig.isMultiCountry()) {
                phoneEdit.setText(fullName.getFullName());
            } else {
                try {
                    // With a null default region, libphonenumber only accepts numbers with a
                    // leading plus and an international prefix; anything else throws and lands in
                    // the catch.
                    final Phonenumber.PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(fullName.getFullName(), null);
                    String countryCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(numberProto);
                    // When the library can name no region, the picker and field keep the
                    // configured default.
                    if (!TextUtils.isEmpty(countryCode)) {
                        countryCodePicker.setCodeByCca2(countryCode);
                        phoneEdit.setRegion(countryCode);
                    }
                    // Shows the number in national form, e.g. "+447700900123" becomes "07700
                    // 900123", so that re-parsing it with the picked region gives the same E164
                    // value.
                    phoneEdit.setText(PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                } catch (NumberParseException e) {
                    // On a parse failure the field stays empty, the invalid-phone error is shown,
                    // and the exception is logged.
                    phoneInputLayout.setErrorEnabled(true);
                    phoneInputLayout.setError(getString(R.string.phone_not_valid));
                    ExceptionLogger.log(e);
                }
            }
        }
    }
}
