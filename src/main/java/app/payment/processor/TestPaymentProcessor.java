/*
 * Processor for the TEST_PROCESSOR type, using the NONE flow. Every payment operation fails with
 * NotSupportedException and extractInstrument returns null, but fetchOrderStatus succeeds at once
 * with an empty ApiResponse. A status check can therefore run without any network call while
 * payments stay unavailable.
 */
package app.payment.processor;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.misc.NotSupportedException;

import rx.Single;

import java.math.BigDecimal;
import java.util.List;

public class TestPaymentProcessor extends BasePaymentProcessor {

    public TestPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.TEST_PROCESSOR);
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
        return PaymentFlow.NONE;
    }

    /**
     * This method, like every operation below except fetchOrderStatus, fails on subscription
     * without touching the network.
     */
    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    /**
     * Emits a newly built, empty ApiResponse on every call without making a network request. The
     * order id and user id are not used.
     */
    @Override
    public Single<ApiResponse> fetchOrderStatus(String orderId, String userId) {
        return Single.just(new ApiResponse<>());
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
        return Single.error(new NotSupportedException());
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        // Null signals that no instrument is read from a redirect URL.
        return null;
    }
}
