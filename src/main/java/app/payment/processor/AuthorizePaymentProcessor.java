/*
 * Drives payments through a web form whose fields come back as a JSON payload: startForm checks
 * the form response, turns the payload into a URL-encoded body and returns a redirect already
 * marked completed. payRecurring charges without a form and saves the payment under the same uuid,
 * and fetchInstruments maps card bindings to instruments. Creating new or standalone instruments
 * always fails with NotSupportedException.
 */
package app.payment.processor;

import android.text.TextUtils;

import app.common.helpers.CollectionUtils;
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

import rx.Single;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthorizePaymentProcessor extends BasePaymentProcessor {

    private static final String LOG_TAG = "AuthPayProc";

    private static PaymentCapabilities createSettings() {
        return new PaymentCapabilities(false, false,
                false, false, false, false, false, false);
    }

    public AuthorizePaymentProcessor() {
        super(createSettings(), PaymentProcessorType.AUTHORIZE);
    }

    @Override
    public PaymentFlow getFlowType() {
        return PaymentFlow.WEB_FORM;
    }

    @Override
    protected Single<ApiResponse> payRecurring(String orderId, String uuid, BigDecimal tips, PaymentInstrument instrument) {
        // instrument must be non-null; placeholders and offline instruments send no id, and the
        // uuid doubles as the saved payment's id.
        String paymentInstrumentId = (instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi().tryPay(orderId, uuid, provider, tips, paymentInstrumentId, null)
                .flatMap(res -> Application.getComponent().getOrderApi().savePayment(orderId, uuid, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String orderId, String uuid, BigDecimal tips, PaymentInstrument instrument) {
        // Unlike payRecurring this accepts a null instrument, which like a placeholder sends no
        // id.
        String paymentInstrumentId = (instrument == null || instrument.isPlaceholder() || !instrument.isOnline()) ? null : instrument.getText();

        return Application.getComponent().getOrderApi().tryPay(orderId, uuid, provider, tips, paymentInstrumentId, null)
                .map(res -> res.result)
                .flatMap(paymentForm -> {
                    // Both values are needed to build the redirect, so either being empty fails
                    // the whole Single with EmptyResponseBody.
                    if (TextUtils.isEmpty(paymentForm.formUrl)
                            || TextUtils.isEmpty(paymentForm.requestPayload)) {
                        AppLogger.error(LOG_TAG, "missing formUrl or requestPayload");
                        return Single.error(new EmptyResponseBody());
                    }
                    Map<String, String> params;
                    try {
                        // The payload must be a flat JSON object of string values; malformed JSON
                        // is logged and returned as the Single's error instead of being thrown.
                        params = JsonUtils.fromJson(paymentForm.requestPayload, new FormParamsTypeToken().getType());
                    } catch (JsonSyntaxException e) {
                        AppLogger.logException(e);
                        return Single.error(e);
                    }
                    return Single.just(params)
                            .map(paramsMap -> {
                                // join the payload entries into a url-encoded form body
                                String paramsString = "";
                                // A separator precedes every entry except the first. Only values
                                // are encoded, keys are used as they are, and entries follow the
                                // map's iteration order; for example {"a":"x y","b":"1"} becomes
                                // a=x+y&b=1.
                                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                                    if (!CollectionUtils.isEmpty(paramsString)) {
                                        paramsString += "&";
                                    }
                                    try {
                                        paramsString += entry.getKey() +
                                                "=" +
                                                URLEncoder.encode(entry.getValue(), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        // UTF-8 is a charset every Java platform must support, so
                                        // this branch is not expected to run.
                                        e.printStackTrace();
                                    }
                                }
                                PaymentRedirect redirect = new PaymentRedirect(paymentForm.formUrl,
                                        paramsString, paymentForm.redirectUrl);
                                // Marked completed at once, unlike the redirect built by the other
                                // web-form processor.
                                redirect.completed = true;
                                return redirect;
                            });
                });
    }

    @Override
    public PaymentInstrument extractInstrument(String formId, String formResult) {
        return null; // payment instrument is not returned
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String orderId, String uuid, BigDecimal tips, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String finishUrl) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String orderId) {
        // Passes the instrument's text and the order id to the auth API's deleteBinding and
        // returns its response.
        return Application.getComponent().getAuthApi().deleteBinding(instrument.getText(), orderId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String id) {
        // Yields an empty list when the response or its results are missing, and drops bindings
        // that convert to null.
        return Application.getComponent().getAuthApi().getBindings(id)
                .map(response -> {
                    List<PaymentInstrument> list = new ArrayList<>();

                    if (response.result != null && response.result.results != null) {
                        for (CardBindingDto result : response.result.results) {
                            PaymentInstrument instrument = result.toBinding();
                            if (instrument != null) {
                                list.add(instrument);
                            }
                        }
                    }

                    return list;
                });
    }

    @Override
    protected Single<ApiResponse> completePayment(String orderId, String paymentId, PaymentInstrument instrument) {
        // Sends the instrument's text as its id, or null when no instrument is given.
        return Application.getComponent().getOrderApi().savePayment(orderId, paymentId,
                instrument != null ? instrument.getText() : null);
    }
}
