/*
 * Registers cards as standalone instruments through the auth API, pays saved ones by binding id,
 * and deletes bindings on the server. Forms, new-card payment, remote listing and payment
 * completion are refused with NotSupportedException, so loadInstruments falls back to the stored
 * list.
 */
package app.payment.processor;

import android.text.TextUtils;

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
import java.util.List;
import java.util.UUID;

public class DeepStackPaymentProcessor extends BasePaymentProcessor
{
    public DeepStackPaymentProcessor()
    {
        super(createCapabilities(), PaymentProcessorType.DEEP_STACK);
    }

    private static PaymentCapabilities createCapabilities()
    {
        // Of the eight positional flags, the third, seventh and eighth are true.
        return new PaymentCapabilities(false, false, true, false, false, false, true, true);
    }

    @Override
    public PaymentFlow getFlowType()
    {
        return PaymentFlow.STAND_ALONE;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        // Placeholder or offline instruments send no binding id; tryPay's response is dropped and
        // the payment is saved with none.
        String bindingId = (instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi()
            .tryPay(orderId, storeId, provider, amount, bindingId, null)
            .flatMap((res) -> Application.getComponent().getOrderApi().savePayment(orderId, storeId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String storeId, BigDecimal amount, CardInfo cardInfo)
    {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String storeHash)
    {
        // Each call sends a new random UUID along with the card and hash.
        return Application.getComponent().getAuthApi().createPaymentBinding(cardInfo, storeHash, UUID.randomUUID().toString())
            .map((res) -> {
                CardBindingDto binding = res.result;
                // A missing masked number in the response is filled from the entered card before
                // conversion.
                if (TextUtils.isEmpty(binding.maskedPan))
                {
                    binding.maskedPan = cardInfo.getMaskedPan();
                }

                PaymentInstrument instrument = binding.toBinding();
                // Whether the instrument is default follows the entered card.
                instrument.isDefault = cardInfo.isDefault;

                return instrument;
            });
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String storeId)
    {
        // Deletes the binding on the server; on success chargeInstrument also removes the stored
        // copy, and any failure here keeps it.
        return Application.getComponent().getAuthApi()
            .deleteBinding(instrument.getText(), storeId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String storeId)
    {
        // Refused, so loadInstruments serves the stored list.
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> completePayment(String orderId, String storeId, PaymentInstrument instrument)
    {
        return Single.error(new NotSupportedException());
    }

    @Override
    public PaymentInstrument extractInstrument(String orderId, String formUrl)
    {
        // No instrument is read from form pages.
        return null;
    }
}
