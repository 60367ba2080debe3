/*
 * Declares what a payment details screen offers: its view model, showing an instrument with card
 * info, error and failure reporting, payment success, navigation and closing, keyboard hiding,
 * progress and loading indicators, and toggling which payment options appear.
 */
package app.payment.view;

import app.payment.model.CardInfo;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.model.PaymentInstrument;

public interface PaymentDetailsView {

    PaymentDetailsViewModel getViewModel();

    void showInstrument(PaymentInstrument instrument, CardInfo cardInfo);

    void handleError(Throwable error);

    void logError(Throwable error);

    void showFailure(Throwable error);

    void showPaymentSuccess();

    void navigateBack();

    void setPaymentOptions(boolean showTip, boolean unpaidBill, boolean unpaidOrder, boolean hasAddress, boolean showSupportedCards, boolean showAttentionMsg);

    void hideKeyboard();

    void close();

    void showProgress();

    void hideProgress();

    void showLoading();

    void showError(String message);
}
