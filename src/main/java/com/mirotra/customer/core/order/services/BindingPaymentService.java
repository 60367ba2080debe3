/*
 * Runs one payment per intent on the IntentService worker thread. It reads the order, store, tip,
 * instrument or card, and the reply PendingIntent from the extras. It then loads the store to get
 * its payment processor and blocks until the processor's call finishes. Any exception becomes
 * RESULT_CANCELED with a message and success becomes RESULT_OK. The outcome is sent back only when
 * a reply PendingIntent was given.
 */
package com.mirotra.customer.core.order.services;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import app.common.util.AppLogger;
import app.constants.Constants;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.processor.BasePaymentProcessor;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.errors.NetworkError;
import com.mirotra.customer.core.store.network.model.StoreDetails;

/**
 * Pays an order off-screen with a saved instrument ("parcel_payment_instrument") or with a new
 * card that is bound while paying ("card_info"), through the store's payment processor. The
 * outcome goes back through the PendingIntent in "payment_activty_result": RESULT_OK, or
 * RESULT_CANCELED with the error text under "error_message". The order id travels in both.
 */
public class BindingPaymentService extends IntentService {

    private static final String TAG = "BindingPaymentService";

    public BindingPaymentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing is paid or answered without an intent, since the reply PendingIntent travels
        // inside it.
        if (intent == null) {
            return;
        }

        String orderId = intent.getStringExtra(Constants.EXTRA_ORDER_ID);
        String storeId = intent.getStringExtra(Constants.EXTRA_STORE_ID_KEY);
        String tipsAmount = intent.getStringExtra("ex_tips_amount");
        PaymentInstrument instrument = intent.getParcelableExtra("parcel_payment_instrument");
        // Read from the raw extras bundle and cast, so it is null both when the intent has no
        // extras and when the key is absent.
        CardInfo cardInfo = intent.getExtras() != null ? (CardInfo) intent.getExtras().get("card_info") : null;
        PendingIntent result = intent.getParcelableExtra(Constants.EXTRA_PAYMENT_ACTIVITY_RESULT);

        // The order id goes into the reply before any work, so the caller can tie both success and
        // failure replies to the order.
        Intent resultData = new Intent();
        resultData.putExtra(Constants.EXTRA_ORDER_ID, orderId);
        int resultCode;

        try {
            // A missing store id fails through the catch below, so the caller still gets
            // RESULT_CANCELED with a message.
            if (TextUtils.isEmpty(storeId)) {
                throw new IllegalArgumentException("BindingPaymentService missing storeId");
            }

            // Blocking is fine here because onHandleIntent runs on the service's worker thread,
            // not the main thread. An error from the load is rethrown and lands in the catch.
            StoreDetails store = Application.getComponent().getStoreRepository()
                    .fetchStore(storeId, false)
                    .toBlocking()
                    .value();
            BasePaymentProcessor processor = store.getPaymentProcessor();

            AppLogger.info(TAG, "paying order " + orderId + (instrument != null ? " with saved instrument" : " with new card"));

            // A saved instrument wins. The new card is used only when no instrument was passed,
            // and cardInfo may itself be null then.
            if (instrument != null) {
                processor.payRecurringOrder(orderId, storeId, tipsAmount, instrument, store.paymentProcessorHash)
                        .toBlocking()
                        .value();
            } else {
                processor.payWithNewInstrument(orderId, storeId, tipsAmount, cardInfo, store.paymentProcessorHash)
                        .toBlocking()
                        .value();
            }
            // Reached only when the chosen payment call returned without throwing.
            resultCode = Activity.RESULT_OK;
        } catch (Exception e) {
            // Catches every exception, so any failure from store loading through payment is
            // reported the same way.
            AppLogger.logException(e);
            resultCode = Activity.RESULT_CANCELED;
            // toBlocking() hands a server error back wrapped in a RuntimeException: its text is the cause's.
            resultData.putExtra(Constants.EXTRA_ERROR_MESSAGE, ApiHelper.toErrorMessage(e.getCause() instanceof NetworkError ? e.getCause() : e, this).message);
        }

        // Without a reply PendingIntent the outcome is only logged. A PendingIntent that was
        // already cancelled throws CanceledException, which is logged and dropped.
        if (result != null) {
            try {
                result.send(this, resultCode, resultData);
            } catch (PendingIntent.CanceledException e) {
                AppLogger.logException(e);
            }
        }
    }
}
