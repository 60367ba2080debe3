package app.payment.processor;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.misc.NotSupportedException;

import i.i_2;

import java.math.BigDecimal;
import java.util.List;

/**
 * Processor for the disabled type: every payment operation fails with NotSupportedException and no
 * instrument is ever extracted.
 */
public class DisabledPaymentProcessor extends BasePaymentProcessor {

    public DisabledPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.DISABLED_PROCESSOR);
    }

    /**
     * All eight capability flags are positional; only the second and sixth are set here, so keep
     * the argument order in step with the PaymentCapabilities constructor.
     */
    private static PaymentCapabilities createProcessorConfig() {
        return new PaymentCapabilities(
                false,
                true,
                false,
                false,
                false,
                true,
                false,
                false
        );
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.NONE;
    }

    @Override
    protected i_2<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // Failures are returned inside the i_2 result instead of thrown, so callers see them
        // through the same error path as network failures.
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    public i_2<ApiResponse> fetchOrderStatus(String orderId, String userId) {
        // Overridden so that status polling also fails here instead of using the base behaviour.
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String userId) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String userId) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<List<PaymentInstrument>> fetchInstruments(String userId) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    protected i_2<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        return i_2.k(new NotSupportedException());
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        // No flow here produces a redirect, so there is never an instrument to recover.
        return null;
    }
}
