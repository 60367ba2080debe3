/*
 * Carries a form URL, request payload and order reference for a started payment, plus a completed
 * flag that starts false.
 */
package app.payment.model;

public class PaymentRedirect {

    public final String formUrl;

    public final String requestPayload;

    public final String orderReference;

    public boolean completed;

    public PaymentRedirect(String url, String payload, String orderId) {
        completed = false;
        formUrl = url;
        requestPayload = payload;
        orderReference = orderId;
    }
}
