/*
 * Payment processor for the OPTOMANY type, using the AFTER_PAYMENT flow. A card is entered for a
 * specific order and charged in one tryPay call, and the reply may carry a binding for later use.
 * createNewInstrument sends the card as JSON with no token and builds a PaymentInstrument from
 * that binding. payRecurring later charges the saved instrument by its token and records the
 * payment. Every other operation fails with NotSupportedException or returns null.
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

import rx.Single;

import java.math.BigDecimal;
import java.util.List;

public class OptomanyPaymentProcessor extends BasePaymentProcessor {
    /**
     * The template is filled positionally with number, CVN, expiry month and expiry year, and each
     * value is quoted as a string.
     */
    private static final String CARD_JSON_FORMAT = "{ \"Number\":\"%s\", \"CVN\":\"%s\", \"ExpiryMonth\":\"%s\", \"ExpiryYear\":\"%s\" }";

    public OptomanyPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.OPTOMANY);
    }

    private static PaymentCapabilities createProcessorConfig() {
        // Only the third flag is true.
        return new PaymentCapabilities(
                false,
                false,
                true,
                false,
                false,
                false,
                false,
                false
        );
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.AFTER_PAYMENT;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // The instrument must be non-null. A placeholder or offline instrument sends a null token,
        // and savePayment runs only after tryPay succeeds.
        String paymentToken = paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, paymentToken, null)
                .flatMap(responseBodyResponse -> Application.getComponent().getOrderApi().savePayment(userId, orderId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {

        // The values are inserted exactly as stored. For example, month "07" and year "29" produce
        // "ExpiryMonth":"07" and "ExpiryYear":"29".
        String cardJson = String.format(CARD_JSON_FORMAT, cardInfo.number, cardInfo.cvn, cardInfo.expiryMonth, cardInfo.expiryYear);

        // The token argument is null and the last argument carries the card JSON, so the charge
        // uses the entered card, not a saved one.
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, null, cardJson)
                .map(responseBodyResponse -> {

                    CardBindingDto details = responseBodyResponse.result.binding;
                    if (details != null) {
                        // The masked number always comes from the entered card and overrides
                        // anything in the reply. The default flag is also copied from the card.
                        details.maskedPan = cardInfo.getMaskedPan();
                        PaymentInstrument paymentInstrument = details.toBinding();
                        paymentInstrument.isDefault = cardInfo.isDefault;
                        return paymentInstrument;
                    }
                    // When the reply has no binding, the Single emits null instead of an error, so
                    // callers must handle a null instrument.
                    return null;
                });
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
        return null;
    }
}
