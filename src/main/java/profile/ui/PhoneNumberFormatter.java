package profile.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneNumberFormatter implements TextWatcher {
    private static final int MAX_LENGTH = 23;
    private static final int MAX_DIGITS = 19;
    private static final int CHECK_GROUP_SIZE = 5;
    private static final int GROUP_SIZE = 4;
    private static final char SEPARATOR = ' ';

    private int separatorDeletedAt = -1;

    private String groupDigits(char[] plainNumber, int groupSize, char separator) {
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < plainNumber.length; ++i) {
            if (plainNumber[i] != '\u0000') {
                sb.append(plainNumber[i]);

                if (i > 0 && i < plainNumber.length - 1) {
                    if ((i + 1) % groupSize == 0) {
                        sb.append(separator);
                    }
                }
            }
        }

        return sb.toString();
    }

    private char[] extractDigits(Editable text, int maxDigits) {
        final char[] result = new char[maxDigits];

        for (int i = 0, d = 0; i < text.length() && d < maxDigits; ++i) {
            final char c = text.charAt(i);
            if (Character.isDigit(c)) {
                result[d++] = c;
            }
        }
        return result;
    }

    private boolean isFormatted(Editable text, int maxLength, int checkGroupSize, char separator) {
        boolean isFormatted = text.length() <= maxLength;

        for (int i = 0; i < text.length(); ++i) {
            if (i > 0) {
                if ((i + 1) % checkGroupSize == 0) {
                    isFormatted = isFormatted && (separator == text.charAt(i));
                } else {
                    isFormatted = isFormatted && (Character.isDigit(text.charAt(i)));
                }
            } else {
                isFormatted = isFormatted && (Character.isDigit(text.charAt(i)));
            }
        }
        return isFormatted;
    }

    public void afterTextChanged(Editable s) {
        if (separatorDeletedAt > 0) {
            // Backspace on a separator deletes the digit before it, or regrouping would put the
            // separator back.
            int at = separatorDeletedAt;
            separatorDeletedAt = -1;
            s.delete(at - 1, at);
        } else if (!isFormatted(s, MAX_LENGTH, CHECK_GROUP_SIZE, SEPARATOR)) {
            final char[] digits = extractDigits(s, MAX_DIGITS);
            final String formattedPhoneNumber = groupDigits(digits, GROUP_SIZE, SEPARATOR);
            s.replace(0, s.length(), formattedPhoneNumber);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        separatorDeletedAt = count == 1 && after == 0 && s.charAt(start) == SEPARATOR ? start : -1;
    }
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {}
}
