/*
 * Payment processor for the MY_POS type, using the WEB_FORM flow with every capability flag false.
 * startForm asks the order API to start a payment and checks that the reply has both a form URL
 * and a JSON payload. It then decodes the payload into string pairs and joins them into a
 * form-encoded body for a PaymentRedirect. completePayment records the payment with the
 * instrument's token, fetchInstruments lists saved card bindings, and payRecurring charges a saved
 * card in two order-API calls. New-card and standalone creation fail with NotSupportedException,
 * and no instrument is read from redirect URLs.
 */
package app.payment.processor;

import android.text.TextUtils;

import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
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

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPosPaymentProcessor extends BasePaymentProcessor {
    private static final String LOG_TAG = "MyPosPaymentProcessor";

    public MyPosPaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.MY_POS);
    }

    private static PaymentCapabilities createProcessorConfig() {
        return new PaymentCapabilities(
                false,
                false,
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
        return PaymentFlow.WEB_FORM;
    }

    /**
     * The instrument must be non-null. A placeholder or offline instrument is sent with a null
     * token. tryPay must succeed before savePayment runs, and savePayment gets no token.
     */
    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {

        String paymentToken = paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, paymentToken, null).flatMap(responseBodyResponse -> Application.getComponent().getOrderApi().savePayment(userId, orderId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // Unlike payRecurring, this method accepts a null instrument and then sends no token.
        String token = paymentInstrument == null || paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();

        return Application.getComponent().getOrderApi()
                .tryPay(userId, orderId, provider, amount, token, null)
                .map(bodyResponse -> bodyResponse.result)
                .flatMap(dto -> {
                    // Both fields are needed to build the redirect. If either is null or empty,
                    // the chain fails with EmptyResponseBody instead of producing a redirect.
                    if (TextUtils.isEmpty(dto.formUrl) || TextUtils.isEmpty(dto.requestPayload)) {
                        AppLogger.error(LOG_TAG, "missing formUrl or requestPayload");
                        return Single.error(new EmptyResponseBody());
                    }
                    Map<String, String> fields;
                    try {
                        // A malformed payload is logged and turned into an error of the Single,
                        // instead of being thrown out of flatMap.
                        fields = JsonUtils.fromJson(dto.requestPayload, new MapTypeToken(this).getType());
                    } catch (JsonSyntaxException e) {
                        AppLogger.logException(e);
                        return Single.error(e);
                    }
                    return Single.just(fields)
                            .map(map -> {
                                // URL-encoded POST body for the payment form
                                String postData = "";
                                // Each pair becomes key=encodedValue, and pairs are joined with
                                // '&'. Only the values are URL-encoded, and pairs appear in the
                                // map's iteration order. For example, {amount: "10", note: "a b"}
                                // gives amount=10&note=a+b.
                                for (Map.Entry<String, String> field : map.entrySet()) {
                                    if (!CollectionUtils.isEmpty(postData)) {
                                        postData += "&";
                                    }
                                    try {
                                        postData += field.getKey() + "=" + URLEncoder.encode(field.getValue(), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The third argument is the redirect URL from the same reply.
                                PaymentRedirect paymentRedirect = new PaymentRedirect(dto.formUrl, postData, dto.redirectUrl);
                                // completed is set to true on every redirect built here. The other
                                // web-form processors in this package leave it unset.
                                paymentRedirect.completed = true;
                                return paymentRedirect;
                            });
                });
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String userId) {
        return Application.getComponent().getAuthApi().deleteBinding(instrument.getText(), userId, null);
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String userId) {
        // A missing result or result list yields an empty list. Bindings whose toBinding returns
        // null are dropped, so the list never holds null.
        return Application.getComponent().getAuthApi().getBindings(userId).map(bodyResponse -> {
            List<PaymentInstrument> instruments = new ArrayList<>();
            BindingsResponse.BindingsResults results = bodyResponse.result;
            if (results != null && results.results != null) {
                for (CardBindingDto binding : results.results) {
                    PaymentInstrument paymentInstrument = binding.toBinding();
                    if (paymentInstrument != null) {
                        instruments.add(paymentInstrument);
                    }
                }
            }
            return instruments;
        });
    }

    @Override
    protected Single<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        // When an instrument is given, its text is passed to savePayment; a null instrument sends
        // no token. This differs from payRecurring, which always sends null.
        String paymentToken = paymentInstrument != null ? paymentInstrument.getText() : null;
        return Application.getComponent().getOrderApi().savePayment(userId, orderId, paymentToken);
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        return null;
    }
}
