/*
 * Describes an order's payment and checkout readiness, with flags for payment needs and state and
 * a settable payment method.
 */
package app.order.local;

import app.payment.model.PaymentInstrument;

public interface OrderState {

    boolean isCheckoutAllowed();

    boolean isPaidOrRefunded();

    PaymentInstrument getPaymentMethod();

    boolean isPaymentRequired();

    boolean needsOnlinePaymentSafe();

    boolean needsOnlinePayment();

    boolean needsPaymentInstrument();

    boolean isReady();

    void setPaymentMethod(PaymentInstrument payment);
}
