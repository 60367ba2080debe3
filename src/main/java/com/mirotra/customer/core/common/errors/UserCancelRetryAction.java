/*
 * User-exposed error for a cancelled retry, pairing the generic error title with a retry-cancelled
 * description and the cause.
 */
package com.mirotra.customer.core.common.errors;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class UserCancelRetryAction extends PosExceptionExposedToUser {
    public UserCancelRetryAction(Throwable cause) {
        super(R.string.error, R.string.user_cancel_retry_operation, cause);
    }
}
