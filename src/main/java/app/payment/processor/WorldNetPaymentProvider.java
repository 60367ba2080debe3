/*
 * Connects one processor type to the app's order and auth APIs, supporting recurring payment with
 * a stored instrument and stand-alone card binding. The constructor hands the base processor a
 * fixed capability set and its type, and the overridden hooks do the per-operation work.
 * Operations it does not offer return a Single that fails with NotSupportedException, or null for
 * extractInstrument, so callers see the failure on subscription rather than at the call.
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

public class WorldNetPaymentProvider extends BasePaymentProcessor {

    public WorldNetPaymentProvider() {
        super(buildConfig(), PaymentProcessorType.WORLD_NET);
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.STAND_ALONE;
    }

    /**
     * Static because it is evaluated inside the super(...) argument list, where no instance
     * members can be used yet.
     */
    private static PaymentCapabilities buildConfig() {
        return new PaymentCapabilities(false, true, false, false, false, false, false, false);
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String cvv, BigDecimal amount, final PaymentInstrument instrument) {
        // Card text is sent only for a real, online instrument; a placeholder or offline
        // instrument sends null.
        final String cardText = !instrument.isPlaceholder() && instrument.isOnline()
                ? instrument.getText() : null;
        // savePayment runs after tryPay succeeds, whatever its response holds; if tryPay errors,
        // the flatMap is skipped and the error reaches the subscriber.
        return Application.getComponent().getOrderApi().tryPay(orderId, cvv, provider, amount, cardText, null)
                .flatMap(apiResponse -> Application.getComponent().getOrderApi().savePayment(orderId, cvv, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String userId, BigDecimal sum, PaymentInstrument paymentInstrument) {
        return Single.error(new NotSupportedException());
    }

    @Override
    public PaymentInstrument extractInstrument(String orderId, String userId) {
        return null;
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String userId, BigDecimal sum, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String orderId) {
        // A new random correlation id is generated on each call, so repeated bindings of the same
        // card get different ids.
        String correlationId = UUID.randomUUID().toString();
        return Application.getComponent().getAuthApi().createPaymentBinding(cardInfo, orderId, correlationId)
                .map(response -> {
                    CardBindingDto dto = response.result;
                    // When the server returns no masked PAN, the one from the entered card is
                    // used, so the instrument still carries a masked number.
                    if (TextUtils.isEmpty(dto.maskedPan))
                        dto.maskedPan = cardInfo.getMaskedPan();
                    PaymentInstrument instrument = dto.toBinding();
                    // The default flag comes from cardInfo, overriding whatever toBinding
                    // produced.
                    instrument.isDefault = cardInfo.isDefault;
                    return instrument;
                });
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument paymentInstrument, String orderId) {
        return Application.getComponent().getAuthApi().deleteBinding(paymentInstrument.getText(), orderId, paymentInstrument.clientSideId);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String orderId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> completePayment(String orderId, String data, PaymentInstrument instrument) {
        return Single.error(new NotSupportedException());
    }


}
