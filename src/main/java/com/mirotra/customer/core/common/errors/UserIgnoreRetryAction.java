/*
 * User-exposed error for an ignored retry, pairing the generic error title with a retry-ignored
 * description and the cause.
 */
package com.mirotra.customer.core.common.errors;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class UserIgnoreRetryAction extends PosExceptionExposedToUser {
    public UserIgnoreRetryAction(Throwable cause) {
        super(R.string.error, R.string.user_ignores_retry_operation, cause);
    }
}
