/*
 * Builds a registration form whose fields come from a server-supplied RegistrationStatus list,
 * checks it, and submits it to the login presenter. newInstance stores that status as JSON in the
 * arguments, and onCreate parses it back into customerInfo. onViewReady binds the views and sets
 * up the birthday picker. onViewCreated wires the host's submit button, sets the phone region and
 * prefill, then rebuilds the field container to hold only the listed fields, each with its own
 * live helper-text checks. On submit, validateForm marks every failing listed field; only if all
 * pass does submitRegistration read the visible fields, format the phone as E.164 and call
 * registerAccount with the stored day-and-month birthday.
 */
package com.mirotra.customer.core.auth.register;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ui.base2.BaseFragment;
import app.analytics.Analytics;
import app.analytics.firebase.FunnelStep;
import app.common.util.AppLogger;
import app.common.util.FormValidators;
import app.common.util.YearHidableDatePickerDialog;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.utils.ApiLocator;
import app.common.helpers.CollectionUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.auth.account.FullName;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.network.model.RegistrationField;
import com.mirotra.customer.core.auth.network.model.RegistrationStatus;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The host activity must implement both LoginView and PresenterProvider, because
 * getRegistrationHost and getAuthController cast the activity to those types and would throw
 * ClassCastException otherwise.
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Used by both the live helper text and the submit check for the first name, so "A" (length 1)
     * is rejected while "Al" (length 2) passes.
     */
    private static final int MIN_NAME_LENGTH = 2;

    private static final String TAG = "RegisterFragment";
    /**
     * Stays null when the fragment was created without status info; then onViewCreated keeps the
     * layout's default fields and validateForm returns true without checking anything, since it
     * only walks this list.
     */
    private RegistrationStatus customerInfo;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    TextInputLayout emailLayout;
    TextInputEditText emailEdit;
    TextInputLayout passwordLayout;
    TextInputEditText passwordEdit;
    PhoneNumberEditText phoneEdit;
    TextInputEditText firstNameEdit;
    TextInputLayout firstNameLayout;
    TextInputEditText lastNameEdit;
    TextInputLayout lastNameLayout;
    TextInputEditText birthdayEdit;
    TextInputLayout birthdayLayout;
    ViewGroup container;
    CountryListPicker countryPicker;
    TextInputLayout phoneLayout;
    /**
     * Written only by setBirthday, always with the year replaced by 1904; null until a date is
     * picked or prefilled, and passed unchanged to registerAccount.
     */
    private Date birthday;


    /**
     * Only sets helper text, not an error, so it never blocks submission; the blocking first-name
     * check lives in validateForm.
     */
    private void validateFirstName() {
        if (firstNameEdit.length() < MIN_NAME_LENGTH) {
            firstNameLayout.setHelperText(getString(R.string.name_length_error, MIN_NAME_LENGTH));
        } else {
            firstNameLayout.setHelperTextEnabled(false);
        }
    }


    /**
     * The status is serialized with the shared Gson instance so it can travel in the argument
     * Bundle; onCreate reads it back under the same "ex_customer_info" key, and a null status
     * simply leaves the key out.
     */
    public static Fragment newInstance(RegistrationStatus customerInfo) {
        Fragment fragment = new RegisterFragment();
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_register);
        if (customerInfo != null) {
            args.putString("ex_customer_info", JsonUtils.getGson().toJson(customerInfo));
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The live threshold of 6 is hard-coded here, while the submit-time check uses
     * FormValidators.getPasswordError, so the two rules are kept separately; e.g. a 5-character
     * password shows this helper while typing.
     */
    private void validatePassword() {
        if (passwordEdit.length() < 6) {
            passwordLayout.setHelperText(getString(R.string.password_length_error, 6));
        } else {
            passwordLayout.setHelperTextEnabled(false);
        }
    }

    /**
     * Checks emptiness only; whether the number is actually valid is decided at submit, when
     * PhoneNumberUtil parses it.
     */
    private void validatePhone() {
        if (phoneEdit.length() == 0) {
            phoneLayout.setHelperText(getString(R.string.cannot_be_empty));
        } else {
            phoneLayout.setHelperTextEnabled(false);
        }
    }

    /**
     * The calendar is in UTC so that the chosen day and month do not shift with the device time
     * zone; when date is null it starts from the current day and month.
     */
    private void showBirthdayPicker(Date date) {
        final Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (date != null) {
            birthdayCal.setTime(date);
        }
        // The listener writes into the same captured calendar, then setBirthday pins the year
        // again, so whatever year the dialog returns is discarded.
        final DatePickerDialog dialog = new YearHidableDatePickerDialog(ApiLocator.wrapWithFormatFix(requireContext()), (view, year, month, dayOfMonth) -> {
            birthdayCal.set(year, month, dayOfMonth);
            setBirthday(birthdayCal.getTime());
        }, 1904, birthdayCal.get(Calendar.MONTH), birthdayCal.get(Calendar.DAY_OF_MONTH), true);
        // Dates after the current moment cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.setTitle("");
        setDialog(dialog);
        dialog.show();
    }

    private void setBirthday(Date date) {
        // Nothing is shown or stored unless hasView() is true; a null date only clears the
        // error state.
        if (hasView()) {
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);
                // only day and month are kept, the year is fixed
                calendar.set(Calendar.YEAR, 1904);
                date = calendar.getTime();
                // The visible text holds only day and month; e.g. picking 15 March of any year
                // stores 15 March 1904 (UTC) and shows the FormatUtils day-month form of it.
                birthdayEdit.setText(FormatUtils.formatDayMonth(date));
                this.birthday = date;
            }
            // The error is cleared even for a null date, so a blank prefill does not leave an
            // earlier error showing.
            birthdayLayout.setErrorEnabled(false);
        }
    }

    /**
     * Walks customerInfo.fields in list order and checks every listed field instead of stopping at
     * the first failure, so all errors appear at once; a null status, a null or empty list, or
     * types not handled in the switch leave valid true.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private boolean validateForm() {
        boolean valid = true;
        if (customerInfo != null) {
            List<RegistrationField> fields = customerInfo.fields;
            if (fields != null && !fields.isEmpty()) {
                for (RegistrationField field : customerInfo.fields) {
                    switch (field.type) {
                        // Required email: the empty check runs first and the format check only if
                        // the text is not empty. Optional email: only non-empty text is
                        // format-checked, so a blank optional email passes while "abc" fails.
                        case EMAIL: {
                            String error = null;
                            if (field.required) {
                                String email = emailEdit.getText().toString();
                                error = FormValidators.getEmptyError(email);
                                if (error == null) {
                                    error = FormValidators.getEmailError(email);
                                }
                            } else {
                                String email = emailEdit.getText().toString();
                                if (!TextUtils.isEmpty(email)) {
                                    error = FormValidators.getEmailError(email);
                                }
                            }
                            if (error != null) {
                                valid = false;
                                emailLayout.setErrorEnabled(true);
                                emailLayout.setError(error);
                            } else {
                                emailLayout.setErrorEnabled(false);
                            }
                            break;
                        }
                        // Only required passwords are checked here; an optional password passes
                        // whatever it contains.
                        case PASSWORD: {
                            if (field.required) {
                                String error = FormValidators.getPasswordError(passwordEdit.getText().toString());
                                if (error != null) {
                                    valid = false;
                                    passwordLayout.setErrorEnabled(true);
                                    passwordLayout.setError(error);
                                } else {
                                    passwordLayout.setErrorEnabled(false);
                                }
                            }
                            break;
                        }
                        // Runs whether or not the field is required, and tests only for emptiness;
                        // the number format is checked later, in submitRegistration.
                        case PHONE: {
                            if (CollectionUtils.isEmpty(phoneEdit.getText().toString())) {
                                valid = false;
                                phoneLayout.setErrorEnabled(false);
                                phoneLayout.setError(getString(R.string.cannot_be_empty));
                            }
                            break;
                        }
                        // The empty error wins over the length error: "" gets the empty message,
                        // "A" gets the length message with 2, and "Al" clears the error.
                        case FIRST_NAME: {
                            if (field.required) {
                                String firstName = firstNameEdit.getText().toString();
                                String error = FormValidators.getEmptyError(firstName);
                                if (error != null) {
                                    valid = false;
                                    firstNameLayout.setErrorEnabled(true);
                                    firstNameLayout.setError(error);
                                } else if (firstName.length() < MIN_NAME_LENGTH) {
                                    valid = false;
                                    firstNameLayout.setErrorEnabled(true);
                                    firstNameLayout.setError(getString(R.string.name_length_error, MIN_NAME_LENGTH));
                                } else {
                                    firstNameLayout.setErrorEnabled(false);
                                }
                            }
                            break;
                        }
                        // Only emptiness is checked for the last name, with no minimum length.
                        case LAST_NAME: {
                            if (field.required) {
                                String lastName = lastNameEdit.getText().toString();
                                String error = FormValidators.getEmptyError(lastName);
                                if (error != null) {
                                    valid = false;
                                    lastNameLayout.setErrorEnabled(true);
                                    lastNameLayout.setError(error);
                                } else {
                                    lastNameLayout.setErrorEnabled(false);
                                }
                            }
                            break;
                        }
                        // Checks the displayed text, not the birthday field, so any text already
                        // in the box counts as filled.
                        case BIRTHDAY: {
                            if (field.required) {
                                String birthday = birthdayEdit.getText().toString();
                                String error = FormValidators.getEmptyError(birthday);
                                if (error != null) {
                                    valid = false;
                                    birthdayLayout.setErrorEnabled(true);
                                    birthdayLayout.setError(error);
                                } else {
                                    birthdayLayout.setErrorEnabled(false);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Empty input gets the "cannot be empty" helper; otherwise the helper shows whatever
     * getEmailError returns for the current text.
     */
    private void validateEmail() {
        if (emailEdit.length() == 0) {
            emailLayout.setHelperText(getString(R.string.cannot_be_empty));
        } else {
            if (emailEdit.getText() != null) {
                final String error = FormValidators.getEmailError(emailEdit.getText().toString());
                emailLayout.setHelperText(error);
            } else {
                emailLayout.setHelperTextEnabled(false);
            }
        }
    }

    /**
     * getActivity returns null when the fragment is not attached, so calls made through this after
     * detaching would fail.
     */
    private LoginView getRegistrationHost() {
        return (LoginView) getActivity();
    }

    private LoginPresenter getAuthController() {
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    /**
     * Returns null, not "", for a field that was removed from the container (its parent is then
     * null) or is not visible, so fields that are not listed reach registerAccount as null.
     */
    @Nullable
    private String getTextIfVisible(EditText textInput) {
        String text = null;
        if (textInput != null && textInput.getVisibility() == View.VISIBLE && textInput.getParent() != null) {
            text = textInput.getText().toString();
        }
        return text;
    }

    /**
     * Steps run in order: validate, clear host errors, hide the keyboard, read the fields,
     * normalise the phone, then register. A failed validation returns silently, leaving the field
     * errors on screen.
     */
    void submitRegistration() {
        if (validateForm()) {
            getRegistrationHost().resetErrors();

            dismissInput();
            final String email = getTextIfVisible(emailEdit);
            final String password = getTextIfVisible(passwordEdit);
            String phone = getTextIfVisible(phoneEdit);
            final String firstName = getTextIfVisible(firstNameEdit);
            final String lastName = getTextIfVisible(lastNameEdit);

            try {
                // The picked country's cca2 code is the default region, so a national number is
                // read in that country's numbering plan, and the result is E.164 ("+", country
                // code, number). If parsing fails, registerAccount is not called.
                phone = PhoneNumberUtil.getInstance().format(PhoneNumberUtil.getInstance().parse(phone, countryPicker.getPickedCallingCode().cca2), PhoneNumberUtil.PhoneNumberFormat.E164);
                getAuthController().registerAccount(email, password, phone, firstName, lastName, birthday);
            } catch (NumberParseException ex) {
                phoneLayout.setErrorEnabled(true);
                phoneLayout.setError(getString(R.string.phone_not_valid));
                getRegistrationHost().onErrorHandled();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Binds every form view once; the validators, onViewCreated and submitRegistration all rely on
     * these fields.
     */
    @Override
    protected void onViewReady(View view) {
        container = (ViewGroup) findView(R.id.editText_container);
        emailEdit = (TextInputEditText) findView(R.id.email_edit);
        emailLayout = (TextInputLayout) findView(R.id.email_edit_layout);
        passwordEdit = (TextInputEditText) findView(R.id.password_edit);
        passwordLayout = (TextInputLayout) findView(R.id.password_input_layout);
        phoneEdit = (PhoneNumberEditText) findView(R.id.homephone_edit);
        firstNameEdit = (TextInputEditText) findView(R.id.firstName_edit);
        firstNameLayout = (TextInputLayout) findView(R.id.firstName_layout);
        lastNameEdit = (TextInputEditText) findView(R.id.lastName_edit);
        lastNameLayout = (TextInputLayout) findView(R.id.lastName_layout);
        birthdayEdit = (TextInputEditText) findView(R.id.birthday_edit);
        birthdayLayout = (TextInputLayout) findView(R.id.birthday_edit_layout);
        phoneLayout = (TextInputLayout) findView(R.id.phone_input_layout);

        final Drawable drawable = DrawableHelper.tintDrawableResource(R.drawable.ic_arrow_spinner, R.color.line_normal);
        birthdayEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // With no key listener the birthday box cannot be typed into; its text changes only
        // through the picker.
        birthdayEdit.setKeyListener(null);
        // Gaining focus opens the picker at once and adds a click listener so that tapping the
        // focused box opens it again; losing focus removes that listener. Every focus change also
        // re-runs the empty check, whether or not the birthday is required.
        birthdayEdit.setOnFocusChangeListener((view1, visible) -> {
            if (visible) {
                // The current text (null if the box is hidden) is parsed back to a date to seed
                // the picker's day and month.
                showBirthdayPicker(FormatUtils.parseDate(getTextIfVisible(birthdayEdit), true));
                view1.setOnClickListener((v) -> showBirthdayPicker(FormatUtils.parseDate(getTextIfVisible(birthdayEdit), true)));
            } else {
                view1.setOnClickListener(null);
            }
            String error = FormValidators.getEmptyError(birthdayEdit.getText().toString());
            if (error != null) {
                birthdayLayout.setErrorEnabled(true);
                birthdayLayout.setError(error);
            } else {
                birthdayLayout.setErrorEnabled(false);
            }
        });
        countryPicker = (CountryListPicker) findView(R.id.countryCode);
        // When the feature is off the picker stays in the layout but is GONE; re-adding it for a
        // PHONE field keeps that visibility.
        countryPicker.setVisibility(ApiLocator.isCountryPickerEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * A missing or empty JSON string leaves customerInfo null. The registration funnel step is
     * logged on every creation, including when the fragment is recreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String customerInfoJson = arguments.getString("ex_customer_info");
            if (!TextUtils.isEmpty(customerInfoJson)) {
                customerInfo = JsonUtils.getGson().fromJson(customerInfoJson, RegistrationStatus.class);
            }
        }

        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_REGISTRATION);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's submit button runs submitRegistration; errors are then reset and the button
        // is enabled for this form.
        getRegistrationHost().showDialog(getString(R.string.register_button), (v) -> submitRegistration());
        getRegistrationHost().onErrorHandled();
        getRegistrationHost().setSubmitEnabled(true);
        // The region from the app's region settings seeds both the country picker and the phone
        // input, and each later pick updates the phone input's region to match.
        final String countryName = Application.getComponent().getRegionSettings().getCountryCode();
        countryPicker.setCodeByCca2(countryName);
        phoneEdit.setRegion(countryName);
        countryPicker.setOnCodePickedListener(country -> {
            phoneEdit.setRegion(country.cca2);
        });
        // The presenter state's getFullName text is used as a phone prefill. With the picker off
        // it is copied as-is. With it on, the text is parsed with no default region, so it must
        // carry a leading "+" and country code. A detected region moves the picker, and the number
        // is shown in national format; on a parse failure the error is logged and the box is left
        // empty.
        FullName fullName = getAuthController().getState();
        if (fullName != null) {
            if (!ApiLocator.isCountryPickerEnabled()) {
                phoneEdit.setText(fullName.getFullName());
            } else {
                try {
                    Phonenumber.PhoneNumber phoneNum = PhoneNumberUtil.getInstance().parse(fullName.getFullName(), null);
                    final String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNum);
                    if (!TextUtils.isEmpty(region)) {
                        countryPicker.setCodeByCca2(region);
                        phoneEdit.setRegion(region);
                    }
                    String nationalNumber = PhoneNumberUtil.getInstance().format(phoneNum, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    phoneEdit.setText(nationalNumber);
                } catch (NumberParseException e) {
                    AppLogger.logException(e);
                }
            }
        }

        // Every field view is removed and then re-added in list order, so on-screen order follows
        // the server list and unlisted fields disappear. A type listed twice would re-add a view
        // that already has a parent, which ViewGroup.addView rejects with an exception.
        if (customerInfo != null) {
            container.removeView(emailLayout);
            container.removeView(passwordLayout);
            container.removeView(phoneEdit);
            container.removeView(firstNameLayout);
            container.removeView(lastNameLayout);
            container.removeView(countryPicker);
            container.removeView(birthdayLayout);
            container.removeView(phoneLayout);
            List<RegistrationField> fields = customerInfo.fields;
            if (fields != null && !fields.isEmpty()) {
                for (RegistrationField field : customerInfo.fields) {
                    switch (field.type) {
                        // Prefilled from field.value. A required email is checked live on every
                        // change and focus change; an optional one only shows a "not required"
                        // helper while focused.
                        case EMAIL: {
                            container.addView(emailLayout);
                            emailEdit.setText(field.value);
                            emailLayout.setHint(getString(R.string.email_hint));
                            if (field.required) {
                                emailEdit.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        validateEmail();
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                emailEdit.setOnFocusChangeListener((view1, hasFocus) -> validateEmail());
                            } else {
                                emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
                                    if (hasFocus) {
                                        emailLayout.setHelperText(getString(R.string.helper_text_do_not_require));
                                    } else {
                                        emailLayout.setHelperTextEnabled(false);
                                    }
                                });
                            }
                            break;
                        }
                        // Always gets the live 6-character helper, whatever field.required says,
                        // and is not prefilled from field.value.
                        case PASSWORD: {
                            container.addView(passwordLayout);
                            passwordLayout.setHint(getString(R.string.password_hint));
                            passwordLayout.setHint(getString(R.string.password_hint));
                            passwordEdit.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    validatePassword();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            passwordEdit.setOnFocusChangeListener((view12, hasFocus) -> validatePassword());
                            break;
                        }
                        // The picker is added just before the phone layout so the two stay next to
                        // each other. field.value is not used; the phone prefill comes from the
                        // presenter state set up earlier.
                        case PHONE: {
                            container.addView(countryPicker);
                            container.addView(phoneLayout);
                            phoneLayout.setHint(getString(R.string.homephone_hint));
                            phoneEdit.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    validatePhone();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            phoneEdit.setOnFocusChangeListener((view13, hasFocus) -> validatePhone());
                            break;
                        }
                        // Prefilled from field.value, with the live minimum-length helper on every
                        // change and focus change.
                        case FIRST_NAME: {
                            container.addView(firstNameLayout);
                            firstNameEdit.setText(field.value);
                            firstNameLayout.setHint(getString(R.string.first_name_hint));
                            firstNameEdit.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    validateFirstName();
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            firstNameEdit.setOnFocusChangeListener((view14, hasFocus) -> validateFirstName());
                            break;
                        }
                        // Prefilled from field.value, and shows the "not required" helper while
                        // focused whatever field.required says; whether submit demands a value is
                        // decided in validateForm.
                        case LAST_NAME: {
                            container.addView(lastNameLayout);
                            lastNameEdit.setText(field.value);
                            lastNameLayout.setHint(getString(R.string.last_name_hint));
                            lastNameEdit.setOnFocusChangeListener((v, hasFocus) -> {
                                if (hasFocus) {
                                    lastNameLayout.setHelperText(getString(R.string.helper_text_do_not_require));
                                } else {
                                    lastNameLayout.setHelperTextEnabled(false);
                                }
                            });
                            break;
                        }
                        // field.value is read as an ISO date; a blank or unparseable value leaves
                        // date null, so setBirthday only clears the error. A parsed date keeps its
                        // day and month, with the year replaced by 1904.
                        case BIRTHDAY: {
                            container.addView(birthdayLayout);
                            Date date = null;
                            if (!TextUtils.isEmpty(field.value)) {
                                try {
                                    date = FormatUtils.parseIsoDate(field.value);
                                } catch (ParseException ignored) {
                                }
                            }
                            setBirthday(date);
                            birthdayLayout.setHint(getString(R.string.birthday_hint));
                            break;
                        }
                    }
                }
            }
        }
    }
}
