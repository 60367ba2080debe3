/*
 * Collects a phone number to complete sign-up for an account started with an external token. The
 * token arrives in the fragment arguments and is read in onViewCreated. On submit, the number is
 * parsed with the picked country as default region and formatted to E164. The presenter's signUp
 * then receives that number and the token. No validator runs first, so libphonenumber's parse is
 * the only check.
 */
package com.mirotra.customer.core.auth.register;

import android.os.Bundle;
import android.view.View;

import app.ui.base2.BaseFragment;
import lib.base.android.app.util.phone.PhoneConfig;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class PhoneEnterFormFragment extends BaseFragment {

    private static final String TAG = "PhoneEnterFormFragment";

    PhoneNumberEditText phoneEdit;
    CountryListPicker countryCodePicker;
    private String externalToken;


    @Override
    protected String getLogTag() {
        return TAG;
    }

    private LoginView getLoginView() {
        return (LoginView) getActivity();
    }

    private LoginPresenter getAuthManager() {
        return ((PresenterProvider) getActivity()).getPresenter();
    }

    public static PhoneEnterFormFragment newInstance(String externalToken) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.auth_f_phone_form);
        args.putString("external_token", externalToken);
        PhoneEnterFormFragment fragment = new PhoneEnterFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The text is parsed without trimming; libphonenumber ignores surrounding spaces and
     * punctuation. The same E164 string is passed as both the first and third signUp arguments. A
     * parse failure puts the error on the EditText itself, because this layout binds no
     * TextInputLayout.
     */
    private void submitPhone() {
        getLoginView().resetErrors();
        String phone;
        String normalPhone;
        try {
            phone = phoneEdit.getText().toString();
            Phonenumber.PhoneNumber phoneNumberObj = PhoneNumberUtil.getInstance().parse(phone,
                    countryCodePicker.getPickedCallingCode().cca2);
            normalPhone = PhoneNumberUtil.getInstance().format(phoneNumberObj, PhoneNumberUtil.PhoneNumberFormat.E164);
            getAuthManager().signUp(normalPhone, externalToken, normalPhone);
        } catch (NumberParseException ex) {
            phoneEdit.setError(getString(R.string.phone_not_valid));
            getLoginView().onErrorHandled();
        }
    }

    @Override
    protected void onViewReady(View view) {
        phoneEdit = (PhoneNumberEditText) findView(R.id.homephone_edit);
        countryCodePicker = (CountryListPicker) findView(R.id.countryCode);
        countryCodePicker.setVisibility(PhoneConfig.isMultiCountry() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoginView().showDialog(getString(R.string.proceed), v -> submitPhone());
        getLoginView().onErrorHandled();
        getLoginView().setSubmitEnabled(true);

        // Fills externalToken from the argument set in newInstance. submitPhone reads this field
        // when sending the sign-up.
        externalToken = getArguments().getString("external_token");

        String defaultCountryCode = Application.getComponent().getRegionSettings().getCountryCode();
        countryCodePicker.setCodeByCca2(defaultCountryCode);
        phoneEdit.setRegion(defaultCountryCode);

        // Keeps the field's region matched to whichever country is picked, after both start on the
        // configured default.
        countryCodePicker.setOnCodePickedListener(ccc -> phoneEdit.setRegion(ccc.cca2));
    }
}
