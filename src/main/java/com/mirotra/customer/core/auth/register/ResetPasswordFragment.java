/*
 * Shows a password-reset form with a phone number and country picker, a confirmation code and a
 * new password entered twice, then asks the host's LoginPresenter to reset the password. The host
 * activity serves both as the LoginView that owns the dialog, error state and submit button and as
 * the PresenterProvider that supplies the presenter, so it must implement both. onViewReady finds
 * the views. onViewCreated prefills the phone and wires listeners that keep the helper hints
 * current. The dialog's reset action runs submit, which validates the input, turns the phone into
 * E.164 and forwards it.
 */
package com.mirotra.customer.core.auth.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.common.util.AppLogger;
import app.common.util.FormValidators;
import app.common.util.ToastUtils;
import app.ui.base2.BaseFragment;
import app.common.utils.ApiLocator;
import app.common.helpers.CollectionUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class ResetPasswordFragment extends BaseFragment {
    private static final String TAG = "ResetPasswordFragment";

    private TextInputEditText codeEditText;
    private TextInputLayout codeLayout;
    private TextInputEditText passwordEditText;
    private TextInputLayout passwordLayout;
    private TextInputEditText repeatPasswordEditText;
    private TextInputLayout repeatPasswordLayout;

    private PhoneNumberEditText phoneNumberEditText;
    private TextInputLayout phoneNumberLayout;
    /**
     * The picked country drives the phone field's region and is the default region when submit
     * parses the number.
     */
    CountryListPicker countryCodePicker;

    /**
     * Guards submit against re-entry while the presenter call is running.
     */
    private boolean submitting;

    /**
     * Stores only the layout id, so onViewCreated finds no phone_number and leaves the phone field
     * empty.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_reset_password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance plus the phone_number key that onViewCreated uses to prefill the field;
     * when the country picker is on, the value must be in international form to parse.
     */
    public static Fragment newInstanceWithPhoneNumber(String phoneNumber) {
        Fragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_reset_password);
        args.putString("phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onViewReady(View view) {
        codeEditText = findView(R.id.confirmation_code);
        codeLayout = findView(R.id.confirmation_code_layout);
        passwordEditText = findView(R.id.password);
        passwordLayout = findView(R.id.password_layout);
        repeatPasswordEditText = findView(R.id.repeat_password);
        repeatPasswordLayout = findView(R.id.repeat_password_layout);
        phoneNumberEditText = findView(R.id.auth_phoneNumber);
        phoneNumberLayout = findView(R.id.phone_input_layout);
        countryCodePicker = findView(R.id.countryCode);
        // The picker is hidden rather than removed, so later code can still read and set its
        // country in both modes.
        countryCodePicker.setVisibility(ApiLocator.isCountryPickerEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both factory methods set arguments, so this is non-null for fragments created through
        // them.
        Bundle extras = getArguments();
        // Region settings give the starting country for both the picker and the phone field's
        // formatting region.
        String defaultCountryCode = Application.getComponent().getRegionSettings().getCountryCode();
        countryCodePicker.setCodeByCca2(defaultCountryCode);
        phoneNumberEditText.setRegion(defaultCountryCode);
        // Keeps the phone field's region in step with every later pick.
        countryCodePicker.setOnCodePickedListener(country -> phoneNumberEditText.setRegion(country.cca2));
        String phoneNumber = extras.getString("phone_number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            // Without the picker the number is shown exactly as passed, with no parsing.
            if (!ApiLocator.isCountryPickerEnabled()) {
                phoneNumberEditText.setText(phoneNumber);
            } else {
                // Split the passed number into its region and the national part
                try {
                    // With a null default region the library accepts only international numbers
                    // with a leading plus, and anything else throws and is handled below. For
                    // example, +44 20 7946 0958 yields region GB and national text 020 7946 0958.
                    PhoneNumber parsedPhoneNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, null);
                    String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(parsedPhoneNumber);
                    // Only a non-empty region code moves the picker and the field away from the
                    // default set above.
                    if (!TextUtils.isEmpty(regionCode)) {
                        countryCodePicker.setCodeByCca2(regionCode);
                        phoneNumberEditText.setRegion(regionCode);
                    }
                    String formattedNumber = PhoneNumberUtil.getInstance().format(
                            parsedPhoneNumber,
                            PhoneNumberFormat.NATIONAL);
                    phoneNumberEditText.setText(formattedNumber);
                } catch (NumberParseException e) {
                    // The passed text is not put into the field here, so the field stays empty and
                    // shows the invalid-phone error.
                    AppLogger.logException(e);
                    phoneNumberLayout.setErrorEnabled(true);
                    phoneNumberLayout.setError(getString(R.string.phone_not_valid));
                }
            }
        }
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears any error set by validation or submit before the hint is
                // refreshed.
                phoneNumberLayout.setErrorEnabled(false);
                updatePhoneHelper();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus changes refresh the hint too, so it shows when an empty field is entered or left.
        phoneNumberEditText.setOnFocusChangeListener((v, hasFocus) -> updatePhoneHelper());
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                codeLayout.setErrorEnabled(false);
                updateCodeHelper();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        codeEditText.setOnFocusChangeListener((v, hasFocus) -> updateCodeHelper());

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the phone and code fields, editing a password leaves any shown error in
                // place; only the hint updates.
                updatePasswordHelper();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordEditText.setOnFocusChangeListener((v, hasFocus) -> updatePasswordHelper());

        repeatPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRepeatPasswordHelper();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        repeatPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> updateRepeatPasswordHelper());

        // The reset button of the host's dialog is the only trigger for submit.
        getViewCallback().showDialog(getString(R.string.reset), v -> {
            submit();
        });

        // Same host call that submit makes after marking an invalid phone, followed by enabling
        // the submit button.
        getViewCallback().onErrorHandled();
        getViewCallback().setSubmitEnabled(true);
    }

    /**
     * Casts the current activity; this throws ClassCastException if the host is not a LoginView,
     * and getActivity returns null once the fragment is detached.
     */
    private LoginView getViewCallback() {
        return (LoginView) getActivity();
    }

    private LoginPresenter getPresenter() {
        // requireActivity throws IllegalStateException when the fragment is detached, instead of
        // returning null.
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    private void updateCodeHelper() {
        // Only a helper hint for an empty code; any text hides it, and the actual error is set
        // only by validateInput.
        if (codeEditText.length() == 0) {
            codeLayout.setHelperText(getString(R.string.cannot_be_empty));
        } else {
            codeLayout.setHelperTextEnabled(false);
        }
    }

    private void updatePasswordHelper() {
        // Six characters is the threshold shown in the hint: after five it is still visible, and
        // the sixth hides it. The hint is separate from FormValidators.getPasswordError, which
        // decides validity at submit.
        if (passwordEditText.length() < 6) {
            passwordLayout.setHelperText(getString(R.string.password_length_error, 6));
        } else {
            passwordLayout.setHelperTextEnabled(false);
        }
    }

    private void updateRepeatPasswordHelper() {
        // Same six-character hint, applied to the repeated password.
        if (repeatPasswordEditText.length() < 6) {
            repeatPasswordLayout.setHelperText(getString(R.string.password_length_error, 6));
        } else {
            repeatPasswordLayout.setHelperTextEnabled(false);
        }
    }

    private void updatePhoneHelper() {
        // Checks the raw length, so any character, spaces included, hides the empty hint.
        if (phoneNumberEditText.length() == 0) {
            phoneNumberLayout.setHelperText(getString(R.string.cannot_be_empty));
        } else {
            phoneNumberLayout.setHelperTextEnabled(false);
        }
    }

    private void submit() {
        // Returns at once while an earlier submit is still running.
        if (submitting)
            return;

        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeatPassoword = repeatPasswordEditText.getText().toString();
        // Trimmed so that surrounding spaces neither count as content nor reach the parser.
        String phoneNumber = phoneNumberEditText.getText().toString().trim();
        String defaultCountry = Application.getComponent().getRegionSettings().getCountryCode();

        // Nothing is sent when validation fails; validateInput has already marked the offending
        // fields.
        if (validateInput()) {
            try {
                // Parses with the picker's country as the default region and formats to E.164; for
                // example, 0501234567 with region UA becomes +380501234567. A parse failure jumps
                // to the catch and skips both the match check and the presenter call.
                String parsedPhoneNumber = PhoneNumberUtil.getInstance().format(
                        PhoneNumberUtil.getInstance().parse(phoneNumber, countryCodePicker.getPickedCallingCode().cca2),
                        PhoneNumberFormat.E164);

                if (CollectionUtils.isBlank(phoneNumber)) {
                    phoneNumberLayout.setErrorEnabled(true);
                    phoneNumberLayout.setError(getString(R.string.cannot_be_empty));
                }
                // Both password fields get the mismatch error plus a toast, and nothing is sent.
                if (!password.equals(repeatPassoword)) {
                    passwordLayout.setErrorEnabled(true);
                    passwordLayout.setError(getString(R.string.passwords_dont_match));
                    repeatPasswordLayout.setErrorEnabled(true);
                    repeatPasswordLayout.setError(getString(R.string.passwords_dont_match));
                    ToastUtils.showShortToast(this, R.string.passwords_dont_match);
                    return;
                }

                // Set before the presenter call and cleared right after it returns.
                submitting = true;

                // Clears the host's errors from any earlier attempt before the new request.
                getViewCallback().resetErrors();
                // Sends the E.164 number, not the text as typed.
                getPresenter().resetPassword(parsedPhoneNumber, code, password);

                submitting = false;
            } catch (NumberParseException e) {
                phoneNumberLayout.setErrorEnabled(true);
                phoneNumberLayout.setError(getString(R.string.phone_not_valid));

                getViewCallback().onErrorHandled();
            }
        }
    }

    private boolean validateInput() {
        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeatPassowrd = repeatPasswordEditText.getText().toString();
        String phoneNumber = phoneNumberEditText.getText().toString().trim();

        // A blank phone gets an error mark here but does not change the returned value; a blank
        // number then fails parsing in submit.
        if (CollectionUtils.isBlank(phoneNumber)) {
            phoneNumberLayout.setErrorEnabled(true);
            phoneNumberLayout.setError(getString(R.string.cannot_be_empty));
        }

        // All three checks run even after one fails, so every bad field is marked in one pass.
        boolean isValid = true;

        // A non-null result is treated as the error message and shown as is, while null means the
        // text passed.
        String error = FormValidators.getEmptyError(code);
        if (error != null) {
            codeLayout.setErrorEnabled(true);
            codeLayout.setError(error);
            isValid = false;
        }

        error = FormValidators.getPasswordError(password);
        if (error != null) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(error);
            isValid = false;
        }

        // The repeat field gets the same password rule; whether it matches the first password is
        // checked later in submit.
        error = FormValidators.getPasswordError(repeatPassowrd);
        if (error != null) {
            repeatPasswordLayout.setErrorEnabled(true);
            repeatPasswordLayout.setError(error);
            isValid = false;
        }

        return isValid;
    }
}
