/*
 * Lets hosted fragments, such as the tips screen, reach the activity's payment presenter.
 */
package app.payment.component;

import app.payment.presenter.PaymentPresenter;

public interface PaymentHost {
    PaymentPresenter getPresenter();
}
