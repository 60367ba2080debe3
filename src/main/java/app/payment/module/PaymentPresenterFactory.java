/*
 * Chooses the payment presenter implementation by a push flag and binds it to one
 * PaymentDetailsView.
 */
package app.payment.module;

import app.payment.presenter.PaymentActivityPresenter;
import app.payment.presenter.PaymentPresenter;
import app.payment.presenter.PushPaymentPresenter;
import app.payment.view.PaymentDetailsView;

public class PaymentPresenterFactory {

    /**
     * Unboxed in create, so a null value throws NullPointerException there.
     */
    private final Boolean pushEnabled;
    private PaymentDetailsView view;

    public PaymentPresenterFactory(PaymentDetailsView view, Boolean pushEnabled) {
        this.view = view;
        this.pushEnabled = pushEnabled;
    }

    /**
     * Returns a new presenter on every call: the push presenter when the flag is true, the
     * activity presenter otherwise.
     */
    public PaymentPresenter create() {
        if (pushEnabled)
            return new PushPaymentPresenter(view);

        return new PaymentActivityPresenter(view);
    }


}
