/*
 * Lets the user enter or edit an address and submits it through the profile model. onCreate takes
 * the starting Address from the "address" argument, or from an Address stored by
 * onSaveInstanceState when one exists, and onViewCreated copies it into the inputs. A save starts
 * from the save button or from the activity's submit action. saveAddress checks the three required
 * fields, builds a new Address from the inputs, and calls updateProfile or saveProfile depending
 * on the activity's edit mode. A CONTACT_NOT_VERIFIED error opens a verification dialog, and a
 * positive result from that dialog runs the save again.
 */
package app.profile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.common.util.AppLogger;
import app.common.util.FormValidators;
import app.analytics.Analytics;
import app.model.Address;
import app.order.fragment.VerifyContactFragment;
import profile.model.ProfileModel;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.UUID;

/**
 * A fragment for entering the details of an address.
 */
public class AddAddressDetailsFragment extends BaseFragment implements VerifyContactFragment.ResultListener {

    private static final String TAG = "AddAddressDetailsFragment";

    private EditText countryInput;
    private EditText cityInput;
    private EditText fullAddressInput;
    private EditText zipInput;
    private EditText floorInput;
    private EditText entranceInput;
    private EditText intercomInput;
    private EditText aptInput;
    private EditText commentInput;
    private SwitchCompat defaultSwitch;

    /**
     * Starting address, taken from the arguments or replaced by one from saved state. When it is
     * null, readAddressInputs passes a random UUID string instead of its getText() value.
     */
    @Nullable
    private Address address;
    /**
     * True while a save request is in flight, so repeated taps or submit actions don't send a
     * second request. Both the success and the error callbacks clear it.
     */
    private boolean saving;

    /**
     * Assumes the host is an AddAddressActivity; any other host makes this cast throw
     * ClassCastException.
     */
    private AddAddressActivity getAddressActivity() {
        return (AddAddressActivity)getActivity();
    }

    /**
     * Builds a new Address from the current input texts and the switch state, passing the original
     * address, or null, to the constructor. Returns null when the view is gone, and callers treat
     * that as "do nothing".
     */
    private Address readAddressInputs() {
        if (getView() == null) {
            // try add in background, so view may be invalid
            return null;
        }

        Address addressModel = new Address(address != null ? address.getText() : UUID.randomUUID().toString(), address);
        addressModel.country = countryInput.getText().toString();
        addressModel.city = cityInput.getText().toString();
        addressModel.fullAddress = fullAddressInput.getText().toString();
        addressModel.postalCode = zipInput.getText().toString();
        addressModel.apartment = aptInput.getText().toString();
        addressModel.floor = floorInput.getText().toString();
        addressModel.entrance = entranceInput.getText().toString();
        addressModel.intercom = intercomInput.getText().toString();
        addressModel.comment = commentInput.getText().toString();
        addressModel.isDefault = defaultSwitch.isChecked();
        return addressModel;
    }

    public AddAddressDetailsFragment() {
    }

    /**
     * Stores the layout id under "layoutIdArg" and the address under "address". onCreate reads the
     * address back and logs an error if it is null.
     */
    public static AddAddressDetailsFragment newInstance(Address address) {

        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_add_address_details);
        args.putParcelable("address", address);
        AddAddressDetailsFragment fragment = new AddAddressDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReady(View rootView) {
        countryInput = findView(R.id.profile_addressCountry);
        cityInput = findView(R.id.profile_addressCity);
        fullAddressInput = findView(R.id.profile_fullAddress);
        zipInput = findView(R.id.profile_addressZip);

        floorInput = findView(R.id.profile_addressFloor);

        entranceInput = findView(R.id.profile_addressEntrance);
        intercomInput = findView(R.id.profile_addressIntercom);
        aptInput = findView(R.id.profile_addressApt);
        commentInput = findView(R.id.profile_addressComment);

        defaultSwitch = findView(R.id.profile_defaultSwitch);
        // Tapping anywhere on the default row toggles the switch, not just tapping the switch
        // itself.
        setOnClickListener(R.id.profile_defaultRow, (View v) -> defaultSwitch.setChecked(!defaultSwitch.isChecked()));

        setOnClickListener(R.id.profile_saveAddress, (View v) -> saveAddress());
    }

    private void saveAddress() {
        if (getActivity() == null || getView() == null) {
            return; // probably background
        }

        // Validation runs before the saving check, so empty required fields still get their error
        // marks while a save is in flight.
        if (!validateInputs() || saving) {
            return;
        }

        Address modifiedModel = readAddressInputs();
        if (modifiedModel == null) {
            return; // probably background
        }

        // Set only after every early return, so a save that is skipped never leaves the flag stuck
        // on.
        saving = true;
        com.mirotra.customer.core.profile.network.model.Address address = modifiedModel.toProfileAddress();
        // The activity's edit mode chooses between updateProfile and saveProfile. Either call is
        // subscribed to with a success callback and an error callback.
        ProfileModel profileModel = Application.getComponent().getProfileModel();
        (getAddressActivity().isEditMode() ? profileModel.updateProfile(address) : profileModel.saveProfile(address))
                .subscribe(
                        a -> {
                            // Wraps the address returned by the profile call as an app Address and
                            // hands it back to the activity.
                            getAddressActivity().returnAddress(new Address(a));
                            saving = false;
                        },
                        (Throwable t) -> {
                            saving = false;
                            // Only a PosErrorContainer carrying CONTACT_NOT_VERIFIED leads to
                            // verification. Every other failure, of either kind, shows the generic
                            // error dialog.
                            if (t instanceof PosErrorContainer) {
                                // check if need to verify contact
                                if (((PosErrorContainer)t).hasErrorCode(ErrorCode.CONTACT_NOT_VERIFIED)) {
                                    // After verification, onVerifyDismissed runs saveAddress again
                                    // when the result flag is true.
                                    VerifyContactFragment verifyFragment = VerifyContactFragment.newInstance(false, true);
                                    verifyFragment.show(getChildFragmentManager(), null);
                                    showDialogFragment(verifyFragment);
                                }
                                else {
                                    setDialog(ApiHelper.showErrorDialogForFragment(t, this));
                                }
                            }
                            else {
                                setDialog(ApiHelper.showErrorDialogForFragment(t, this));
                            }
                        });
    }

    /**
     * Checks every required field without stopping at the first failure, so country, city and full
     * address can each show an error at once. Zip, floor, entrance, intercom, apartment and
     * comment are not checked.
     */
    private boolean validateInputs() {
        boolean valid = true;

        String county = countryInput.getText().toString();
        String city = cityInput.getText().toString();

        String emptyError = FormValidators.getEmptyError(county);
        if (emptyError != null) {
            valid = false;
            countryInput.setError(emptyError);
        }

        emptyError = FormValidators.getEmptyError(city);
        if (emptyError != null) {
            valid = false;
            cityInput.setError(emptyError);
        }

        emptyError = FormValidators.getEmptyError(fullAddressInput.getText().toString());
        if (emptyError != null) {
            valid = false;
            fullAddressInput.setError(emptyError);
        }

        return valid;
    }

    /**
     * A true flag repeats the save with the current inputs; a false flag leaves the form open for
     * the user.
     */
    @Override
    public void onVerifyDismissed(VerifyContactFragment fragment, boolean resultFlag) {
        if (resultFlag) {
            saveAddress();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sends the activity's submit action down the same save path as the save button.
        getAddressActivity().setSubmitAction(this::saveAddress);

        // focus to some field if empty to prompt user to enter his address
        if (TextUtils.isEmpty(countryInput.getText())) {
            focusAndShowKeyboard(countryInput);
        }
        else if (TextUtils.isEmpty(cityInput.getText())) {
            focusAndShowKeyboard(cityInput);
        }
        else if (TextUtils.isEmpty(fullAddressInput.getText())) {
            focusAndShowKeyboard(fullAddressInput);
        }
        else {
            // All three required fields already hold text, so no field is focused.
            dismissInput();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields null, which is logged as an error but allowed; the form then
            // starts empty.
            address = args.getParcelable("address");
            if (address == null) {
                AppLogger.error(TAG, "addressModel in arguments is null");
            }
            else {
                AppLogger.verbose(TAG, "addressModel in arguments is " + address);
            }
        }

        // if present, restore the address from the saved state
        if (savedInstanceState != null) {
            Address a = savedInstanceState.getParcelable("SAVED_STATE_ADDRESS");
            AppLogger.verbose(TAG, "addressModel in saved state is " + a);

            // A saved Address takes precedence over the argument, so edits survive recreation. A
            // null saved value, which readAddressInputs returns when there is no view, keeps the
            // argument address.
            if (a != null) {
                address = a;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissInput();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current inputs, which may not be saved yet, so onCreate can restore them
        // after recreation.
        Address address = readAddressInputs();
        AppLogger.verbose(TAG, "onSaveInstanceState addressModel is " + address);
        outState.putParcelable("SAVED_STATE_ADDRESS", address);
    }

    /**
     * Fills the inputs from the address given in the arguments or the saved state.
     *
     * @param view               The View returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.logPageStart("mirotra.customer.profile.addresses.add");

        // Inputs are filled only when an address exists; otherwise the fields keep whatever the
        // layout gives them.
        if (address != null) {
            countryInput.setText(address.country);
            zipInput.setText(address.postalCode);
            fullAddressInput.setText(address.fullAddress);
            cityInput.setText(address.city);

            floorInput.setText(address.floor);

            entranceInput.setText(address.entrance);
            intercomInput.setText(address.intercom);
            aptInput.setText(address.apartment);
            commentInput.setText(address.comment);

            defaultSwitch.setChecked(address.isDefault);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
