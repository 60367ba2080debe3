/*
 * Handles payment through a web form. startForm asks the order API to begin a payment, decodes the
 * returned JSON request payload into string pairs, posts them to the returned form URL through the
 * payment API, and wraps the response HTML with the form and redirect URLs. finishPaymentForm then
 * records the payment with the chosen binding id. Saved bindings are listed and deleted through
 * the auth API, creating new or standalone instruments is refused with NotSupportedException, and
 * no instrument is read back from form pages.
 */
package app.payment.processor;

import android.text.TextUtils;

import app.model.PaymentProcessorType;
import app.common.util.AppLogger;
import app.network.response.ApiResponse;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.google.gson.JsonSyntaxException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.common.network.errors.EmptyResponseBody;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.payment.network.dto.CardBindingDto;
import com.mirotra.customer.core.payment.network.model.BindingsResponse;

import rx.Single;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BccKzPaymentProcessor extends BasePaymentProcessor
{
    private static final String TAG2 = "BccKzPaymentProcessor";

    public BccKzPaymentProcessor()
    {
        super(createCapabilities(), PaymentProcessorType.BCC_KZ_BANK);
    }

    private static PaymentCapabilities createCapabilities()
    {
        // All eight capability flags are false for this processor.
        return new PaymentCapabilities(false, false, false, false, false, false, false, false);
    }

    @Override
    public PaymentFlow getFlowType()
    {
        return PaymentFlow.WEB_FORM;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        // Placeholder or offline instruments send no binding id; the instrument must be non-null,
        // which payRecurringOrder checks.
        String bindingId = (instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        // Only the success of tryPay matters: its response is dropped and the payment is then
        // saved with no binding id.
        return Application.getComponent().getOrderApi()
            .tryPay(orderId, storeId, provider, amount, bindingId, null)
            .flatMap((res) -> Application.getComponent().getOrderApi().savePayment(orderId, storeId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        // Unlike payRecurring, this accepts a null instrument, which also sends no binding id.
        String bindingId = (instrument == null || instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi()
            .tryPay(orderId, storeId, provider, amount, bindingId, null)
            .map((res) -> res.result)
            .flatMap((form) -> {
                // Both the form URL and its payload are needed to build the request, so a missing
                // one fails the Single with EmptyResponseBody.
                if (TextUtils.isEmpty(form.formUrl) || TextUtils.isEmpty(form.requestPayload))
                {
                    AppLogger.error(TAG2, "missing formUrl or requestPayload");
                    return Single.error(new EmptyResponseBody());
                }

                // The token subclass carries the full Map<String, String> generic type that Gson
                // needs to decode the values as strings.
                Type type = new BccKzTypeToken(this).getType();

                Map<String, String> paramMap = null;
                try
                {
                    // The payload is decoded as a JSON object of string values, so {"a":"1"} gives
                    // the pair a=1; a syntax error is logged and becomes the Single's error.
                    paramMap = JsonUtils.fromJson(form.requestPayload, type);
                }
                catch (JsonSyntaxException e)
                {
                    AppLogger.logException(e);
                    return Single.error(e);
                }

                // Posts the decoded pairs to the form URL and turns the response into a
                // PaymentRedirect holding the form URL, the page HTML and the redirect URL from
                // the tryPay result.
                return Application.getComponent().getPaymentApi().requestForm(form.formUrl, paramMap)
                    .map((body) -> {
                        try
                        {
                            String html = body.string();
                            return html;
                        }
                        catch (IOException e)
                        {
                            // A read failure is only logged, so the redirect below carries null
                            // html.
                            AppLogger.logException(e);
                        }

                        return null;
                    })
                    .map((html) -> new PaymentRedirect(form.formUrl, html, form.redirectUrl));
            });
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String storeId, BigDecimal amount, CardInfo cardInfo)
    {
        // Refused; the WEB_FORM flow check in payWithNewInstrument stops before this is reached.
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String storeHash)
    {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String storeId)
    {
        // Deletes the binding on the server; chargeInstrument removes the stored copy only when
        // this succeeds.
        return Application.getComponent().getAuthApi().deleteBinding(instrument.getText(), storeId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String storeId)
    {
        // A null result or result list yields an empty list, and DTOs that convert to null are
        // skipped.
        return Application.getComponent().getAuthApi().getBindings(storeId)
            .map((res) -> {
                List<PaymentInstrument> instruments = new ArrayList<>();

                BindingsResponse.BindingsResults results = res.result;
                if (results != null && results.results != null)
                {
                    for (CardBindingDto dto : results.results)
                    {
                        PaymentInstrument instrument = dto.toBinding();
                        if (instrument != null)
                        {
                            instruments.add(instrument);
                        }
                    }
                }

                return instruments;
            });
    }

    @Override
    protected Single<ApiResponse> completePayment(String orderId, String storeId, PaymentInstrument instrument)
    {
        // Records the payment with the instrument's text as binding id, or with none when no
        // instrument was chosen.
        return Application.getComponent().getOrderApi().savePayment(orderId, storeId, instrument != null ? instrument.getText() : null);
    }

    @Override
    public PaymentInstrument extractInstrument(String orderId, String formUrl)
    {
        // No instrument is parsed from the form page, so callers get null for every order.
        return null;
    }
}
