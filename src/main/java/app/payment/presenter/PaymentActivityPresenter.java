/*
 * Drives the non-push payment screen. Most actions first call view.close, then run a reactive
 * chain on the view's PaymentDetailsViewModel and route the outcome back into the
 * PaymentDetailsView. Order loads, instrument selection and tip saving all end in handleOrder.
 * That handler picks the next screen state from the order's payment status, the selected
 * instrument and whether tips were given. Store-based actions read the store's payment processor
 * and branch on its flow type, and errors go to handleError, showFailure, logError or AppLogger
 * depending on the action.
 */
package app.payment.presenter;

import app.analytics.Analytics;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.data.store.MenuModel;
import app.payment.model.CardInfo;
import app.payment.model.OrderPaymentState;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.model.PaymentInstrument;
import app.payment.view.PaymentDetailsView;

import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.Store;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;

public class PaymentActivityPresenter implements PaymentPresenter {

    /**
     * Also sent as the analytics event name on refresh.
     */
    private static final String TAG = "PaymentActivityPresenter";

    private PaymentDetailsView view;

    public PaymentActivityPresenter(PaymentDetailsView view) {
        this.view = view;
    }

    /**
     * Shared result handler for loadOrder, selectInstrument and saveTips. For example, an UNPAID
     * order with an online instrument, store tip settings and tips still null leads to
     * showPaymentSuccess. The same order once getTips holds a value leads to navigateBack.
     */
    private void handleOrder(OrderDto order) {

        if (order == null) {
            view.logError(new IllegalArgumentException("Missing order"));
            return;
        }

        if (order.paymentStatus != OrderDto.PaymentStatus.UNPAID) {
            view.showProgress();
            return;
        }

        // Instrument and tips are read from the view model's current values at the moment the
        // order arrives, not from the order itself.
        PaymentInstrument instrument = view.getViewModel().getInstrument().getValue();
        if (instrument != null && instrument.isOnline()) {

            BigDecimal tips = view.getViewModel().getTips().getValue();
            if (order.store.getTipSettingsWithZero() != null && tips == null) {
                view.showPaymentSuccess();
                return;
            }
            //there are no tip settings, or tips have been provided
            view.navigateBack();
            return;
        }

        // Reached for an UNPAID order when no instrument is selected or the selected one is not
        // online.
        view.hideProgress();
    }

    /**
     * Loads the order and lets handleOrder choose the first screen state; load errors go to
     * view.handleError.
     */
    @Override
    public void start() {
        view.close();
        view.getViewModel()
                .loadOrder(true, false)
                .subscribe(this::handleOrder, view::handleError);
    }

    /**
     * Null card details are ignored before anything is closed or loaded. Otherwise the store's
     * processor flow type picks the branch, the Boolean result is discarded, and any failure
     * reaches showFailure.
     */
    @Override
    public void payWithMethod(CardInfo cardInfo) {
        if (cardInfo == null)
            return;

        view.close();
        view.getViewModel()
                .loadStore(true, false)
                .flatMap(data -> {
                    switch (data.getPaymentProcessor().getFlowType()) {
                        case AFTER_PAYMENT:
                            // fromCallable defers the view call until the inner Single is
                            // subscribed, so it runs on the thread loadStore emits on; observeOn
                            // below moves only the outer callbacks to the main thread.
                            return Single.fromCallable(() -> {
                                view.showInstrument(null, cardInfo);
                                return Boolean.TRUE;
                            });
                        case NONE:
                        case WEB_FORM:
                            return Single.fromCallable(() -> {
                                view.showError("payment not supported");
                                return Boolean.TRUE;
                            });
                        case STAND_ALONE:
                            // Registration needs the store id and processor hash from the loaded
                            // store, and selection must finish before the instrument is shown; the
                            // selection's own result is discarded.
                            return data
                                    .getPaymentProcessor()
                                    .registerStandaloneInstrument(cardInfo, data.storeId, data.paymentProcessorHash)
                                    .flatMap(instrument -> {
                                        return view
                                                .getViewModel()
                                                .selectInstrument(instrument)
                                                .flatMap(v -> {
                                                    return Single.fromCallable(() -> {
                                                        view.showInstrument(instrument, null);
                                                        return Boolean.TRUE;
                                                    });
                                                });

                                    });
                        // Keeps the chain completing for flow types without a case here, with no
                        // UI change.
                        default:
                            return Single.fromCallable(() -> Boolean.TRUE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                }, view::showFailure);
    }

    /**
     * Selecting an instrument yields the updated order, which handleOrder turns into the next
     * screen state.
     */
    @Override
    public void payWithInstrument(PaymentInstrument instrument) {
        view.close();
        view.getViewModel()
                .selectInstrument(instrument)
                .subscribe(this::handleOrder, view::handleError);
    }


    /**
     * Converts the chosen tip into a money amount against the order subtotal and saves it. The
     * tip's amount is reduced to an int before applyPercent sees it.
     */
    @Override
    public void payWithAmount(OrderPaymentState tips) {
        view.close();

        PaymentDetailsViewModel viewModel = view.getViewModel();

        viewModel
                .loadOrder(true, false)
                .flatMap(order -> {
                    final BigDecimal percent = BigDecimal.valueOf(tips.amount.intValue());
                    // Rounded to two places with HALF_DOWN: 3.125 becomes 3.12, while 3.126
                    // becomes 3.13.
                    final BigDecimal amount = FormatUtils.applyPercent(order.subTotal, percent).setScale(2, BigDecimal.ROUND_HALF_DOWN);

                    return viewModel.saveTips(amount);

                })
                .subscribe(this::handleOrder, view::handleError);
    }

    /**
     * Reloads the order with both load flags the other way round from start. On success it clears
     * the future menu date for the order's store in the shared MenuModel singleton, tracks the TAG
     * event and shows progress. Errors are only logged, with no UI shown.
     */
    @Override
    public void refresh() {
        view.close();
        view.getViewModel().loadOrder(false, true)
                .subscribe(order -> {
                    MenuModel.getInstance().setFutureMenuDate(order.getStoreId(), null);

                    Analytics.trackEvent(TAG);

                    view.showProgress();

                }, view::logError);
    }

    /**
     * Does nothing, not even closing the view, when no instrument is selected yet. A real
     * instrument is shown directly. A placeholder instead shows what the store's processor allows:
     * the six capability flags for AFTER_PAYMENT and STAND_ALONE, loading for WEB_FORM and an
     * error for NONE. Other flow types change nothing.
     */
    @Override
    public void selectDefaultInstrument() {
        final PaymentInstrument instrument = view.getViewModel().getInstrument().getValue();
        if (instrument == null) return;
        view.close();


        // The store is loaded even for a non-placeholder instrument, and observeOn puts the
        // subscriber's view calls on the main thread.
        view.getViewModel()
                .loadStore(true, false)
                .map(Store::getPaymentProcessor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(processor -> {
                    if (!instrument.isPlaceholder()) {
                        view.showInstrument(instrument, null);
                    } else {
                        switch (processor.getFlowType()) {
                            case AFTER_PAYMENT:
                            case STAND_ALONE:
                                view.setPaymentOptions(
                                        processor.capabilities.cash,
                                        processor.capabilities.card,
                                        processor.capabilities.wallet,
                                        processor.capabilities.online,
                                        processor.capabilities.tips,
                                        processor.capabilities.saved
                                );
                                break;
                            case WEB_FORM:
                                view.showLoading();
                                break;
                            case NONE:
                                view.showError("payment not supported");
                                break;
                        }
                    }

                }, view::showFailure);

    }

    /**
     * Passes the message straight to the view.
     */
    @Override
    public void showError(String s) {
        view.showError(s);
    }

    /**
     * Acts only while a web payment is in progress, otherwise it does nothing. It fetches the
     * order's status from the store's processor, discards that status and then selects the given
     * instrument. The outcome is ignored and failures are only logged.
     */
    @Override
    public void removeInstrument(PaymentInstrument paymentInstrument) {
        if (view.getViewModel().isWebPaymentInProgress()) {

            view
                    .getViewModel()
                    .loadOrder(true, false)
                    .flatMap(order -> {
                        return order
                                .store
                                .getPaymentProcessor()
                                .fetchOrderStatus(order.orderId, order.store.storeId);
                    })
                    .flatMap(o -> {
                        return view
                                .getViewModel()
                                .selectInstrument(paymentInstrument);
                    })
                    .subscribe(o -> {
                    }, AppLogger::logException);
        }
    }

    /**
     * Runs the store processor's chargeInstrument for the instrument with the store id and
     * processor hash. It then hides progress on success or hands the error to view.handleError.
     */
    @Override
    public void deleteInstrument(PaymentInstrument paymentInstrument) {
        view.close();

        view
                .getViewModel()
                .loadStore(true, false)
                .flatMap(data -> {
                    return data.getPaymentProcessor().chargeInstrument(paymentInstrument, data.storeId, data.paymentProcessorHash);
                })
                .subscribe(aBoolean -> {
                    view.hideProgress();
                }, e -> {
                    view.handleError(e);
                });
    }

}
