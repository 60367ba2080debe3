/*
 * Input filter that builds the text a pending edit would produce and passes the edit only when
 * isValid accepts that text. The number of decimal places comes from the constructor and defaults
 * to two.
 */
package com.mirotra.customer.core.common.misc;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field a plain decimal number that BigDecimal can parse: digits with at most one '.'
 * and at most two digits after it. An edit that would break this is rejected.
 */
public class DecimalInputFilter implements InputFilter {

    private static final int DEFAULT_DECIMAL_DIGITS = 2;

    private final int decimalDigits;

    public DecimalInputFilter() {
        this(DEFAULT_DECIMAL_DIGITS);
    }

    public DecimalInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the field as it would read after the edit: the kept prefix, the inserted text,
        // then the kept suffix. Capacity is the old length minus the replaced span plus the
        // inserted span.
        StringBuilder result = new StringBuilder(dest.length() - (dend - dstart) + (end - start));
        result.append(dest, 0, dstart);
        result.append(source, start, end);
        result.append(dest, dend, dest.length());
        // Null lets Android keep the edit as typed; an empty string replaces the inserted text
        // with nothing.
        return isValid(result) ? null : "";
    }

    private boolean isValid(CharSequence text) {
        int dot = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '.') {
                // A second dot, or a leading dot such as ".5", makes the text invalid.
                if (dot >= 0 || i == 0) {
                    return false;
                }
                dot = i;
            } else if (c < '0' || c > '9') {
                return false;
            }
        }
        // Counts the digits after the dot: "12.345" has the dot at 2, so 6-2-1=3 digits, which
        // exceeds the default of 2. Empty text and whole numbers pass.
        return dot < 0 || text.length() - dot - 1 <= decimalDigits;
    }
}
