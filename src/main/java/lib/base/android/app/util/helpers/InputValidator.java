/*
 * Both checks take their messages from the application's string resources, so the Application
 * instance must exist before they run.
 */
package lib.base.android.app.util.helpers;

import android.text.TextUtils;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Checks of the sign-in form fields; each returns the message to show, or null when the input
 * passes.
 */
public class InputValidator {

    public static final int MIN_PASSWORD_LENGTH = 6;

    public static String getPhoneError(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return Application.getInstance().getString(R.string.cannot_be_empty);
        }
        // A phone number is only checked for presence, so any non-empty text passes.
        return null;
    }

    public static String getPasswordError(String password) {
        if (TextUtils.isEmpty(password)) {
            return Application.getInstance().getString(R.string.cannot_be_empty);
        }
        // This runs after the empty check, so a five-character password gets the length message
        // with MIN_PASSWORD_LENGTH (6) as its format argument.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return Application.getInstance().getString(R.string.password_length_error, MIN_PASSWORD_LENGTH);
        }
        return null;
    }
}
