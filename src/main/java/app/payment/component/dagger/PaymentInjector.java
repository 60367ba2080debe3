/*
 * Injection interface for the payment activities; each method fills the given activity's
 * presenter, and the interface carries the order package's ComponentScope.
 */
package app.payment.component.dagger;

import app.order.component.scope.ComponentScope;

import com.mirotra.customer.core.payment.activities.MobilePaymentActivity;
import com.mirotra.customer.core.payment.activities.PaymentActivity;

@ComponentScope
public interface PaymentInjector {

    void injectPayment(PaymentActivity activity);

    void injectMobilePayment(MobilePaymentActivity activity);

}
