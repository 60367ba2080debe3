/*
 * Collects payment card details in a form whose optional fields (name as one or two fields, CVV,
 * title, address, postal code) are switched on by six flags passed to newInstance. onCreate reads
 * the flags, onViewCreated shows or hides the matching views, and on save validateFields marks
 * every failing field before onSaveClicked builds a CardInfo and hands it to the hosting activity
 * through CardSubmitListener.
 */
package app.profile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.payment.model.CardInfo;
import profile.ui.DateInputFormatter;
import profile.ui.PhoneNumberFormatter;
import app.ui.base2.BaseFragment;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class AddCardFragment extends BaseFragment {

    private static final String LOG_TAG = "AddCardFragment";
    /**
     * Choices for the title spinner, which gets an adapter only when a title is required.
     */
    private static final String[] TITLES = new String[]{"Mr.", "Ms.", "Mrs.", "Miss", "Dr.", "Sir.", "Prof."};
    private EditText cardNumberField;
    private EditText expiryField;
    private EditText ccvField;
    private EditText nameField;
    private EditText surnameField;
    private EditText addressField;
    private EditText postalField;
    private EditText fullNameField;
    private View titleRow;
    private Spinner titleSpinner;

    /**
     * Flags read from the arguments in onCreate; they decide which fields are shown, validated and
     * sent.
     */
    private Boolean cardNameRequired;
    private Boolean cvvRequired;
    private Boolean nameDivided;
    private Boolean titleRequired;
    private Boolean addressRequired;
    private Boolean postalRequired;

    /**
     * Stores the layout id and the six flags as arguments; onCreate reads the flags back with
     * false defaults.
     */
    public static Fragment newInstance(boolean cardNameRequired, boolean cvvRequired, boolean nameDivided, boolean titleRequired,
                                       boolean addressRequired, boolean postalRequired) {
        Fragment f = new AddCardFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_add_new_card);
        args.putBoolean("card_name_required", cardNameRequired);
        args.putBoolean("cvv_required", cvvRequired);
        args.putBoolean("name_divided", nameDivided);
        args.putBoolean("title_required", titleRequired);
        args.putBoolean("address_required", addressRequired);
        args.putBoolean("postal_required", postalRequired);
        f.setArguments(args);
        return f;
    }

    /**
     * validateFields returns true when something is invalid, so saving stops there. The card name
     * is first plus last name joined by a space, the full-name field, or null when no name is
     * required. Non-digits are stripped from the number, for example 4111 1111 becomes 41111111,
     * and the expiry 07/25 is split at the slash into month 07 and year 25. Without a spinner
     * adapter the selected item is null, so the title is null.
     */
    private void onSaveClicked() {
        if (validateFields()) {
            return;
        }
        String cardName = cardNameRequired ? nameDivided
                ? nameField.getText().toString() + " " + surnameField.getText().toString()
                : fullNameField.getText().toString()
                : null;
        String number = cardNumberField.getText().toString().replaceAll("(\\D)", "");
        String expiryDate = expiryField.getText().toString();
        String ccv = ccvField.getText().toString();
        String address = addressField.getText().toString();
        String postalCode = postalField.getText().toString();
        Object selectedItem = titleSpinner.getSelectedItem();
        String title = selectedItem != null ? selectedItem.toString() : null;
        String[] date = expiryDate.split("/");
        String month = date[0];
        String year = date[1];
        CardInfo card = new CardInfo(number, month, year, cardName, title, address, postalCode, ccv);
        dismissInput();


        ((CardSubmitListener) getActivity()).submitCard(card);
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once, and
     * returns true if any failed. Only address and postal code clear their errors when valid.
     */
    private boolean validateFields() {
        final String noSpaceNumber = cardNumberField.getText().toString().replaceAll("(\\D)", "");
        final String expiryDate = expiryField.getText().toString();
        final String ccv = ccvField.getText().toString();
        final String address = addressField.getText().toString();
        final String postalCode = postalField.getText().toString();

        boolean invalidValue = false;

        if (cardNameRequired) {
            if (nameDivided) {
                if (TextUtils.isEmpty(nameField.getText().toString())) {
                    nameField.setError(getString(R.string.cannot_be_empty));
                    invalidValue = true;
                }
                if (TextUtils.isEmpty(surnameField.getText().toString())) {
                    surnameField.setError(getString(R.string.cannot_be_empty));
                    invalidValue = true;
                }
            } else if (TextUtils.isEmpty(fullNameField.getText().toString())) {
                fullNameField.setError(getString(R.string.cannot_be_empty));
                invalidValue = true;
            }
        }

        if (addressRequired) {
            if (TextUtils.isEmpty(address)) {
                addressField.setError(getString(R.string.cannot_be_empty));
                invalidValue = true;
            } else {
                addressField.setError(null);
            }
        }

        if (postalRequired) {
            if (TextUtils.isEmpty(postalCode)) {
                postalField.setError(getString(R.string.cannot_be_empty));
                invalidValue = true;
            } else {
                postalField.setError(null);
            }
        }

        if (TextUtils.isEmpty(noSpaceNumber)) {
            cardNumberField.setError(getString(R.string.cannot_be_empty));
            invalidValue = true;
        }

        // only a full MM/YY value is parsed, shorter input is reported as invalid
        Integer month = expiryDate.length() != 5 ? -1 : Integer.valueOf(expiryDate.substring(0, 2));
        // Examples: 07/25 gives month 7 and passes; 13/25 gives 13 and fails; 7/25 is four
        // characters, so month is -1 and it fails.
        if (TextUtils.isEmpty(expiryDate) || expiryDate.length() != 5 || month > 12 || month < 1) {
            expiryField.setError(getString(R.string.expired_date_must_be_mmyy));
            invalidValue = true;
        }

        // An empty CVV only fails when the CVV field is required and shown.
        if (cvvRequired && TextUtils.isEmpty(ccv)) {
            ccvField.setError(getString(R.string.cannot_be_empty));
            invalidValue = true;
        }

        return invalidValue;
    }

    @Override
    protected void onViewReady(View rootView) {
        titleSpinner = findView(R.id.profile_titleOnCard);
        titleRow = findView(R.id.profile_titleRow);
        fullNameField = findView(R.id.profile_fullNameOnCard);
        nameField = findView(R.id.profile_nameOnCard);
        addressField = findView(R.id.profile_address);
        postalField = findView(R.id.profile_postal);
        surnameField = findView(R.id.profile_surnameOnCard);
        cardNumberField = findView(R.id.profile_cardNumber);
        expiryField = findView(R.id.profile_expireDate);
        ccvField = findView(R.id.profile_ccv);
        titleRow.setOnClickListener(v -> {
            titleSpinner.performClick();
        });

        setOnClickListener(R.id.profile_saveCard,
                v -> {
                    onSaveClicked();
                });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            cardNameRequired = arguments.getBoolean("card_name_required", false);
            cvvRequired = arguments.getBoolean("cvv_required", false);
            nameDivided = arguments.getBoolean("name_divided", false);
            titleRequired = arguments.getBoolean("title_required", false);
            addressRequired = arguments.getBoolean("address_required", false);
            postalRequired = arguments.getBoolean("postal_required", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissInput();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logScreen("mirotra.customer.common.card.add");
        getActivity().setTitle(R.string.add_card);
        DateInputFormatter expiryDateFormatter = new DateInputFormatter(expiryField);
        expiryField.addTextChangedListener(expiryDateFormatter);
        cardNumberField.addTextChangedListener(new PhoneNumberFormatter());
        // Blocks the text selection action menu on the expiry field, so its content cannot be cut
        // or pasted through it.
        expiryField.setCustomSelectionActionModeCallback(new SelectionActionCallback());

        ccvField.setVisibility(cvvRequired ? View.VISIBLE : View.GONE);
        if (cardNameRequired) {
            if (nameDivided) {
                nameField.setVisibility(View.VISIBLE);
                surnameField.setVisibility(View.VISIBLE);
                fullNameField.setVisibility(View.GONE);
            } else {
                nameField.setVisibility(View.GONE);
                surnameField.setVisibility(View.GONE);
                fullNameField.setVisibility(View.VISIBLE);
            }
        } else {
            nameField.setVisibility(View.GONE);
            surnameField.setVisibility(View.GONE);
            fullNameField.setVisibility(View.GONE);
        }

        if (titleRequired) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.common_li_spinner, TITLES);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            titleSpinner.setAdapter(adapter);
            titleRow.setVisibility(View.VISIBLE);
        } else {
            titleRow.setVisibility(View.GONE);
        }

        addressField.setVisibility(addressRequired ? (View.VISIBLE) : View.GONE);
        postalField.setVisibility(postalRequired ? (View.VISIBLE) : View.GONE);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * onCreateActionMode returns false, which makes Android cancel the selection action mode, so
     * no copy or paste menu appears.
     */
    private static class SelectionActionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Must be implemented by the hosting activity; onSaveClicked casts to it to deliver the
     * validated card.
     */
    public interface CardSubmitListener {
        void submitCard(CardInfo card);
    }

}
