/*
 * Binds the phone row of the profile form. PhoneTextWatcher formats the field as the user types,
 * using the region's country. On submit or confirm, the text is parsed with libphonenumber against
 * that country and sent in E164 form through ProfileModel. A draft marked locked makes the field
 * read-only and shows the default-contact warning. validate only checks that the field is not
 * empty, so text that cannot be parsed surfaces later as the same "Phone is not valid" error.
 */
package profile.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.common.util.FormValidators;
import profile.storage.ProfileDraft;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.auth.model.PhoneTextWatcher;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;

@Deprecated
public class PhoneValueHolder implements ValueHolder {
    private EditText phoneField;
    private PhoneTextWatcher phoneWatcher;
    private SwitchCompat defaultSwitch;
    private View defaultRow;
    private View defaultWarning;

    public PhoneValueHolder(View layout) {
        phoneField = (EditText) layout.findViewById(R.id.profile_phoneText);
        // The region's ISO country code sets the watcher's formatting. submit and confirmWithCode
        // read the code again when they run.
        String countryIso = Application.getComponent().getRegionSettings().getCountryIsoCode();
        phoneWatcher = new PhoneTextWatcher(countryIso);
        phoneField.addTextChangedListener(phoneWatcher);

        defaultSwitch = (SwitchCompat) layout.findViewById(R.id.setDefaultSwitch);
        defaultRow = layout.findViewById(R.id.setDefaultRow);
        defaultWarning = layout.findViewById(R.id.defaultContactWarning);

    }

    @Override
    public boolean validate() {
        final String error = FormValidators.getRequiredError(phoneField.getText().toString());
        final boolean valid = error == null;

        if (!valid) {
            phoneField.setError(error);
        }

        return valid;
    }

    @Override
    public Observable<Object> submit() {
        return Observable.create(emitter -> {
            // Read at each subscription and passed to parse as the default region for numbers
            // typed without an international prefix.
            final String countryCode = Application.getComponent().getRegionSettings().getCountryIsoCode();
            if (validate()) {
                final String number = phoneField.getText().toString();
                try {
                    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, countryCode);
                    // E164 is the compact international form, a plus sign, the country code and
                    // the digits, so spacing added by the watcher never reaches the API.
                    final String normal = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

                    final Contact contact = new Contact();
                    contact.contactValue = normal;
                    contact.contactType = Contact.ContactType.PHONE;

                    Application.getComponent().getProfileModel().submitProfileCode(contact).subscribe(emitter);
                } catch (NumberParseException e) {
                    emitter.onError(new Exception("Phone is not valid"));
                }
            } else {
                emitter.onError(new Exception("Phone is not valid"));
            }
        });
    }

    @Override
    public void bind(ProfileDraft draft) {
        phoneField.setText(draft.value);

        if (draft.locked) {
            // No input type, focus, click or cursor keeps a login contact from being edited, and
            // the hint colour greys it out.
            phoneField.setInputType(InputType.TYPE_NULL);
            phoneField.setFocusable(false);
            phoneField.setFocusableInTouchMode(false);
            phoneField.setClickable(false);
            phoneField.setCursorVisible(false);
            phoneField.setTextColor(phoneField.getContext().getResources().getColor(R.color.text_hint_color));

            // The warning is made visible here only for a locked draft.
            defaultWarning.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Observable<Object> confirmWithCode(ProfileDraft draft) {
        return Observable.create(emitter -> {
            if (validate()) {
                final String phone = phoneField.getText().toString();

                final Contact contact = new Contact();
                // Sent in the same E164 form as submit() sends.
                try {
                    final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    contact.contactValue = phoneUtil.format(phoneUtil.parse(phone, Application.getComponent().getRegionSettings().getCountryIsoCode()), PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException e) {
                    emitter.onError(new Exception("Phone is not valid"));
                    // Returns so the emitter, which has already errored, is not also subscribed to
                    // the API call.
                    return;
                }
                contact.contactType = Contact.ContactType.PHONE;

                // draft.value is the number as bound before editing and names the contact being
                // replaced.
                Application.getComponent().getProfileModel().confirmContactCode(contact, draft.value).subscribe(emitter);
            } else {
                emitter.onError(new Exception("Phone is not valid"));
            }
        });
    }
}
