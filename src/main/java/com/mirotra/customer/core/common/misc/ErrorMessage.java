/*
 * Holds an error's title and message and chooses which to show: getText prefers the message alone,
 * while toText joins both for a toast and falls back to whichever is present.
 */
package com.mirotra.customer.core.common.misc;

import android.text.TextUtils;

/**
 * An error as shown to the user: a title and the message under it.
 */
public class ErrorMessage {
    public final String title;
    public final String message;

    public ErrorMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message, or the title when there is no message.
     */
    public String getText() {
        return TextUtils.isEmpty(message) ? title : message;
    }

    /**
     * Title and message on one text, for a toast.
     */
    public String toText() {
        if (TextUtils.isEmpty(title)) {
            return message;
        }
        if (TextUtils.isEmpty(message)) {
            return title;
        }
        // With title "Error" and message "Try again" this gives "Error\nTry again". When both are
        // empty, the message is returned as it is.
        return title + "\n" + message;
    }
}
