package com.mirotra.customer.core.auth.model;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * A TextWatcher which formats a phone number as it is typed, using an {@link AsYouTypeFormatter} for the
 * country code passed to {@link #PhoneTextWatcher(String)}.
 * <p>
 * Once the user edits separators, formatting stops until the text field is cleared.
 */
public class PhoneTextWatcher implements TextWatcher
{
    /**
     * The formatter that this {@link PhoneTextWatcher} uses to format numbers as they are typed.
     */
    private AsYouTypeFormatter formatter;

    /**
     * Set when the user edits separators. While it is set no formatting is done; it is cleared in
     * {@link #afterTextChanged} once the text is empty.
     */
    private boolean inputChanged;

    /**
     * This ensures that the number is only formatted when it's edited from within the {@link #afterTextChanged}
     * method. It's present because changing the formatting of the number causes {@link #afterTextChanged} to be called
     * again.
     */
    private boolean formatting = false;

    /**
     * Creates a formatting text watcher that will format as the specified country code.
     *
     * @throws IllegalArgumentException if the country code is null
     */
    public PhoneTextWatcher(String countryCode)
    {
        // A null country code is rejected here, before the formatter is built.
        if (countryCode == null)
            throw new IllegalArgumentException();

        formatter = PhoneNumberUtil
                .getInstance()
                .getAsYouTypeFormatter(countryCode);
    }

    /**
     * Same as {@link #PhoneTextWatcher(String)}, but uses the default locale's country as the country code.
     */
    public PhoneTextWatcher()
    {
        this(Locale.getDefault().getCountry());
    }

    /**
     * For the character just before the cursor, the formatter also remembers its position so the
     * cursor can be put back after formatting.
     */
    private String formatChar(char nonSeparator, boolean lastChar )
    {
        return lastChar ? formatter.inputDigitAndRememberPosition(nonSeparator) : formatter.inputDigit(nonSeparator);
    }

    /**
     * Returns true when the range contains at least one separator, meaning a character that is not
     * a dial digit. The name says digits, but the test is for separators. Example: for "12-3",
     * start 2, count 1 returns true.
     */
    private boolean hasDigitsInRange(CharSequence text, int start, int count)
    {
        for (int i = start; i < start + count; i++)
        {
            if (!PhoneNumberUtils.isNonSeparator(text.charAt(i)))
                return true;
        }

        return false;
    }

    /**
     * Returns null when the text holds no non-separators, and then nothing is replaced.
     */
    private String formatWithCursor(CharSequence text, int phoneCursorPosition )
    {
        // Format the string on the fly with AsYouTypeFormatter; the formatter remembers the position of the
        // character just before the cursor.
        String resultNumber = null;

        formatter.clear();

        char nonSeparator = 0;
        boolean seekingCursor = false;
        // The cursor sits after the character at index cursor - 1. Each character is handed to the
        // formatter one step late, so that character is formatted with the remember flag set.
        int phonePosAdjustment = phoneCursorPosition - 1;
        int length = text.length();

        for (int i = 0; i < length; i++)
        {
            char c = text.charAt(i);

            if (PhoneNumberUtils.isNonSeparator(c))
            {
                // A zero char means nothing is pending yet.
                if (nonSeparator != 0)
                {
                    resultNumber = formatChar(nonSeparator, seekingCursor);
                    seekingCursor = false;
                }

                nonSeparator = c;
            }

            if (i == phonePosAdjustment)
                seekingCursor = true;
        }

        // Input with no non-separators leaves nonSeparator at 0 and resultNumber at null.
        if (nonSeparator != 0)
        {
            // Format the last char in the string.
            resultNumber = formatChar(nonSeparator, seekingCursor);
        }

        return resultNumber;
    }

    /**
     * Turns every character that is not a digit into a space, collapses runs of spaces and trims
     * the ends. Example: "+1 (23)-4" gives "1 23 4".
     */
    private static String normalizeSpaces(CharSequence s)
    {
        StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            result.append(PhoneNumberUtils.isISODigit(s.charAt(i)) ? s.charAt(i) : " ");
        }

        return result
                .toString()
                .replaceAll(" +", " ")
                .trim();
    }

    /**
     * From here on, formatting stays off until the field is emptied.
     */
    private void onUserInput()
    {
        inputChanged = true;
        formatter.clear();
    }

    public static void addSpan( Spannable text, int start, int end)
    {
        text.setSpan( new Object(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
    }

    @Override
    public synchronized void afterTextChanged(Editable text)
    {
        // Once the field is empty, manual-edit mode is cleared so formatting can start again.
        if (inputChanged)
        {
            inputChanged = text.length() != 0;

            return;
        }

        // The replace call below fires this method again. This guard stops that from recursing.
        if (formatting)
            return;

        String textStr = formatWithCursor(text, Selection.getSelectionEnd(text));

        if (textStr != null)
        {
            int cursorPos = formatter.getRememberedPosition();

            formatting = true;
            text.replace(0, text.length(), textStr, 0, textStr.length());

            // The cursor is moved only when the replacement went through exactly as given, which
            // an input filter might prevent.
            if (textStr.equals(text.toString()))
                Selection.setSelection(text, cursorPos);

            formatting = false;
        }

        // Marks the whole text with a plain span object after every pass, whether or not it was
        // formatted.
        addSpan(text, 0, text.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // An edit that touches separators switches off automatic formatting.
        if (!formatting && !inputChanged && count > 0 && hasDigitsInRange(s, start, count))
        {
            onUserInput();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        if (!formatting && !inputChanged && count > 0 && hasDigitsInRange(s, start, count))
        {
            onUserInput();
        }
    }
}
