/*
 * Reformats the whole text on every edit by feeding its digits, and a leading plus, through
 * libphonenumber's AsYouTypeFormatter for the current region, writing the result back only when it
 * differs. A watcher also handles a backspace over a separator, so the edit removes a digit
 * instead of being undone by the reformat. The formatting flag marks the field's own edits so the
 * watcher ignores them.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * A phone number field that formats the number as it is typed, in the style of the region set
 * with setRegion (an ISO country code such as "GB"). Without a region the text is left as typed.
 */
public class PhoneNumberEditText extends TextInputEditText {

    private String region;
    private AsYouTypeFormatter formatter;
    private boolean formatting;
    private int separatorDeletedAt = -1;

    public PhoneNumberEditText(Context context) {
        super(context);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the position when a single non-digit is removed with nothing inserted,
                // as a backspace over a space or dash does; otherwise -1.
                separatorDeletedAt = !formatting && formatter != null && count == 1 && after == 0
                        && !Character.isDigit(s.charAt(start)) ? start : -1;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int i = separatorDeletedAt;
                separatorDeletedAt = -1;
                if (i >= 0 && !formatting && formatter != null) {
                    // Walks back over further separators to the nearest digit and deletes it:
                    // backspacing the space in "12 34" leaves "1234", then the 2 goes, giving
                    // "134" before reformatting.
                    while (i > 0 && !Character.isDigit(s.charAt(i - 1))) {
                        i--;
                    }
                    if (i > 0) {
                        formatting = true;
                        s.delete(i - 1, i);
                        formatting = false;
                    }
                }
                format(s);
            }
        });
    }

    public String getRegion() {
        return region;
    }

    /**
     * Sets the region the number is formatted for and reformats the current text.
     */
    public void setRegion(String regionCode) {
        // An empty region turns formatting off and leaves the current text as it is; codes are
        // upper-cased for the lookup.
        region = TextUtils.isEmpty(regionCode) ? null : regionCode.toUpperCase(Locale.US);
        formatter = region == null ? null : PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region);
        Editable text = getText();
        if (text != null) {
            format(text);
        }
    }

    private void format(Editable s) {
        if (formatting || formatter == null) {
            return;
        }
        // The formatter is cleared and fed the whole text each time, so its state always matches
        // the field rather than the last keystroke.
        formatter.clear();
        String formatted = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A plus is fed only before any digit. Other characters, including the formatter's own
            // separators, are dropped and regenerated.
            if (Character.isDigit(c) || (c == '+' && formatted == null)) {
                formatted = formatter.inputDigit(c);
            }
        }
        if (formatted == null) {
            formatted = "";
        }
        if (!formatted.contentEquals(s)) {
            formatting = true;
            // The flag stops this replace from running format again through the watcher.
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }
}
