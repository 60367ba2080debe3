/*
 * Phone-number entry screen of the login flow. The hosting activity must implement both LoginView
 * and PresenterProvider, because the fragment casts to them for UI calls and for the
 * LoginPresenter. A submitted number is validated, parsed against the picked country and sent to
 * checkCustomerInfo in E.164 form. A Facebook login goes through this fragment's CallbackManager
 * to FacebookLoginCallback. The legal links hand a title and a URL to the host through
 * showPhoneEntry.
 */
package com.mirotra.customer.core.auth.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import app.ui.base2.BaseFragment;
import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.common.util.FormValidators;
import app.common.utils.ApiLocator;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.auth.account.FullName;
import com.mirotra.customer.core.auth.mvp.PresenterProvider;
import com.mirotra.customer.core.auth.login.presenter.LoginPresenter;
import com.mirotra.customer.core.auth.login.view.LoginView;
import com.mirotra.customer.core.auth.model.PhoneEntry;
import com.mirotra.customer.core.auth.facebook.FacebookLoginCallback;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.views.CountryListPicker;
import com.mirotra.customer.core.common.views.PhoneNumberEditText;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;

public class AuthFragment extends BaseFragment {

	private static final String TAG = "AuthFragment";

	PhoneNumberEditText phoneEdit;

	TextInputLayout phoneInputLayout;
	CountryListPicker countryPicker;


	ImageButton facebookButton;

	View privacyPolicyView;
	View termsServiceView;

	private CallbackManager callbackManager;


	/**
	 * Returns false without touching the layout when the text is null. Otherwise a non-null result
	 * from FormValidators for the trimmed text is shown as the layout's error, and the method
	 * returns false.
	 */
	private boolean validatePhone() {
		if (phoneEdit.getText() != null) {
			String validationResult = FormValidators.getRequiredError(phoneEdit.getText().toString().trim());
			if (validationResult != null) {
				phoneInputLayout.setErrorEnabled(true);
				phoneInputLayout.setError(validationResult);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * requireActivity throws when the fragment is detached, and the cast fails if the activity is
	 * not a LoginView.
	 */
	private LoginView getAuthHost() {
		return (LoginView) requireActivity();
	}

	/**
	 * Needs an attached activity that implements PresenterProvider; the presenter is fetched on
	 * each call and not cached.
	 */
	private LoginPresenter getAuthPresenter() {
		return ((PresenterProvider) requireActivity()).getPresenter();
	}

	public AuthFragment() {
	}

	/**
	 * Stores the auth layout resource id in the arguments under layoutIdArg.
	 */
	public static AuthFragment newInstance() {
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.auth_f);
		AuthFragment fragment = new AuthFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected void onViewReady(View contentView) {
		phoneEdit = (PhoneNumberEditText) findView(R.id.homephone_edit);
		phoneInputLayout = (TextInputLayout) findView(R.id.phone_input_layout);
		countryPicker = (CountryListPicker) findView(R.id.countryCode);
		// The picker may be hidden, but submitPhone still reads its picked calling code.
		// onViewCreated therefore sets the picker to the region's country either way.
		countryPicker.setVisibility(ApiLocator.isCountryPickerEnabled() ? View.VISIBLE : View.GONE);

		facebookButton = (ImageButton) findView(R.id.auth_facebook);

		privacyPolicyView = findView(R.id.auth_privacyPolicy);
		termsServiceView = findView(R.id.auth_termsService);

		// Logs out any current Facebook session first, so each login starts without one. It then
		// asks for public_profile and email, and the result comes back through onActivityResult.
		setOnClickListener(R.id.auth_facebook, v -> {
			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}
			LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
		});
		// Packs the localized title and the configured privacy URL into a PhoneEntry for the
		// host's showPhoneEntry.
		setOnClickListener(R.id.auth_privacyPolicy, v -> getAuthHost().showPhoneEntry(new PhoneEntry(
				getString(R.string.legal_privacy_policy_title),
				Application.getComponent().getEndpointConfig().getPrivacyUrl()
		)));
		setOnClickListener(R.id.auth_termsService, v -> getAuthHost().showPhoneEntry(new PhoneEntry(
				getString(R.string.legal_terms_service_title),
				Application.getComponent().getEndpointConfig().getTermsUrl()
		)));
	}

	/**
	 * Forwards every activity result to the Facebook CallbackManager, which routes the login
	 * result to the registered FacebookLoginCallback. callbackManager is created in onCreate,
	 * which runs before this.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance and reused by the registration in onViewCreated.
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// callbackManager is set by onCreate, so this drops any earlier registration on it before
		// registering a callback bound to the current presenter.
		if (callbackManager != null) {
			LoginManager.getInstance().unregisterCallback(callbackManager);
		}
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(getAuthPresenter()));

		Analytics.logPageStart("mirotra.customer.auth.main");
		// Asks the host to show its action with the proceed label and to call submitPhone on
		// click. It then clears the host's error state and enables submission.
		getAuthHost().showDialog(getString(R.string.proceed), v -> submitPhone());
		getAuthHost().onErrorHandled();
		getAuthHost().setSubmitEnabled(true);

		// The region settings' country code seeds both the picker and the field, so their regions
		// agree until the user picks another country.
		String currentCountry = Application.getComponent().getRegionSettings().getCountryCode();

		countryPicker.setCodeByCca2(currentCountry);
		// Picking a country only changes the field's region; submitPhone reads the picked code
		// again when it parses.
		countryPicker.setOnCodePickedListener(country -> phoneEdit.setRegion(country.cca2));

		phoneEdit.setRegion(currentCountry);
		// The keyboard's Go action submits just like the host's button; other actions are left to
		// default handling.
		phoneEdit.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				submitPhone();
				return true;
			}
			return false;
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the empty-field error as soon as the text is cleared, and removes any
				// error once text exists, including an invalid-phone error from an earlier submit.
				if (phoneEdit.length() == 0) {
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

		// When the presenter holds a previous number, it is put back into the field.
		FullName intentPhone = getAuthPresenter().getState();
		if (intentPhone != null) {
			// Without the picker, the stored string is shown as is. With it, the number is parsed
			// with no default region, so it must start with + and a country code. When the number
			// maps to a region, the picker and the field switch to it, and the field shows the
			// national format. A null region leaves the current country, and a parse failure
			// leaves the field empty with the invalid-phone error.
			if (!ApiLocator.isCountryPickerEnabled()) {
				phoneEdit.setText(intentPhone.getFullName());
			} else {
				try {
					Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(intentPhone.getFullName(), null);
					String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(number);
					if (!TextUtils.isEmpty(region)) {
						countryPicker.setCodeByCca2(region);
						phoneEdit.setRegion(region);
					}
					phoneEdit.setText(PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));

				} catch (NumberParseException e) {
					AppLogger.logException(e);
					phoneInputLayout.setErrorEnabled(true);
					phoneInputLayout.setError(getString(R.string.phone_not_valid));
				}
			}
		}

		// Hides each legal link whose configured URL is null or empty.
		privacyPolicyView.setVisibility(!TextUtils.isEmpty(Application.getComponent().getEndpointConfig().getPrivacyUrl()) ? View.VISIBLE : View.GONE);
		termsServiceView.setVisibility(TextUtils.isEmpty(Application.getComponent().getEndpointConfig().getTermsUrl()) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Stops at a failed validation, leaving the error on the layout. Otherwise it clears the
	 * host's errors, hides the keyboard and parses the trimmed text with the picked country's cca2
	 * as the default region. For example, "020 7946 0000" with GB picked becomes "+442079460000"
	 * in E.164 before checkCustomerInfo. A parse failure shows the invalid-phone error and tells
	 * the host the error is handled; any other exception is only logged.
	 */
	public void submitPhone() {

		if (!validatePhone()) {
			return;
		}

		getAuthHost().resetErrors();

		dismissInput();

		try {
			String nationalNumber = phoneEdit.getText().toString().trim();
			Phonenumber.PhoneNumber phone = PhoneNumberUtil.getInstance().parse(nationalNumber, countryPicker.getPickedCallingCode().cca2);
			String formattedPhone = PhoneNumberUtil.getInstance().format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
			getAuthPresenter().checkCustomerInfo(formattedPhone);
		} catch (NumberParseException e) {
			phoneInputLayout.setErrorEnabled(true);
			phoneInputLayout.setError(getString(R.string.phone_not_valid));
			AppLogger.logException(e);
			getAuthHost().onErrorHandled();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
}
