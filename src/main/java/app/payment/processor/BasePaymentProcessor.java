/*
 * Supplies the shared payment workflow that each concrete processor completes by implementing the
 * protected hooks. Public entry points check that the processor's declared PaymentFlow permits the
 * step, validate and normalise arguments, and call the matching hook. They then keep the
 * instance's CardStorage in step with the outcome: saving new instruments, marking a recurring one
 * as default, removing charged ones, or caching a fetched list. A failed payment fires a separate
 * order-status request whose result is ignored. Hooks that fail with NotSupportedException make
 * chargeInstrument and loadInstruments fall back to working only on the stored instruments.
 */
package app.payment.processor;

import android.text.TextUtils;

import app.model.PaymentProcessorType;
import app.common.util.AppLogger;
import app.network.response.ApiResponse;
import payment.cards.CardStorage;
import app.payment.capabilities.PaymentCapabilities;
import app.payment.model.CardInfo;
import app.payment.model.PaymentInstrument;
import app.payment.model.PaymentRedirect;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.NotSupportedException;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePaymentProcessor
{
    private static final String TAG = "BasePaymentProcessor";

    public final PaymentCapabilities capabilities;
    public final PaymentProcessorType provider;

    /**
     * Created fresh in the constructor, so each processor instance keeps its own store; the public
     * methods read and write it keyed by the store hash string they receive.
     */
    protected CardStorage instrumentStore;

    /**
     * Decides which public entry points a processor accepts: WEB_FORM for startPaymentForm and
     * finishPaymentForm, STAND_ALONE for registerStandaloneInstrument, and AFTER_PAYMENT for
     * payWithNewInstrument; with NONE all of these are refused.
     */
    public enum PaymentFlow
    {
        NONE(0),
        WEB_FORM(1),
        STAND_ALONE(2),
        AFTER_PAYMENT(3);

        /**
         * Integer code per constant, 0 to 3 in declaration order.
         */
        public final int rawValue;

        PaymentFlow(int rawValue)
        {
            this.rawValue = rawValue;
        }
    }

    public abstract PaymentFlow getFlowType();

    protected abstract Single<PaymentInstrument> createNewInstrument(String orderId, String storeId, BigDecimal amount, CardInfo cardInfo);

    protected abstract Single<ApiResponse> payRecurring(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument);

    protected abstract Single<PaymentRedirect> startForm(String orderId, String storeId, BigDecimal amount, PaymentInstrument instrument);

    protected abstract Single<PaymentInstrument> createStandaloneInstrument(CardInfo cardInfo, String processorHash);

    protected abstract Single<ApiResponse> authorizeInstrument(PaymentInstrument instrument, String storeId);

    protected abstract Single<List<PaymentInstrument>> fetchInstruments(String storeId);

    public abstract PaymentInstrument extractInstrument(String orderId, String html);

    protected abstract Single<ApiResponse> completePayment(String orderId, String storeId, PaymentInstrument instrument);

    public BasePaymentProcessor(PaymentCapabilities capabilities, PaymentProcessorType provider)
    {
        this.capabilities = capabilities;
        this.provider = provider;
        instrumentStore = new CardStorage();
    }

    /**
     * Needs the AFTER_PAYMENT flow, a non-empty orderId, storeId and storeHash, and a card;
     * otherwise the Single fails without calling any hook.
     */
    public Single<ApiResponse> payWithNewInstrument(String orderId, String storeId, String amount, CardInfo cardInfo, String storeHash)
    {
        if (getFlowType() != PaymentFlow.AFTER_PAYMENT)
        {
            return Single.error(new NotSupportedException("payment with new binding not supported"));
        }

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(storeId) || TextUtils.isEmpty(storeHash) || cardInfo == null)
        {
            return Single.error(new IllegalArgumentException("payOrderWithNewInstrument missing arguments"));
        }

        AppLogger.info(TAG, "payOrderWithNewInstrument: orderId: " + orderId);

        // An empty or null amount is treated as zero and "12.50" becomes 12.50; text that is not a
        // valid decimal makes the BigDecimal constructor throw NumberFormatException from this
        // method itself.
        BigDecimal paymentAmount = TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount);

        // The instrument is stored only after savePayment succeeds, so a failure at either step
        // leaves the store unchanged. If creation fails, an order-status refresh starts on its own
        // subscription and the original error still reaches the caller. The emitted value is the
        // savePayment response, not the instrument.
        return createNewInstrument(orderId, storeId, paymentAmount, cardInfo)
            .doOnError((throwable) -> fetchOrderStatus(orderId, storeId).subscribe((data) -> {}, AppLogger::logException))
            .flatMap((instrument) -> Application.getComponent().getOrderApi().savePayment(orderId, storeId, null)
                .doOnSuccess((data) -> instrumentStore.saveInstrument(instrument, storeHash)));
    }

    /**
     * Unlike the other payment entry points this one has no flow-type check; the instrument must
     * be non-null because the hooks and the success step below read it directly.
     */
    public Single<ApiResponse> payRecurringOrder(String orderId, String storeId, String amount, PaymentInstrument instrument, String storeHash)
    {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(storeId))
        {
            return Single.error(new IllegalArgumentException("recurringPayOrder missing orderId or storeId"));
        }

        if (TextUtils.isEmpty(storeHash) || instrument == null)
        {
            return Single.error(new IllegalArgumentException("recurringPayOrder missing instrument or processorHash"));
        }

        AppLogger.info(TAG, "recurringPayOrder: orderId: " + orderId + " PI: " + instrument);

        BigDecimal paymentAmount = TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount);

        // On success the instrument becomes the default for storeHash, matched by its text; on
        // failure the order status is refreshed in the background and the error is passed on.
        return payRecurring(orderId, storeId, paymentAmount, instrument)
            .doOnSuccess((data) -> instrumentStore.setDefaultInstrument(instrument.getText(), storeHash))
            .doOnError((throwable) -> fetchOrderStatus(orderId, storeId).subscribe((data) -> {}, AppLogger::logException));
    }

    /**
     * Wrapped in fromCallable so the store write happens on subscription, not when this method is
     * called; nothing is validated here.
     */
    public Single<PaymentInstrument> saveInstrument(PaymentInstrument instrument, String storeHash)
    {
        return Single.fromCallable(() -> {
            instrumentStore.saveInstrument(instrument, storeHash);
            return instrument;
        });
    }

    /**
     * The instrument may be null; the WEB_FORM processors here then start the form without a
     * binding id.
     */
    public Single<PaymentRedirect> startPaymentForm(String orderId, String storeId, BigDecimal  amount, PaymentInstrument instrument)
    {
        if (getFlowType() != PaymentFlow.WEB_FORM)
        {
            return Single.error(new NotSupportedException("form payment not supported"));
        }

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(storeId))
        {
            return Single.error(new IllegalArgumentException("startPaymentForm missing orderId or storeId"));
        }

        AppLogger.info(TAG, "startPaymentForm: orderId: " + orderId);

        // A null amount is replaced with zero before it reaches the hook.
        if (amount == null)
        {
            amount = BigDecimal.ZERO;
        }

        return startForm(orderId, storeId, amount, instrument);
    }

    /**
     * Fetches the order by id through the profile API and casts it to ApiResponse; the payment
     * methods subscribe to it only for its side effects, logging any error.
     */
    public Single<ApiResponse> fetchOrderStatus(String orderId, String storeId)
    {
        return Application.getComponent().getProfileApi().getOrder(orderId).map(order -> (ApiResponse) order);
    }

    /**
     * Does no argument checks; storeId goes to the hook's second parameter, and the returned
     * instrument is saved under storeHash once the hook succeeds.
     */
    public Single<PaymentInstrument> registerStandaloneInstrument(CardInfo cardInfo, String storeId, String storeHash)
    {
        if (getFlowType() != PaymentFlow.STAND_ALONE)
        {
            return Single.error(new NotSupportedException("creating standalone instruments are not supported"));
        }

        return createStandaloneInstrument(cardInfo, storeId).doOnSuccess((instrument) -> instrumentStore.saveInstrument(instrument, storeHash));
    }

    /**
     * Runs the processor's authorizeInstrument hook and removes the stored copy, matched by
     * instrument text, once it succeeds. Errors other than NotSupportedException propagate and
     * leave the stored instrument in place.
     */
    public Single<ApiResponse> chargeInstrument(PaymentInstrument instrument, String storeId, String storeHash)
    {
        return authorizeInstrument(instrument, storeId)
            .doOnSuccess((res) -> instrumentStore.removeInstrument(instrument.getText(), storeHash))
            .onErrorResumeNext((throwable) ->
            {
                // Processors without a remote call still drop the locally stored instrument
                if (throwable instanceof NotSupportedException)
                {
                    instrumentStore.removeInstrument(instrument.getText(), storeHash);
                    // An empty response lets the caller see success.
                    return Single.just(new ApiResponse<>());
                }

                return Single.error(throwable);
            });
    }

    /**
     * Same flow and id checks as startPaymentForm; the instrument may be null and is passed
     * straight to completePayment.
     */
    public Single<ApiResponse> finishPaymentForm(String orderId, String storeId, PaymentInstrument instrument)
    {
        if (getFlowType() != PaymentFlow.WEB_FORM)
        {
            return Single.error(new NotSupportedException("form payment not supported"));
        }

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(storeId))
        {
            return Single.error(new IllegalArgumentException("finishPaymentForm missing orderId or storeId"));
        }

        AppLogger.info(TAG, "finishPaymentForm: orderId: " + orderId);

        return completePayment(orderId, storeId, instrument);
    }

    /**
     * Reads only the local store, with no network call.
     */
    public PaymentInstrument findInstrument(String storeHash)
    {
        return instrumentStore.getDefaultInstrument(storeHash);
    }

    /**
     * A null store, or one that does not accept the MOBILE payment type, yields an empty list
     * without touching the network or the store.
     */
    public Single<List<PaymentInstrument>> loadInstruments(StoreDetails store)
    {
        if (store == null || !store.supportsPaymentType(OrderDto.PaymentType.MOBILE))
        {
            return Single.just(new ArrayList<>());
        }

        // The remote request is keyed by store.storeId, while the local store is keyed by
        // store.paymentProcessorHash.
        return fetchInstruments(store.storeId).map((ins) -> {
            if (ins == null || ins.isEmpty())
            {
                // A null or empty remote list is returned unchanged and is still handed to
                // saveInstruments below.
                return ins;
            }

            // Keep the default flag from the locally stored copy
            for (PaymentInstrument instrument : ins)
            {
                // For remote [A, B] where only A is stored with isDefault true, A ends up default,
                // while B has no local match and keeps the flag it arrived with.
                PaymentInstrument savedInstrument = instrumentStore.findInstrument(store.paymentProcessorHash, instrument.getText());
                if (savedInstrument != null)
                {
                    instrument.isDefault = savedInstrument.isDefault;
                }
            }

            return ins;
        })
        .doOnSuccess((ins) -> instrumentStore.saveInstruments(ins, store.paymentProcessorHash))
        .onErrorResumeNext((ex) ->
        {
            // Processors that cannot list instruments remotely fall back to the stored list; this
            // fallback is not written back.
            if (ex instanceof NotSupportedException)
            {
                return Single.just(instrumentStore.getInstruments(store.paymentProcessorHash));
            }

            return Single.error(ex);
        });
    }

    /**
     * Returns the stored list for storeHash without any network call.
     */
    public List<PaymentInstrument> getCachedInstruments(String storeHash)
    {
        return instrumentStore.getInstruments(storeHash);
    }
}
