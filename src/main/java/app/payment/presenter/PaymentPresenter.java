/*
 * Actions the payment screens send to their presenter; the factory supplies either the push or the
 * activity implementation, and results reach the screen through its PaymentDetailsView.
 */
package app.payment.presenter;

import app.payment.model.CardInfo;
import app.payment.model.OrderPaymentState;
import app.payment.model.PaymentInstrument;

public interface PaymentPresenter {
    void payWithMethod(CardInfo cardInfo);
    void payWithInstrument(PaymentInstrument instrument);
    void payWithAmount(OrderPaymentState tips);
    void start();

    void refresh();

    void selectDefaultInstrument();

    void showError(String s);

    void removeInstrument(PaymentInstrument paymentInstrument);

    void deleteInstrument(PaymentInstrument paymentInstrument);

}
