/*
 * Payment processor for the E_WAY type, using the STAND_ALONE flow. A card is saved through a
 * separate binding call to the auth API, and a saved card is charged through the order API.
 * createStandaloneInstrument turns the binding reply into a PaymentInstrument, and payRecurring
 * charges an order with tryPay and then records it with savePayment. The other operations fail
 * with NotSupportedException, and extractInstrument returns null, so there is no web form,
 * per-order card entry, instrument listing or redirect parsing.
 */
package app.payment.processor;

import android.text.TextUtils;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.payment.network.dto.CardBindingDto;

import rx.Single;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class EWayPaymentProcessor extends BasePaymentProcessor {

    public EWayPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.E_WAY);
    }

    /**
     * The second through fifth flags are true and the rest are false.
     */
    private static PaymentCapabilities createProcessorConfig() {
        return new PaymentCapabilities(
                false,
                true,
                true,
                true,
                true,
                false,
                false,
                false
        );
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.STAND_ALONE;
    }

    /**
     * The instrument is dereferenced without a check, so it must be non-null. A placeholder or
     * offline instrument sends a null token; otherwise its text is sent. savePayment runs only
     * after tryPay succeeds, and the tryPay result itself is discarded.
     */
    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        String paymentToken = paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, paymentToken, null).flatMap(responseBodyResponse -> Application.getComponent().getOrderApi().savePayment(userId, orderId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String phone) {
        // A fresh random UUID string is sent on every call, so each binding attempt carries a
        // distinct value. The phone argument is passed through unchanged.
        return Application.getComponent().getAuthApi().createPaymentBinding(cardInfo, phone, UUID.randomUUID().toString()).map(bodyResponse -> {
            CardBindingDto details = bodyResponse.result;
            // If the reply has no masked number, the number from the entered card is used instead,
            // so the saved instrument still shows a card number.
            if (TextUtils.isEmpty(details.maskedPan)) {
                details.maskedPan = cardInfo.getMaskedPan();
            }
            PaymentInstrument instrument = details.toBinding();
            // The default flag always comes from the entered card, not from the reply.
            instrument.isDefault = cardInfo.isDefault;
            return instrument;
        });
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String phone) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String phone) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        return null;
    }
}
