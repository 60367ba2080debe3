/*
 * Gson model of one envelope error that maps its string code to an ErrorCode to choose display
 * texts. The title always comes from the code's resources, and the description prefers the
 * server's message. Both read strings through Application.getInstance, so the application must
 * exist when they are called.
 */
package com.mirotra.customer.core.common.network.errors;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.application.Application;

import java.util.List;

/**
 * One entry of the "errors" list of the response envelope: a code, the server's message and the
 * details it names.
 */
public class ApiErrors {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("details")
    public List<ApiError> details;

    public ApiErrors() {
    }

    public ApiErrors(ErrorCode errorCode) {
        // Stores the enum's name, so getErrorCode turns it back into the same constant.
        this.code = errorCode.name();
    }

    /**
     * Null when the code is not one the app knows.
     */
    public ErrorCode getErrorCode() {
        return ErrorCode.fromCode(code);
    }

    public String getTitle() {
        ErrorCode errorCode = getErrorCode();
        // Uses messageResId as the title. Because the lookup ignores case, the code "store_closed"
        // yields STORE_CLOSED's text, and an unknown code falls back to UNEXPECTED_ERROR's.
        return Application.getInstance().getString(errorCode != null ? errorCode.messageResId : ErrorCode.UNEXPECTED_ERROR.messageResId);
    }

    /**
     * The server's message when it sent one, else the text for the code.
     */
    public String getDescription() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        ErrorCode errorCode = getErrorCode();
        return Application.getInstance().getString(errorCode != null ? errorCode.detailsResId : ErrorCode.UNEXPECTED_ERROR.detailsResId);
    }

    /**
     * Builds the text shown for an error from its code, its description and its details.
     */
    public interface ApiErrorPolicy {
        String buildMessage(ErrorCode code, String prefix, List<ApiError> errors);
    }
}
