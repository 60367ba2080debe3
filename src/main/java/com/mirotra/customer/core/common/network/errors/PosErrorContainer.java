/*
 * Wraps an API response envelope and its errors as a network exception. The constructor joins the
 * errors into the exception message for logs, and hasError searches them by code. toErrorMessage
 * turns the first error into the title and text shown to the user, passing the text through the
 * optional policy.
 */
package com.mirotra.customer.core.common.network.errors;

import app.network.response.ApiResponse;

import com.mirotra.customer.core.common.misc.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A response whose envelope carries errors. The policy, when given, builds the text shown for
 * them.
 */
public class PosErrorContainer extends NetworkError {
    private final ApiResponse response;
    private final ApiErrors.ApiErrorPolicy errorPolicy;

    public PosErrorContainer(ApiResponse response, ApiErrors.ApiErrorPolicy errorPolicy) {
        super(describe(response));
        this.response = response;
        this.errorPolicy = errorPolicy;
    }

    /**
     * Joins each error as "code: message" with "; " between, so two errors give "A: x; B: y" and
     * no errors give an empty message.
     */
    private static String describe(ApiResponse response) {
        StringBuilder builder = new StringBuilder();
        for (ApiErrors error : errorsOf(response)) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(error.code).append(": ").append(error.message);
        }
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<ApiErrors> errorsOf(ApiResponse response) {
        // A null response or errors list reads as a new empty list, so callers can loop without
        // checks; otherwise the envelope's own list is returned, not a copy.
        if (response == null || response.errors == null) {
            return new ArrayList<>();
        }
        return response.errors;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public List<ApiErrors> getErrors() {
        return errorsOf(response);
    }

    public boolean hasError(ErrorCode code) {
        for (ApiErrors error : getErrors()) {
            if (error != null && error.getErrorCode() == code) {
                return true;
            }
        }
        return false;
    }

    public boolean hasErrorCode(ErrorCode code) {
        return hasError(code);
    }

    /**
     * The first error gives the title and text.
     */
    public ErrorMessage toErrorMessage() {
        List<ApiErrors> errors = getErrors();
        // Falls back to an UNEXPECTED_ERROR entry so a message is always produced, even with no
        // errors.
        ApiErrors error = errors.isEmpty() || errors.get(0) == null ? new ApiErrors(ErrorCode.UNEXPECTED_ERROR) : errors.get(0);
        String description = error.getDescription();
        if (errorPolicy != null) {
            description = errorPolicy.buildMessage(error.getErrorCode(), description, error.details);
        }
        return new ErrorMessage(error.getTitle(), description);
    }
}
