/*
 * Payment processor for the TRAKN_PAY type, using the WEB_FORM flow and offering only one-off form
 * payments. startForm asks the order API's tryPay for a form and wraps its form URL and redirect
 * URL in a PaymentRedirect. completePayment then records the payment with savePayment. Recurring
 * payment and every instrument operation fail with NotSupportedException, and extractInstrument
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
import com.mirotra.customer.core.payment.network.dto.PaymentFormDto;

import rx.Single;

import java.math.BigDecimal;
import java.util.List;

public class TraknPayPaymentProcessor extends BasePaymentProcessor {
    public TraknPayPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.TRAKN_PAY);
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
        // Fails without a network call, so this type cannot charge a saved card.
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // The instrument argument is ignored, and both the token and the card JSON are null, so a
        // saved card is never reused here.
        return Application.getComponent().getOrderApi()
                .tryPay(userId, orderId, provider, amount, null, null)
                .map(responseBodyResponse -> {
                    PaymentFormDto dto = responseBodyResponse.result;
                    // No post body is set, so the redirect carries only the two URLs from the
                    // reply.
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
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        // The payment is saved with a null token, because this processor keeps no instruments.
        return Application.getComponent().getOrderApi().savePayment(userId, orderId, null);
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        return null;
    }
}
