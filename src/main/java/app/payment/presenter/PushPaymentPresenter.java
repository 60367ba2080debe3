/*
 * Drives the push payment screen with the same view and view model as the activity presenter, but
 * without any store or processor lookup. On start an unpaid order first gets the default
 * instrument loaded and selected. Order results then pass through onOrderLoaded, which shows
 * progress for a non-UNPAID order and hides the keyboard otherwise.
 */
package app.payment.presenter;

import app.analytics.Analytics;
import app.common.util.FormatUtils;
import app.payment.model.CardInfo;
import app.payment.model.OrderPaymentState;
import app.payment.model.PaymentDetailsViewModel;
import app.payment.model.PaymentInstrument;
import app.payment.view.PaymentDetailsView;

import com.mirotra.customer.core.order.network.dto.OrderDto;

import rx.Single;

import java.math.BigDecimal;

public class PushPaymentPresenter implements PaymentPresenter {

    /**
     * Public, and sent as the analytics event name on refresh.
     */
    public static final String TAG = "Push";

    private PaymentDetailsView view;

    public PushPaymentPresenter(PaymentDetailsView view) {
        this.view = view;
    }

    /**
     * A null order is only logged; unlike the activity presenter, this handler never inspects the
     * selected instrument or tips.
     */
    private void onOrderLoaded(OrderDto order) {

        if (order == null) {
            view.logError(new IllegalArgumentException("Missing order"));
            return;
        }

        if (order.paymentStatus != OrderDto.PaymentStatus.UNPAID) {
            view.showProgress();
        } else {
            view.hideKeyboard();
        }

    }

    /**
     * Only an UNPAID order triggers loadDefaultInstrument and selectInstrument. Any other status
     * passes the loaded order through unchanged, so onOrderLoaded sees either the order after
     * selection or the original one. Failures go to showFailure.
     */
    @Override
    public void start() {
        view.close();
        view.getViewModel()
                .loadOrder(true, false)
                .flatMap(order -> {
                    if (order.paymentStatus == OrderDto.PaymentStatus.UNPAID) {
                        return view
                                .getViewModel()
                                .loadDefaultInstrument(true)
                                .flatMap(instrument -> {
                                    return view.getViewModel().selectInstrument(instrument);
                                });
                    } else {
                        return Single.just(order);
                    }
                })
                .subscribe(this::onOrderLoaded, view::showFailure);
    }

    @Override
    public void payWithMethod(CardInfo card) {
    }

    @Override
    public void payWithInstrument(PaymentInstrument instrument) {
        view.close();

        view.getViewModel()
                .selectInstrument(instrument)
                .subscribe(this::onOrderLoaded, view::showFailure);
    }

    /**
     * Same tip calculation as the activity presenter: the tip amount is reduced to an int, applied
     * to the subtotal and rounded to two places HALF_DOWN, so 2.345 becomes 2.34. The view is not
     * closed first, and errors are only logged.
     */
    @Override
    public void payWithAmount(OrderPaymentState tips) {
        PaymentDetailsViewModel viewModel = view.getViewModel();

        viewModel
                .loadOrder(true, false)
                .flatMap(order -> {
                    final BigDecimal percent = BigDecimal.valueOf(tips.amount.intValue());
                    final BigDecimal amount = FormatUtils.applyPercent(order.subTotal, percent).setScale(2, BigDecimal.ROUND_HALF_DOWN);

                    return viewModel.saveTips(amount);
                })
                .subscribe(this::onOrderLoaded, view::logError);
    }

    /**
     * Reloads with both load flags the other way round from start, records the TAG event and shows
     * progress; failures go to showFailure.
     */
    @Override
    public void refresh() {
        view.close();
        view.getViewModel().loadOrder(false, true)
                .subscribe(order -> {

                    Analytics.trackEvent(TAG);

                    view.showProgress();

                }, view::showFailure);
    }


    /**
     * Does nothing without a selected instrument. A placeholder shows loading instead of payment
     * options, since no store is loaded here.
     */
    @Override
    public void selectDefaultInstrument() {
        final PaymentInstrument instrument = view.getViewModel().getInstrument().getValue();
        if (instrument == null) return;
        view.close();

        if (!instrument.isPlaceholder()) {
            view.showInstrument(instrument, null);
        } else {
            view.showLoading();
        }
    }

    @Override
    public void showError(String s) {
        view.showError(s);
    }

    @Override
    public void removeInstrument(PaymentInstrument paymentInstrument) {
        //not implemented
    }

    @Override
    public void deleteInstrument(PaymentInstrument paymentInstrument) {
        //not implemented
    }

}
