/*
 * Pays with a new card in a single step. createNewInstrument serialises the card fields into a
 * JSON payload, sends it through tryPay with no binding id, and turns the binding in the response
 * into an instrument that payWithNewInstrument then saves. Saved instruments are paid by binding
 * id through payRecurring. The form, standalone, deletion, listing and completion hooks are
 * refused with NotSupportedException, so loadInstruments and chargeInstrument act only on the
 * stored instruments.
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
import java.util.List;

public class DeepStackV2PaymentProcessor extends BasePaymentProcessor
{
    public DeepStackV2PaymentProcessor()
    {
        super(createCapabilities(), PaymentProcessorType.DEEP_STACK_V2);
    }

    private static PaymentCapabilities createCapabilities()
    {
        // Of the eight positional flags, the second, third, seventh and eighth are true.
        return new PaymentCapabilities(false, true, true, false, false, false, true, true);
    }

    @Override
    public PaymentFlow getFlowType()
    {
        return PaymentFlow.AFTER_PAYMENT;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        // Placeholder or offline instruments send no binding id; the payment is saved without one
        // once tryPay succeeds.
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

    /**
     * Seven %s slots are filled in order by the seven escaped card fields below, so the argument
     * order there must follow the key order here.
     */
    private static final String PAYLOAD_TEMPLATE = "{ \"Number\":\"%s\", \"CVN\":\"%s\", \"ExpiryMonth\":\"%s\", \"ExpiryYear\":\"%s\", \"CardholderPostalCode\":\"%s\", \"CardholderAddress\":\"%s\", \"CardholderName\":\"%s\" }";

    // Escapes quotes and backslashes so card fields cannot break out of the JSON string values
    private static String escapeJson(Object value)
    {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled; for
        // example a"b\c becomes a\"b\\c, and a null field becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String storeId, BigDecimal amount, CardInfo cardInfo)
    {
        // Every value lands inside quotes, so even numeric fields such as the expiry month are
        // sent as JSON strings.
        String payload = String.format(PAYLOAD_TEMPLATE, escapeJson(cardInfo.number), escapeJson(cardInfo.cvn), escapeJson(cardInfo.expiryMonth), escapeJson(cardInfo.expiryYear), escapeJson(cardInfo.postalCode), escapeJson(cardInfo.address), escapeJson(cardInfo.cardholderName));

        // No binding id is sent; the card data travels in the payload instead.
        return Application.getComponent().getOrderApi()
                .tryPay(orderId, storeId, provider, amount, null, payload)
                .map((res) -> {
                    // The masked number from the entered card replaces whatever the response
                    // holds, unlike the standalone processors, which only fill a missing one.
                    CardBindingDto binding = res.result.binding;
                    if (binding != null)
                    {
                        binding.maskedPan = cardInfo.getMaskedPan();

                        PaymentInstrument instrument = binding.toBinding();
                        instrument.isDefault = cardInfo.isDefault;

                        return instrument;
                    }

                    // Without a binding the Single emits null rather than failing.
                    return null;
                });
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String storeHash)
    {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String storeId)
    {
        // Refused, so chargeInstrument only removes the stored copy.
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String storeId)
    {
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
