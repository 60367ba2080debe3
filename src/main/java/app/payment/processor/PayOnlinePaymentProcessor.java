/*
 * Payment processor for the PAY_ONLINE type, using the WEB_FORM flow. startForm gets a form URL
 * and a redirect URL from the order API's tryPay. After the form, extractInstrument reads the card
 * number and rebill token from the redirect URL to build a saved instrument, and completePayment
 * records the payment with savePayment. payRecurring then charges such a saved instrument by its
 * token. Creating, authorizing and listing instruments all fail with NotSupportedException.
 */
package app.payment.processor;

import android.net.Uri;
import android.text.TextUtils;

import app.network.response.ApiResponse;
import app.model.PaymentProcessorType;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.payment.network.dto.PaymentFormDto;

import rx.Single;

import java.math.BigDecimal;
import java.util.List;

public class PayOnlinePaymentProcessor extends BasePaymentProcessor {

    public PayOnlinePaymentProcessor() {
        super(createProcessorConfig(), PaymentProcessorType.PAY_ONLINE);
    }

    private static PaymentCapabilities createProcessorConfig() {
        // Only the second flag is true.
        return new PaymentCapabilities(
                false,
                true,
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

    @Override
    protected Single<ApiResponse> payRecurring(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // The instrument must be non-null. A placeholder or offline instrument sends a null token,
        // and savePayment runs only after tryPay succeeds.
        String token = paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, token, null)
                .flatMap(responseBodyResponse -> Application.getComponent().getOrderApi().savePayment(userId, orderId, null));
    }

    @Override
    protected Single<PaymentRedirect> startForm(String userId, String orderId, BigDecimal amount, PaymentInstrument paymentInstrument) {
        // A null instrument is allowed here and sends no token. The reply's form URL and redirect
        // URL are wrapped without a post body.
        String token = paymentInstrument == null || paymentInstrument.isPlaceholder() || !paymentInstrument.isOnline() ? null : paymentInstrument.getText();
        return Application.getComponent().getOrderApi().tryPay(userId, orderId, provider, amount, token, null)
                .map(responseBodyResponse -> {
                    PaymentFormDto dto = responseBodyResponse.result;
                    return new PaymentRedirect(dto.formUrl, null, dto.redirectUrl);
                });
    }

    @Override
    protected Single<PaymentInstrument> createNewInstrument(String userId, String orderId, BigDecimal amount, CardInfo cardInfo) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<List<PaymentInstrument>> fetchInstruments(String userId) {
        return Single.error(new NotSupportedException());
    }

    @Override
    protected Single<ApiResponse> completePayment(String userId, String orderId, PaymentInstrument paymentInstrument) {
        // The instrument is not used, and the payment is saved with a null token.
        return Application.getComponent().getOrderApi().savePayment(userId, orderId, null);
    }

    @Override
    public PaymentInstrument extractInstrument(String redirectUrl, String userId) {
        // A null or empty URL gives no instrument.
        if (TextUtils.isEmpty(redirectUrl)) {
            return null;
        }
        // The redirect URL carries the card number and the rebill token
        Uri uri = Uri.parse(redirectUrl);
        String pan = uri.getQueryParameter("CardNumber");
        String token = uri.getQueryParameter("RebillAnchor");
        // Both parameters must be present and non-empty. For example,
        // ...?CardNumber=1234&RebillAnchor=abc yields a mobile instrument with token abc and
        // number 1234. A URL with only one of the two yields null.
        if (!TextUtils.isEmpty(pan) && !TextUtils.isEmpty(token)) {
            return PaymentInstrument.createMobile(token, PaymentProcessorType.PAY_ONLINE, pan, null);
        }
        return null;
    }
}
