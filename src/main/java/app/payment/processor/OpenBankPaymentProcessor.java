/*
 * Payment processor for the OPEN_BANK type, using the WEB_FORM flow. startForm asks the order API
 * to start a payment and wraps the returned form URL and redirect URL in a PaymentRedirect with no
 * post body. completePayment then records the payment through savePayment. Saved cards are listed
 * from the auth API's bindings, and payRecurring charges a saved card with tryPay followed by
 * savePayment. Creating an instrument fails with NotSupportedException, and extractInstrument
 * returns null.
 */
package app.payment.processor;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.payment.network.dto.CardBindingDto;
import com.mirotra.customer.core.payment.network.dto.PaymentFormDto;
import com.mirotra.customer.core.payment.network.model.BindingsResponse;

import rx.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OpenBankPaymentProcessor extends BasePaymentProcessor {

    public OpenBankPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.OPEN_BANK);
    }

    private static PaymentCapabilities createProcessorConfig() {
        // Only the second flag is true.
        return new PaymentCapabilities(
                false,
                true,
                false,
                false,
                false,
                false,
                false,
                false
        );
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.WEB_FORM;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // The instrument is dereferenced without a check, so it must be non-null. A placeholder or
        // offline instrument sends a null token. savePayment is chained with flatMap, so it runs
        // only if tryPay succeeds.
        String paymentToken = paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, paymentToken, null).flatMap(responseBodyResponse -> Application.getComponent().getOrderApi().savePayment(userId, orderId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // A null instrument is accepted here and treated like a placeholder, so no token is sent.
        String paymentToken = paymentInstrument == null || paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, paymentToken, null)
                .map(responseBodyResponse -> {
                    PaymentFormDto dto = responseBodyResponse.result;
                    // The post body is null, so the redirect carries only the form URL and the
                    // redirect URL from the reply.
                    return new PaymentRedirect(dto.formUrl, null, dto.redirectUrl);
                });
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String userId) {
        return Application.getComponent().getAuthApi().deleteBinding(instrument.getText(), userId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String userId) {
        // Returns an empty list when the reply has no result or no result list. Bindings that
        // toBinding turns into null are skipped.
        return Application.getComponent().getAuthApi().getBindings(userId).map(bodyResponse -> {
            List<PaymentInstrument> instruments = new ArrayList<>();
            BindingsResponse.BindingsResults results = bodyResponse.result;
            if (results != null && results.results != null) {
                for (CardBindingDto binding : results.results) {
                    PaymentInstrument paymentInstrument = binding.toBinding();
                    if (paymentInstrument != null) {
                        instruments.add(paymentInstrument);
                    }
                }
            }
            return instruments;
        });
    }

    @Override
    protected Single<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        // The instrument argument is not used, and savePayment always gets a null token.
        return Application.getComponent().getOrderApi().savePayment(userId, orderId, null);
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        return null;
    }
}
