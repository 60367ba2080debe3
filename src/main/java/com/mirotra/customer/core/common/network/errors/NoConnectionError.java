/*
 * Network error for an unreachable server. getMessage keeps the cause's text for logs, while
 * getLocalizedMessage always returns the app's check-connection string.
 */
package com.mirotra.customer.core.common.network.errors;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * The server could not be reached.
 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError(Throwable cause) {
        // String.valueOf turns a null cause into the text "null" instead of failing.
        super(String.valueOf(cause), cause);
    }

    @Override
    public String getLocalizedMessage() {
        return Application.getInstance().getString(R.string.please_check_network_connection);
    }
}
