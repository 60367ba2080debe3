/*
 * Drives payments through a web form: startForm asks the order API for a payment form and returns
 * its URL, payRecurring charges a saved instrument and then saves the payment, and
 * fetchInstruments turns card bindings into instruments. Creating new or standalone instruments
 * always fails with NotSupportedException, and no instrument is read back from a finished form.
 */
package app.payment.processor;

import app.model.PaymentProcessorType;
import app.network.response.ApiResponse;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.payment.network.dto.CardBindingDto;

import rx.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlphaBankPaymentProcessor extends BasePaymentProcessor {

    private static PaymentCapabilities createSettings() {
        return new PaymentCapabilities(false, true,
                false, false, false, false, false, false);
    }

    public AlphaBankPaymentProcessor() {
        super(createSettings(), PaymentProcessorType.ALPHA_BANK);
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.WEB_FORM;
    }

    @Override
    public PaymentInstrument extractInstrument(String formId, String formResult) {
        return null; // payment instrument is not returned
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String uuid, BigDecimal tips, PaymentInstrument instrument) {
        // instrument must be non-null here. Placeholders and offline instruments send no id, and
        // the uuid passed to tryPay is reused as the payment id when saving.
        String paymentInstrumentId = (instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi().tryPay(orderId, uuid, provider, tips, paymentInstrumentId, null)
                .flatMap(res -> Application.getComponent().getOrderApi().savePayment(orderId, uuid, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String uuid, BigDecimal tips, PaymentInstrument instrument) {
        // Adds a fixed JSON option to the request. The redirect carries no payload, takes the
        // response's redirectUrl as its order reference, and stays not completed.
        String paymentInstrumentId = (instrument == null || instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi().tryPay(orderId, uuid, provider, tips, paymentInstrumentId, "{\"hidegpaybutton\" : true}")
                .map(res -> new PaymentRedirect(res.result.formUrl, null, res.result.redirectUrl));
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String uuid, BigDecimal tips, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String finishUrl) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String orderId) {
        // Passes the instrument's text and the order id to the auth API's deleteBinding and
        // returns its response.
        return Application.getComponent().getAuthApi().deleteBinding(instrument.getText(), orderId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String id) {
        // Yields an empty list when the response or its results are missing, and drops bindings
        // that convert to null.
        return Application.getComponent().getAuthApi().getBindings(id)
                .map(response -> {
                    List<PaymentInstrument> list = new ArrayList<>();

                    if (response.result != null && response.result.results != null) {
                        for (CardBindingDto result : response.result.results) {
                            PaymentInstrument instrument = result.toBinding();
                            if (instrument != null) {
                                list.add(instrument);
                            }
                        }
                    }

                    return list;
                });
    }

    @Override
    protected Single<ApiResponse> completePayment(String orderId, String paymentId, PaymentInstrument instrument) {
        // The instrument is ignored; no instrument id is sent.
        return Application.getComponent().getOrderApi().savePayment(orderId, paymentId, null);
    }
}
