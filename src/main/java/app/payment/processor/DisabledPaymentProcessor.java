/*
 * Payment processor that switches every payment operation off. It reports the NONE flow, and each
 * asynchronous operation, including the order-status lookup that it overrides, ends in a
 * NotSupportedException error without reaching the network. Only extractInstrument answers
 * synchronously, and it answers null. It passes a fixed capability set and the DISABLED_PROCESSOR
 * type to BasePaymentProcessor.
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

public class DisabledPaymentProcessor extends BasePaymentProcessor {

    public DisabledPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.DISABLED_PROCESSOR);
    }

    /**
     * A new capability object is built on each constructor call. Of the eight flags, only the
     * second and sixth are true.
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

    /**
     * NONE matches the rest of the class, where no payment operation succeeds.
     */
    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.NONE;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // Failures are returned inside the Single result instead of thrown, so callers see them
        // through the same error path as network failures.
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
     * This method is overridden here as well. A status check for an existing order therefore fails
     * with NotSupportedException instead of running whatever the base class provides.
     */
    @Override
    public Single<ApiResponse> fetchOrderStatus(String orderId, String userId) {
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
        return Single.error(new NotSupportedException());
    }

    /**
     * No redirect is parsed here. Null means no instrument could be taken from the URL.
     */
    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        return null;
    }
}
