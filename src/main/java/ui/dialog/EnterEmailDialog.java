/*
 * Dialog that asks for an e-mail address and reports the result to its target fragment through
 * onActivityResult. A valid address is wrapped in a Contact of type EMAIL, serialized to JSON
 * under "payment_email" and sent with RESULT_OK. Any other way of closing the dialog sends
 * RESULT_CANCELED from onDismiss.
 */
package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.util.FormValidators;
import app.ui.base2.BaseDialogFragment;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.network.model.Contact;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class EnterEmailDialog extends BaseDialogFragment {

    private static final String TAG = "EnterEmailDialog";

    EditText emailField;

    /**
     * Set only after a successful submit; onDismiss uses it to decide whether to report a cancel.
     */
    private boolean done;

    public EnterEmailDialog() {
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public static EnterEmailDialog newInstance() {
        final Bundle args = new Bundle();
        EnterEmailDialog fragment = new EnterEmailDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View layout = getActivity().getLayoutInflater().inflate(R.layout.order_d_enter_email, null);

        emailField = layout.findViewById(R.id.order_email);
        builder.setView(layout);

        builder.setPositiveButton(R.string.dialogOkButton, null);

        builder.setNegativeButton(R.string.dialogCancelButton, (dialog, id) -> dismissDialog());

        final AlertDialog dialog = builder.create();

        // The OK button gets its own handler so the dialog stays open while the e-mail is invalid
        dialog.setOnShowListener(d -> {
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener((view) -> {
                submitEmail();
            });
        });
        return dialog;
    }

    private void dismissDialog() {
        dismiss();
    }

    private void submitEmail() {

        String value = emailField.getText().toString();
        // FormValidators returns null for a valid address and an error message otherwise. The
        // message is shown on the field and the dialog stays open.
        String errorMessage = FormValidators.getEmailError(value);
        boolean valid = errorMessage == null;
        if (valid) {
            Contact contact = new Contact();
            contact.contactValue = value;
            contact.contactType = Contact.ContactType.EMAIL;
            Intent data = new Intent();
            final String contactAsString = JsonUtils.getGson().toJson(contact);
            data.putExtra("payment_email", contactAsString);
            // A target fragment must have been set with setTargetFragment. The result is delivered
            // by calling its onActivityResult directly with the target request code.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            // done is set before dismiss, so the onDismiss that follows does not also send
            // RESULT_CANCELED.
            done = true;
            dismiss();
        } else {
            emailField.setError(errorMessage);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cancel button, or any other dismissal without a valid submit, arrives here with done
        // false and sends RESULT_CANCELED with an empty Intent.
        if (!done) {
            Intent data = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, data);
        }
    }
}
