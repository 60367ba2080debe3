/*
 * Lists the server codes the app knows, each with a title resource and a details resource; several
 * codes share the same texts. fromCode matches the server's string to a constant by name, ignoring
 * case, and returns null rather than throwing for anything it does not know.
 */
package com.mirotra.customer.core.common.network.errors;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Error codes the server sends in the "code" field of an error, with the texts shown for each when
 * the server sends no message of its own.
 */
public enum ErrorCode {
    UNEXPECTED_ERROR(R.string.unexpected_error_title, R.string.unexpected_error_occurred),
    BAD_SERVER_RESPONSE(R.string.unexpected_error_title, R.string.unexpected_error_occurred),
    USER_NOT_LOGGED_IN(R.string.error, R.string.user_not_logged_in),
    LOGIN_FAILED(R.string.error, R.string.user_not_logged_in),
    INVALID_REFRESH_TOKEN(R.string.unexpected_error_title, R.string.unexpected_error_details),
    ACCOUNT_NOT_FOUND(R.string.error, R.string.user_not_logged_in),
    CONTACT_NOT_VERIFIED(R.string.error, R.string.history_contact_not_confirmed),
    STORE_CLOSED(R.string.store_closed, R.string.store_closed),
    STORE_NOT_FOUND(R.string.local_store_not_found_message, R.string.local_store_not_found_details),
    INVENTORY_ITEM_ENDED(R.string.error, R.string.unexpected_error_occurred),
    ORDER_PAYMENT_INPROCESS(R.string.error, R.string.unexpected_error_occurred),
    APP_DEPRECATED(R.string.app_deprecated_title, R.string.app_deprecated_message);

    /**
     * ApiErrors.getTitle uses messageResId as the title, and detailsResId is the description used
     * when the server sends no message.
     */
    public final int messageResId;
    public final int detailsResId;

    ErrorCode(int messageResId, int detailsResId) {
        this.messageResId = messageResId;
        this.detailsResId = detailsResId;
    }

    /**
     * Returns null for a null or unknown code.
     */
    public static ErrorCode fromCode(String code) {
        if (code == null) {
            return null;
        }
        // A linear scan instead of valueOf, which is case-sensitive and throws
        // IllegalArgumentException on unknown text. Here "store_closed" and "STORE_CLOSED" both
        // give STORE_CLOSED.
        for (ErrorCode errorCode : values()) {
            if (errorCode.name().equalsIgnoreCase(code)) {
                return errorCode;
            }
        }
        return null;
    }
}
