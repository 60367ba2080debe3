/*
 * Declares the callbacks that a customer-facing screen implements so that presenters can drive it,
 * covering loading and error states, order, cart, store and payment displays, dialogs and
 * navigation. It also inherits an observer registry and a subscription transformer, and
 * SourceFactory hands one instance to whichever presenter it builds.
 */
package app.view.contract;

import app.common.util.HasObserverRegistry;
import app.model.Address;
import app.order.model.OrderModel;
import app.order.model.OrderVo;
import app.payment.model.PaymentInstrument;
import app.rx.util.SubscriptionTransformer;
import app.ui.order.DeliveryInfo;

import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.misc.OrderListItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface CustomerView extends HasObserverRegistry, SubscriptionTransformer {

    void showTotalPrice(BigDecimal totalPrice);

    void showOrderStatus(OrderModel order);

    void showMessageDialog(DeliveryInfo info);

    void hideKeyboard();

    void showCouponResult(String promo, boolean result);

    void showLoading();

    void showMessage(String message, String action);

    void showNoNetwork();

    void showEmptyView();

    void showMenuItems(List<DialogAction> items);

    void showToast(String resId);

    /**
     * status is a boxed Integer, so the signature allows null alongside the error text.
     */
    void showStatusMessage(Integer status, String errorMessage);

    void showOrderUpdate(OrderModel pair);

    void showSuccess();

    void dismissDialog();

    /**
     * The arrival time comes both as a String and as a Date, and neither is derived from the other
     * here.
     */
    void showReservation(String orderId, String arrivalTime, Date time);

    void showDeliverySlot(Date eventTime, String instructions, boolean showSwitcher);

    void showCountries(List<String> countries);

    void showSuggestions(List<String> dist, boolean visible);

    void showConfirmation(String order, String endpoint, boolean rating);

    void showPaymentMethods(Address address);

    void showProfileUpdate(String s, boolean success);

    void showRatingForm(OrderDto order);

    void showAllergens(List<OrderListItem> allergens);

    void showNotice(String message, boolean signUp);

    /**
     * This is the only member declared here that returns a value, and it looks up text by an int
     * id.
     */
    String getString(int res);

    void hideSplash();

    void showLocation(String locationSummary, PaymentInstrument paymentInstrument);

    void showNetworkError(Throwable throwable);

    void showStoreInfo(StoreDetails storexInfo);

    /**
     * The item, its store and the add-to-cart event arrive together in one call.
     */
    void showStoreDetails(OrderItem itemDetails, StoreDetails storeInfo, AddToCartEvent cartEvent);

    void showItemDetails(OrderVo item);

    void hideRefresh();

    void showError(Throwable error);

    void hideProgress();

    void showOrderDetails(OrderVo details);

    void finishScreen();

    void showSignIn();

    void hideLoading();

    void showEmptyCart();

    void refreshList();

    /**
     * count is boxed, so the signature accepts null as well as a number.
     */
    void showBadgeCount(Integer count);
}
