/*
 * Backs a payment details screen: one order held in orderData feeds a chain of LiveData mappings
 * for store, timing, price and tip fields, while choices that must survive process recreation
 * (order id, chosen and previous instrument, tips, web-payment flag, customer avatar and name)
 * live in saved state. loadOrder is the entry point for every network path; it needs setOrderId
 * first and can reuse the cached order. selectInstrument and saveTips send payment changes through
 * the order model, then post the returned order so every order-derived field refreshes.
 */
package app.payment.model;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.ui.viewmodel.BaseViewModel;

import com.mirotra.customer.core.order.errors.OrderNotFoundException;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.mirotra.customer.core.payment.network.dto.TipsDto;
import com.mirotra.customer.core.store.network.model.Image;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Single;

import java.math.BigDecimal;

public class PaymentDetailsViewModel extends BaseViewModel {

    private static final String LOG_TAG = "PaymentDetailsViewModel";

    /**
     * Source for all order-derived LiveData below; it starts null, so each mapping yields null
     * until an order loads.
     */
    private final MutableLiveData<OrderDto> orderData = new MutableLiveData<>(null);

    public final LiveData<StoreDetails> instrument;

    public final LiveData<String> deliveryAddress;

    public final LiveData<String> instrumentName;

    public final LiveData<String> payToLabel;

    public final LiveData<String> processorText;

    public final LiveData<Long> orderId;

    public final LiveData<String> orderNumberText;

    public final LiveData<String> paymentTitle;

    public final LiveData<String> totalText;

    public final LiveData<String> avatarId;

    public final LiveData<String> fullName;

    public final LiveData<TipsDto> unpaidBill;

    public PaymentDetailsViewModel(Application application, SavedStateHandle savedStateHandle) {
        super(application, savedStateHandle);

        // Despite its name, this emits the order's store, and the store-derived fields below chain
        // off it.
        instrument = Transformations.map(orderData, order -> order != null ? order.store : null);

        // Only active orders get a value: the expected time formatted as a range of
        // expectedIntervalInMinutes; otherwise null.
        deliveryAddress = Transformations.map(orderData, o -> {
            if (o != null && o.isOrderActive()) {
                return FormatUtils.formatDateWithRange(o.expectedTime, o.expectedIntervalInMinutes);
            }
            return null;
        });

        instrumentName = Transformations.map(instrument, v -> v != null ? v.name : null);

        payToLabel = Transformations.map(instrument, v -> v != null ?
                getApplication().getString(R.string.payment_to_label, v.legalName) : null);

        processorText = Transformations.map(instrument, v -> v != null ? FormatUtils.formatStoreAddress(v.address) : null);

        orderId = Transformations.map(orderData, v -> v != null ? v.number : null);

        orderNumberText = Transformations.map(orderId, v -> v != null ?
                getApplication().getString(R.string.order_number, v) : null);

        paymentTitle = Transformations.map(orderData, v -> v != null ?
                FormatUtils.formatPriceForStore(v.amount, v.store) : null);

        totalText = Transformations.map(orderData, v -> v != null ? FormatUtils.formatDateTimeOptionalUtc(v.dateCreated, false) : null);

        // A missing store, or a tenant without an image, gives null.
        avatarId = Transformations.map(instrument, v ->
        {
            Image image = (v != null ? v.tenant.image : null);

            return image != null ? image.imageId : null;
        });

        // Reads the saved payment instrument, not the store, so it follows selectInstrument rather
        // than orderData.
        fullName = Transformations.map(getInstrument(), v -> v != null ? v.getDisplayName(getApplication()) : null);

        // Tip settings are offered only while the order is unpaid; a paid or absent order yields
        // null.
        unpaidBill = Transformations.map(orderData, v -> {
            return v != null && v.paymentStatus == OrderDto.PaymentStatus.UNPAID ? v.store.getTipSettingsWithZero() : null;
        });

        // Runs once per view model and copies the profile's avatar id and full name into saved
        // state, where getAvatarId and getFullName read them; failures are only logged.
        getCustomApplication().getCurrentComponent().getProfileModel().getProfile(true)
                .doOnSuccess(details -> {
                    final Image image = details.image;
                    savedStateHandle.set("ex_customer_avatar_id", image != null ? image.imageId : null);
                    savedStateHandle.set("ex_customer_full_name", details.getFullName());
                }).subscribe(details -> {
                }, AppLogger::logException);
    }

    public void setOrderId(String id) {
        savedState.set("order_id", id);
    }

    public void setWebPaymentInProgress(boolean inProgress) {
        savedState.set("ex_web_payment_in_progress", inProgress);
    }

    /**
     * For a MOBILE instrument nothing is sent to the server: the order's current instrument is
     * kept under the old-instrument key and the order is passed on unchanged. Any other
     * instrument, including null, updates the order's payment properties with its existing
     * changeFrom and the saved tips, which are null if saveTips never succeeded. Either way the
     * result is posted and the new instrument saved.
     */
    public Single<OrderDto> selectInstrument(PaymentInstrument instrument) {
        return loadOrder(true, false)
                .flatMap(order -> {
                    if (instrument != null && instrument.paymentType == PaymentType.MOBILE) {
                        savedState.set("extra_old_payment_instrument", order.paymentInstrument);
                        return Single.just(order);
                    }

                    return getCustomApplication().getCurrentComponent()
                            .getOrderModel()
                            .updatePaymentProperties(order.orderId,
                            instrument,
                            order.changeFrom,
                            getTips().getValue());
                }).doOnSuccess(order -> {
                    orderData.postValue(order);
                    savedState.set("extra_payment_instrument", instrument);
                }).doOnError(AppLogger::logException);
    }

    /**
     * Keeps the order's instrument and changeFrom and replaces only the tips; the saved tips
     * change only after the server call succeeds.
     */
    public Single<OrderDto> saveTips(BigDecimal tips) {
        return loadOrder(true, false).flatMap(order -> getCustomApplication().getCurrentComponent()
                .getOrderModel()
                .updatePaymentProperties(order.orderId, order.paymentInstrument, order.changeFrom, tips))
                .doOnSuccess(order -> {
                    orderData.postValue(order);
                    savedState.set("ex_tips_amount", tips);
                }).doOnError(AppLogger::logException);
    }

    /**
     * Yields null unless the store supports MOBILE and its processor allows saved instruments.
     * Among loaded cards the first flagged default wins, else the first card: [A, B default] gives
     * B, [A, B] gives A. With no cards, createIfAbsent yields a MOBILE placeholder, otherwise
     * null.
     */
    public Single<PaymentInstrument> loadDefaultInstrument(boolean createIfAbsent) {
        return loadStore(true, false)
                .flatMap(storeDetails -> storeDetails.getPaymentProcessor()
                        .loadInstruments(storeDetails)
                        .map(cards -> {
                            if (storeDetails.supportsPaymentType(PaymentType.MOBILE) && !storeDetails.getPaymentProcessor().capabilities.disableSavedInstruments) {
                                if (cards != null && !cards.isEmpty()) {
                                    for (PaymentInstrument card : cards) {
                                        if (card.isDefault) {
                                            return card;
                                        }
                                    }
                                    return cards.get(0);
                                } else if (createIfAbsent) {
                                    return PaymentInstrument.createForType(PaymentType.MOBILE, storeDetails.paymentProcessorType);
                                }
                            }
                            return null;
                        }));
    }

    public LiveData<PaymentInstrument> getOldInstrument() {
        return savedState.getLiveData("extra_old_payment_instrument", null);
    }

    public String getOrderId() {
        return savedState.get("order_id");
    }

    /**
     * An empty order id fails with OrderNotFoundException before any cache check. With preferCache
     * a cached order is returned without a request; otherwise the order is downloaded and cached
     * on success, with force passed through to the download.
     */
    public Single<OrderDto> loadOrder(boolean preferCache, boolean force) {
        final String id = getOrderId();

        if (TextUtils.isEmpty(id)) {
            return Single.error(new OrderNotFoundException());
        }

        final OrderDto data = orderData.getValue();
        if (data != null && preferCache) {
            return Single.just(data);
        }

        return getCustomApplication().getCurrentComponent()
                .getOrderModel()
                .downloadOrderForPayment(id, force).doOnSuccess(orderData::setValue);
    }

    public LiveData<PaymentInstrument> getInstrument() {
        return savedState.getLiveData("extra_payment_instrument", null);
    }

    public LiveData<BigDecimal> getTips() {
        return savedState.getLiveData("ex_tips_amount", null);
    }

    public Single<StoreDetails> loadStore(boolean preferCache, boolean forceLoad) {
        return loadOrder(preferCache, forceLoad).map(order -> order.store);
    }

    public LiveData<String> getAvatarId() {
        return savedState.getLiveData("ex_customer_avatar_id", null);
    }

    public LiveData<String> getFullName() {
        return savedState.getLiveData("ex_customer_full_name", null);
    }

    /**
     * An unset flag counts as false.
     */
    public boolean isWebPaymentInProgress() {
        Boolean progress = savedState.get("ex_web_payment_in_progress");
        return progress != null && progress;
    }

    @Override
    protected String getTag() {
        return LOG_TAG;
    }
}
