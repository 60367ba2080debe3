/*
 * Handles passcode entry in one of two modes chosen by the "passcode_open" argument. In open mode,
 * a single field is watched by a pin-pad watcher that asks the host to verify the typed code and
 * clears the field on failure. In change mode, both fields are shown and a toolbar submit button
 * runs submitPasscode, which validates both entries, requires them to match and hands the code to
 * the host. The host must be a PasscodeActivty, since every call to it casts getActivity().
 */
package app.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.util.FormValidators;
import app.ui.base2.BaseFragment;
import ui.pin.PinPadView;

import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class SetPasscodeFragment extends BaseFragment {
    private static final String TAG = "SetPasscodeFragment";
    private EditText passcodeEdit;
    private EditText repeatEdit;
    private boolean passcodeOpen;


    /**
     * mutate keeps the alpha change from reaching other users of the same drawable; 70 out of 255
     * dims the icon.
     */
    private void dimIcon(ImageView icon) {
        icon.getDrawable().mutate().setAlpha(70);
        icon.invalidate();
    }

    /**
     * Restores full opacity and makes the icon submit the passcode.
     */
    private void enableIcon(ImageView icon) {
        icon.getDrawable().mutate().setAlpha(255);
        icon.invalidate();
        icon.setOnClickListener(v -> submitPasscode());
    }


    /**
     * Open mode: the typed code is verified, not set.
     */
    public static SetPasscodeFragment newSetInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.passcode_f_set);
        args.putBoolean("passcode_open", true);
        SetPasscodeFragment fragment = new SetPasscodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Change mode: a new code is entered twice and submitted.
     */
    public static SetPasscodeFragment newChangeInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.passcode_f_set);
        args.putBoolean("passcode_open", false);
        SetPasscodeFragment fragment = new SetPasscodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewReady(View rootView) {
        passcodeEdit = (EditText) findView(R.id.passcode_edit);
        repeatEdit = (EditText) findView(R.id.passcode_repeatEdit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments passcodeOpen stays false, which means change mode.
        Bundle args = getArguments();
        if (args != null) {
            passcodeOpen = args.getBoolean("passcode_open");
        }

        if (passcodeOpen) {
            passcodeEdit.setHint(R.string.enter_passcode);
            repeatEdit.setVisibility(View.GONE);

            // The watcher hands back the entered text. A failed verification empties the field so
            // the user can try again.
            passcodeEdit.addTextChangedListener(new PinPadView.PinTextWatcher( v -> {
                PasscodeActivty callbacks = (PasscodeActivty) getActivity();
                boolean success = callbacks.verifyPasscode(v.toString());
                if (!success) {
                    passcodeEdit.setText("");
                }
            }));

        } else {
            passcodeEdit.setHint(R.string.enter_passcode);

            repeatEdit.setVisibility(View.VISIBLE);
            repeatEdit.setHint(R.string.re_enter_passcode);

            // Existing toolbar buttons are cleared first so only this submit button remains.
            ImageView submitButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.common_ui_submit_button, null);
            ((PasscodeActivty) getActivity()).clearToolbarButtons();

            ((PasscodeActivty) getActivity()).addToolbarButton(submitButton);
            enableIcon(submitButton);
        }
    }

    /**
     * Both fields are validated separately so each can show its own error. The match check runs
     * only when both pass. Two entries that each pass validation but differ get the mismatch error
     * on both fields, and nothing is submitted.
     */
    public void submitPasscode() {
        String pass = passcodeEdit.getText().toString();
        String verify = repeatEdit.getText().toString();

        boolean valid = true;

        String error = FormValidators.getPasscodeError(pass);
        if (error != null) {
            valid = false;
            passcodeEdit.setError(error);
        }

        error = FormValidators.getPasscodeError(verify);
        if (error != null) {
            valid = false;
            repeatEdit.setError(error);
        }

        if (valid && !pass.equals(verify)) {
            error = getString(R.string.passcodes_dont_match);
            passcodeEdit.setError(error);
            repeatEdit.setError(error);
        }

        // Reached only when both entries are valid and equal.
        if (valid && (pass.equals(verify))) {
            PasscodeActivty callbacks = (PasscodeActivty) getActivity();
            callbacks.submitPasscode(pass);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
