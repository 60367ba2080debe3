/*
 * Each check loads its message from the application's resources through DimenUtils, so it needs no
 * screen context. The checks are independent of each other and keep no state.
 */
package app.common.util;

import android.text.TextUtils;
import android.util.Patterns;

import app.common.helpers.DimenUtils;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import ui.pin.PinPadView;

/**
 * Checks of form input. Each method returns the error text to show, or null when the value is
 * valid.
 */
public class FormValidators {

    public static final int MIN_PASSWORD_LENGTH = 6;

    private FormValidators() {
    }

    public static String getEmptyError(String value) {
        // TextUtils.isEmpty treats null as empty, but spaces count as content here.
        if (TextUtils.isEmpty(value)) {
            return DimenUtils.getString(R.string.cannot_be_empty);
        }
        return null;
    }

    /**
     * Like getEmptyError, but a value of only spaces counts as missing too.
     */
    public static String getRequiredError(String value) {
        if (value == null || TextUtils.getTrimmedLength(value) == 0) {
            return DimenUtils.getString(R.string.field_required);
        }
        return null;
    }

    public static String getEmailError(String value) {
        // The value is trimmed before matching, so surrounding spaces pass, but the caller still
        // holds the untrimmed text.
        if (value == null || !Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()) {
            return DimenUtils.getString(R.string.email_invalid);
        }
        return null;
    }

    public static String getPasswordError(String value) {
        // Counts chars without trimming, so spaces count. "abc12" has 5 and fails, and the message
        // gets the minimum of 6.
        if (value == null || value.length() < MIN_PASSWORD_LENGTH) {
            return DimenUtils.format(R.string.password_length_error, MIN_PASSWORD_LENGTH);
        }
        return null;
    }

    /**
     * A passcode is exactly as many digits as the pin pad takes.
     */
    public static String getPasscodeError(String value) {
        // Both length and content matter: a value of the right length with one letter still fails.
        if (value == null || value.length() != PinPadView.MAX_PIN_LENGTH || !TextUtils.isDigitsOnly(value)) {
            return DimenUtils.format(R.string.passcode_length_error, PinPadView.MAX_PIN_LENGTH);
        }
        return null;
    }
}
