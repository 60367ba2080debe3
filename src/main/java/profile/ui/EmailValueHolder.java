/*
 * Binds the email field of a profile row and turns it into API calls through the shared
 * ProfileModel. submit adds a new email contact and confirmWithCode replaces an existing one. Both
 * validate only when subscribed, show the validator's message on the field when it fails, and pass
 * the API result or failure on through their own Observable.
 */
package profile.ui;

import android.view.View;
import android.widget.EditText;

import app.common.util.FormValidators;
import profile.storage.ProfileDraft;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;

public class EmailValueHolder implements ValueHolder {
    private EditText emailField;

    public EmailValueHolder(View layout) {
        emailField = (EditText) layout.findViewById(R.id.profile_emailText);
    }

    @Override
    public boolean validate() {
        // A null message from FormValidators means the address passed.
        final String error = FormValidators.getEmailError(emailField.getText().toString());
        final boolean valid = error == null;

        if (!valid) {
            emailField.setError(error);
        }

        return valid;
    }

    public Observable<Object> submit() {
        // Validation runs when the result is subscribed, not when submit is called, so it reads
        // the field's text at that moment.
        return Observable.create(emitter -> {
            if (validate()) {
                final String email = emailField.getText().toString();
                final Contact contact = new Contact();
                contact.contactValue = email;
                contact.contactType = Contact.ContactType.EMAIL;

                // Subscribing the API call with the emitter passes the response, completion and
                // any failure straight through to the caller.
                Application.getComponent().getProfileModel().submitProfileCode(contact).subscribe(emitter);
            } else {
                emitter.onError(new Exception("Email is not valid"));
            }
        });
    }

    @Override
    public void bind(ProfileDraft draft) {
        // Only the value is shown here. The draft's locked flag is not read for email.
        emailField.setText(draft.value);
    }

    @Override
    public Observable<Object> confirmWithCode(ProfileDraft draft) {
        return Observable.create(emitter -> {
            if (validate()) {
                final String email = emailField.getText().toString();
                final Contact contact = new Contact();
                contact.contactValue = email;
                contact.contactType = Contact.ContactType.EMAIL;

                // The email in the field replaces the contact draft.value names.
                Application.getComponent().getProfileModel().confirmContactCode(contact, draft.value).subscribe(emitter);
            } else {
                emitter.onError(new Exception("Email is not valid"));
            }
        });
    }
}
