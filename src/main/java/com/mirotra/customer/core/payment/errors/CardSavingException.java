/*
 * Error for a failed card save, passing fixed title and details string resource ids to
 * PosException.
 */
package com.mirotra.customer.core.payment.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class CardSavingException extends PosException {

    public CardSavingException() {
        super(R.string.payment_card_save_error_title, R.string.payment_card_save_error_details);
    }
}
