/*
 * Error for a payment card that cannot be found, built on PosException from string resource ids
 * for its title and details.
 */
package com.mirotra.customer.core.payment.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class CardNotFoundException extends PosException {

    public CardNotFoundException() {
        super(R.string.order_card_missing_title, R.string.order_card_missing_details);
    }

    /**
     * The title stays fixed and the caller picks the details resource id.
     */
    public CardNotFoundException(int errorDetails) {
        super(R.string.order_card_missing_title, errorDetails);
    }
}
