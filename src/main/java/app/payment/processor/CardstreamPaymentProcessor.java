/*
 * Pays through a web form. tryPay returns a form URL and JSON payload, the payload is decoded into
 * string pairs and posted to the form URL through the payment-card API, and the resulting HTML is
 * returned with the form and redirect URLs. extractInstrument reads a payment id and masked card
 * number out of such HTML to build a mobile instrument. Remote listing and deletion are refused,
 * so loadInstruments and chargeInstrument work only on the stored instruments.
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

import rx.Single;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardstreamPaymentProcessor extends BasePaymentProcessor
{
    private static final String TAG3 = "CardstreamPaymentProcessor";

    public CardstreamPaymentProcessor()
    {
        super(createCapabilities(), PaymentProcessorType.CARDSTREAM);
    }

    private static PaymentCapabilities createCapabilities()
    {
        // All eight capability flags are false.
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
        // Placeholder or offline instruments send no binding id; only tryPay's success matters
        // before the payment is saved without one.
        String bindingId = (instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi()
                .tryPay(orderId, storeId, provider, amount, bindingId, null)
                .flatMap((res) -> Application.getComponent().getOrderApi().savePayment(orderId, storeId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument)
    {
        // A null instrument is accepted here and sends no binding id.
        String bindingId = (instrument == null || instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi()
                .tryPay(orderId, storeId, provider, amount, bindingId, null)
                .map((res) -> res.result)
                .flatMap((form) -> {
                    // A missing form URL or payload fails with EmptyResponseBody before any form
                    // request is made.
                    if (TextUtils.isEmpty(form.formUrl) || TextUtils.isEmpty(form.requestPayload))
                    {
                        AppLogger.error(TAG3, "missing formUrl or requestPayload");
                        return Single.error(new EmptyResponseBody());
                    }

                    // Supplies Gson the Map<String, String> type for the payload.
                    Type type = new CardstreamTypeToken(this).getType();

                    Map<String, String> paramMap = null;
                    try
                    {
                        // A malformed payload is logged and ends the Single with its
                        // JsonSyntaxException.
                        paramMap = JsonUtils.fromJson(form.requestPayload, type);
                    }
                    catch (JsonSyntaxException e)
                    {
                        AppLogger.logException(e);
                        return Single.error(e);
                    }

                    // Posts the pairs to the form URL and wraps the page HTML with both URLs from
                    // the tryPay result.
                    return Application.getComponent().getPaymentCardApi().requestForm(form.formUrl, paramMap)
                            .map((body) -> {
                                try
                                {
                                    String html = body.string();
                                    return html;
                                }
                                catch (IOException e)
                                {
                                    // A body read failure is only logged, leaving null html in the
                                    // redirect.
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
        // Saves the payment with the instrument's text as binding id, or with none for a null
        // instrument.
        return Application.getComponent().getOrderApi().savePayment(orderId, storeId, instrument != null ? instrument.getText() : null);
    }

    @Override
    public PaymentInstrument extractInstrument(String orderId, String html)
    {
        // Empty or null HTML yields no instrument.
        if (TextUtils.isEmpty(html))
        {
            return null;
        }

        String paymentId = null;
        String cardNumberMask = null;

        // Finds an input tag on one line that mentions xref and captures the word characters
        // inside its value, allowing one arbitrary character before each quote; for example <input
        // name=xref value=\"ab12\"> gives ab12. Matching ignores case and keeps the first hit.
        Pattern pattern1 = Pattern.compile("input[^\\n\\r>]+?xref[^\\n\\r>]*?value=.\"([\\d\\w]+).\"(?=\\s*>|\\s*\\/>)", Pattern.CASE_INSENSITIVE);
        Matcher matcher1 = pattern1.matcher(html);
        if (matcher1.find())
        {
            try
            {
                paymentId = matcher1.group(1);
            }
            catch (IllegalStateException e)
            {
                paymentId = null;
            }
        }

        // Same shape for cardNumberMask, but the value may hold only digits and asterisks, so
        // 1234********5678 is captured while a mask containing spaces is not.
        Pattern pattern2 = Pattern.compile("input[^\\n\\r>]+?cardNumberMask[^\\n\\r>]*?value=.\"([\\d\\*]+).\"(?=\\s*>|\\s*\\/>)", Pattern.CASE_INSENSITIVE);
        Matcher matcher2 = pattern2.matcher(html);
        if (matcher2.find())
        {
            try
            {
                cardNumberMask = matcher2.group(1);
            }
            catch (IllegalStateException e)
            {
                cardNumberMask = null;
            }
        }

        // Without a payment id no instrument is built; a missing mask on its own is allowed and
        // passed as null.
        if (TextUtils.isEmpty(paymentId))
        {
            return null;
        }

        // Builds a mobile instrument from the captured id and mask, tagged with this processor's
        // type.
        return PaymentInstrument.createMobile(paymentId, PaymentProcessorType.CARDSTREAM, cardNumberMask, null);
    }
}
