/*
 * Holds a payment amount, given directly or copied from a tip request's percent tip value, plus a
 * recurring flag.
 */
package app.payment.model;

import com.mirotra.customer.core.order.network.dto.TipRequest;

public class OrderPaymentState {
    public Integer amount;

    public boolean isRecurring;

    public OrderPaymentState(TipRequest tipParams) {
        amount = tipParams.percentTipValue;
    }

    public OrderPaymentState(Integer amount) {
        this.amount = amount;
    }
}
