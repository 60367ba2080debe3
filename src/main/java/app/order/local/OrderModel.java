/*
 * Keeps the customer's draft orders in local storage and keeps them in step with the order API.
 * Cart-editing calls such as saveOrder, replaceOrderItem and refreshOrderItems change the stored
 * OrderDto directly. updateOrder pushes a draft to the server, applies the returned summary, and
 * keeps the order stored only while it is still a draft. Most network methods return Singles, but
 * several write to storage at call time, before any subscription. The local copy is dropped after
 * a successful checkout or cancellation, and when a downloaded order is no longer a draft, while
 * findRecentDraftOrder also purges drafts older than a day.
 */
package app.order.local;

import android.text.TextUtils;

import app.analytics.Analytics;
import app.common.utils.ApiLocator;
import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.NotificationCenter;
import app.data.store.MenuModel;
import app.network.response.ApiResponse;
import app.payment.model.PaymentInstrument;
import app.rx.util.RetryUtils;
import app.storage.Store;
import app.store.status.ModifierTree;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.errors.UserCancelRetryAction;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.common.network.RequestExecutor;
import com.mirotra.customer.core.common.network.errors.ApiError;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.ModifierAvailabilityError;
import com.mirotra.customer.core.order.network.dto.Modifier;
import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.network.dto.OrderItemAvailabilityError;
import com.mirotra.customer.core.order.network.dto.OrderSummary;
import com.mirotra.customer.core.order.network.dto.PromoGroup;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.mirotra.customer.core.order.network.dto.UpdatePaymentPropertiesRequest;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class OrderModel {

    private final static String LOG_TAG = "OrderModel";

    /**
     * Maximum age of a local draft: 24 hours, or 86,400,000 ms; findRecentDraftOrder removes
     * drafts created earlier than now minus this.
     */
    private static final long DAY_MILLIS = TimeUnit.HOURS.toMillis(24);

    /**
     * Per-instance order storage, persisted through the preferences-backed OrderStorage; every
     * local read and write in this class goes through it.
     */
    private final Store<String, OrderDto> orderStorage = new OrderStorage();

    /**
     * Sends the value through the points endpoint and, on success only, stores it as pointsSpent
     * on the local copy if one exists; a failed call leaves local data untouched.
     */
    public Single<ApiResponse> updateTip(final String orderId, final Integer tips) {
        return Application.getComponent()
                .getOrderApi()
                .applyPoints(orderId, tips)
                .doOnSuccess(orderResponse -> {
                    OrderDto localOrder = orderStorage.get(orderId);
                    if (localOrder != null) {
                        localOrder.pointsSpent = tips;
                        orderStorage.update(localOrder);
                    }
                });
    }

    /**
     * Pushes the stored draft to the server without the retry dialog, then calls checkout and
     * merges the checkout details into the same in-memory OrderDto, which is returned. Fails at
     * once with NullPointerException, sending no request, when no local order has this id.
     */
    public Single<OrderDto> checkout(final String orderId) {
        final OrderDto localOrder = orderStorage.get(orderId);
        if (localOrder == null) {
            return Single.error(new NullPointerException("Order to checkout by id is null"));
        } else {
            return updateOrder(localOrder, false)
                    .flatMap(orderDto -> Application.getComponent()
                            .getOrderApi()
                            .checkout(orderId))
                    .map(orderResponse -> {
                        // The local copy is dropped before the response is applied, so the
                        // returned object is the earlier in-memory instance, no longer in storage.
                        orderStorage.refresh(orderId);
                        final OrderDetailsResponse result = orderResponse.result;
                        // A null result is only logged, not turned into an error.
                        if (result == null) {
                            final NullPointerException exception = new NullPointerException("Server returned null result on checkout");
                            AppLogger.logException(exception);
                        }
                        localOrder.applyOrderDetail(result);
                        return localOrder;
                    });
        }
    }

    /**
     * Releases every stored order.
     */
    public void clearLocalOrders() {
        orderStorage.releaseAll();
    }

    /**
     * Same effect as clearLocalOrders: every stored order is released, not just one store's.
     */
    public void clearAllOrders(){
        orderStorage.releaseAll();
    }

    /**
     * Empties the cart by setting orderItems to null and persisting the order; an unknown id is
     * ignored.
     */
    public void clearItems(String orderId) {
        final OrderDto orderDto = findLocalOrder(orderId);
        if (orderDto == null) {
            return;
        }
        orderDto.orderItems = null;
        orderStorage.addOrUpdate(orderDto);
    }

    /**
     * Sends the order to the server and folds the returned summary into the passed object. With
     * syncWithServer false, errors reach the caller unchanged. With true, failures go through a
     * retry dialog, the error is shown, and instead of failing, the chain resumes with either the
     * stored copy or a freshly downloaded sync response.
     */
    public Single<OrderDto> updateOrder(final OrderDto order, boolean syncWithServer) {
        if (order == null) {
            return Single.error(new NullPointerException("order is null"));
        }

        final String orderId = order.orderId;
        // Shared success step for every path: applies the summary, keeps the order stored only
        // while it is still a draft, and posts CART_CHANGED with the updated object.
        final Func1<OrderSummary, OrderDto> orderFunc = synchOrder -> {
            AppLogger.info(LOG_TAG, "Updating local order " + order);

            Analytics.logOrderSynced(orderId);
            //Update order from synch order result
            order.applySyncOrderDto(synchOrder);
            if (order.orderStatus == OrderDto.OrderStatus.DRAFT) {
                orderStorage.addOrUpdate(order);
            } else {
                //clear order from storage
                orderStorage.refresh(order.orderId);
            }

            NotificationCenter.getInstance().postNotification(NotificationCenter.CART_CHANGED, order);
            AppLogger.info(LOG_TAG, "Updated local order " + order);

            return order;
        };
        // Fallback used when the server path is abandoned: it re-reads the stored copy, which is
        // null for an unknown id, and still posts CART_CHANGED with it. It is subscribed on the
        // main thread.
        final Single<OrderDto> fallBackLocalOrder = Single.fromCallable(() -> {
            AppLogger.info(LOG_TAG, "Restoring order from model " + orderId);
            final OrderDto localOrder = findLocalOrder(orderId);
            AppLogger.info(LOG_TAG, "Restored order from model " + localOrder );

            NotificationCenter.getInstance().postNotification(NotificationCenter.CART_CHANGED, localOrder);
            return localOrder;
        }).subscribeOn(AndroidSchedulers.mainThread());

        // One create-or-update attempt. The lambda lets the API build a readable inventory message
        // from this order's items for INVENTORY_ITEM_ENDED errors.
        Single<ApiResponse<OrderSummary>> callFabric = Application.getComponent()
                .getOrderApi()
                .createOrUpdate(order, (code, prefix, errors) -> buildInventoryMessage(order, code, prefix, errors))
                .onErrorResumeNext(throwable -> {
                    // Only an ORDER_PAYMENT_INPROCESS error is recovered: the pending payment is
                    // cancelled and the update is sent once more, and a second failure propagates.
                    // Any other error passes through unchanged.
                    if (!(throwable instanceof PosErrorContainer) || !((PosErrorContainer) throwable).hasError(ErrorCode.ORDER_PAYMENT_INPROCESS))
                        return Single.error(throwable);
                    return Application.getComponent()
                            .getOrderApi()
                            .cancelPayment(orderId, order.getStoreId())
                            .flatMap(r -> Application.getComponent()
                                    .getOrderApi()
                                    .createOrUpdate(order, (code, prefix, errors) -> buildInventoryMessage(order, code, prefix, errors)));
                });
        // The attempt is wrapped for RetryUtils together with a retry dialog; the result is cast
        // back to OrderSummary before the shared success step.
        return syncWithServer ? RetryUtils.retryCall(new ValueSupplier<>(callFabric), RetryUtils.showRetryDialog(null, false, true, null), "", AndroidSchedulers.mainThread())
                .map(orderResponse -> orderFunc.call((OrderSummary) orderResponse.result))
                .onErrorResumeNext(throwable -> {
                        // Errors of type UserCancelRetryAction skip exception logging; their
                        // wrapped cause e is checked below.
                        UserCancelRetryAction userCancel = throwable instanceof UserCancelRetryAction ?
                                (UserCancelRetryAction) throwable : null;
                    if (userCancel == null) {
                        AppLogger.logException(throwable);
                    }
                    // The error is shown on the main thread whichever branch follows.
                    Application.mainHandler.post(() -> ApiHelper.showError(throwable));

                    // Errors that are neither PosErrorContainer nor PosException fall back to the
                    // stored copy without another request.
                    if (!(throwable instanceof PosErrorContainer) && !(throwable instanceof PosException))
                        return fallBackLocalOrder;

                    // When the wrapped cause carries INVENTORY_ITEM_ENDED, the stored copy is
                    // returned instead of re-downloading the server's state.
                    boolean isOrderItemsEnded = (userCancel != null) &&
                            (userCancel.e instanceof PosErrorContainer) &&
                            ((PosErrorContainer) userCancel.e).hasError(ErrorCode.INVENTORY_ITEM_ENDED);
                    if (isOrderItemsEnded) {
                        return fallBackLocalOrder;
                    }

                    // For other server errors, the server's current view of the order is
                    // downloaded and applied through orderFunc, and SingleErrorMapper is given the
                    // stored-copy fallback for a failed download.
                    return RequestExecutor.execute(() -> ApiLocator
                                    .getOrderApi()
                                    .getSyncResponse(orderId, PosAccount.getToken(), orderId))
                            .map(apiResponse -> orderFunc.call(apiResponse.result))
                            .onErrorResumeNext(new SingleErrorMapper(fallBackLocalOrder));
                }) : callFabric.map(r -> orderFunc.call((OrderSummary) r.result));
    }

    /**
     * Merges previousOrder's items into currentOrder and returns currentOrder. Items equal by
     * OrderItem.equals have their quantities summed and take previousOrder's totalPrice; the rest
     * are appended. Example: current has A×2 and previous has A×1 and B×1, giving A×3 with
     * previous A's totalPrice, plus B×1. currentOrder's deliveryTime is also overwritten.
     */
    private OrderDto mergeItems(OrderDto previousOrder, OrderDto currentOrder) {
        currentOrder.deliveryTime = previousOrder.deliveryTime;
        if (previousOrder.orderItems != null) {
            for (OrderItem item : previousOrder.orderItems) {
                if (currentOrder.orderItems != null && currentOrder.orderItems.contains(item)) {
                    final OrderItem orderItem = currentOrder.orderItems.get(currentOrder.orderItems.indexOf(item));
                    orderItem.quantity += item.quantity;
                    orderItem.totalPrice = item.totalPrice;
                } else {
                    if (currentOrder.orderItems == null) {
                        currentOrder.orderItems = new ArrayList<>();
                    }
                    currentOrder.orderItems.add(item);
                }
            }
        }
        return currentOrder;
    }

    /**
     * Turns inventory errors into one user message. Any other code, or an empty error list,
     * returns prefix unchanged. Each availability error goes to one of two lists: out of stock
     * when its available value is null or zero, partial otherwise; errors of other types are
     * skipped. The partial section comes first, then the out-of-stock one, each built from its
     * string resource with entries joined by newlines, and a non-empty prefix goes in front.
     */
    private String buildInventoryMessage(OrderDto order, ErrorCode code, String prefix, List<ApiError> errors) {
        if (code != ErrorCode.INVENTORY_ITEM_ENDED || errors == null || errors.isEmpty()) {
            return prefix;
        }

        String message = "";
        List<String> partiallyItem = new ArrayList<>();
        List<String> outOfStockItem = new ArrayList<>();
        // Format with two slots: the available amount, then the ordered amount.
        final String pattern = Application.getInstance().getString(R.string.orderDetails_label_outof);

        for (ApiError error : errors) {
            if (error instanceof OrderItemAvailabilityError) {
                OrderItemAvailabilityError itemError = (OrderItemAvailabilityError) error;
                OrderItem orderItem = order.findItemById(itemError.orderItemId);
                // An error whose item is not in the order still gets an entry, with an empty name.
                String productName = orderItem != null ? orderItem.name : "";
                BigDecimal availableQuantity = itemError.availableValue;
                if (availableQuantity == null || availableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    outOfStockItem.add(productName);
                    continue;
                }

                String availableText = FormatUtils.formatNumber(itemError.availableValue, null, true);
                // Without the ordered amount, only the available figure is shown; available 2 and
                // ordered 5 fill the pattern with "2" and "5".
                String currentText = orderItem != null
                        ? FormatUtils.formatNumber(BigDecimal.valueOf(orderItem.quantity), null, true)
                        : null;
                if (!TextUtils.isEmpty(currentText)) {
                    availableText = String.format(pattern, availableText, currentText);
                }
                partiallyItem.add(productName + " " + availableText);

            } else if (error instanceof ModifierAvailabilityError) {
                ModifierAvailabilityError modifierError = (ModifierAvailabilityError) error;
                OrderItem orderItem = order.findItemById(modifierError.orderItemId);
                // Modifier names come from the store's menu product, not from the order item.
                AddToCartEvent menuItem = orderItem != null ? MenuModel.getInstance().getProductById(order.getStoreId(), orderItem.menuItemId) : null;
                Modifier modifier = orderItem != null ? orderItem.findModifier(modifierError.originalModifierId) : null;
                String modifierName = menuItem != null ? menuItem.getModifierName(modifierError.originalModifierId) : "";
                BigDecimal availableQuantity = modifierError.availableValue;
                if (availableQuantity == null || availableQuantity.compareTo(BigDecimal.ZERO) == 0) {
                    outOfStockItem.add(modifierName);
                    continue;
                }

                String availableText = FormatUtils.formatNumber(modifierError.availableValue, null, true);
                // The ordered total is the per-item modifier quantity times the item quantity,
                // widened to long before multiplying: quantity 2 on an item of quantity 3 shows 6.
                // modifier is non-null only when orderItem is, so the item quantity is always
                // there to read.
                String currentText = modifier != null
                        ? FormatUtils.formatNumber(BigDecimal.valueOf((long) modifier.quantity * orderItem.quantity), null, true)
                        : null;
                if (!TextUtils.isEmpty(currentText)) {
                    availableText = String.format(pattern, availableText, currentText);
                }
                partiallyItem.add(modifierName + " " + availableText);
            }
        }
        if (partiallyItem.size() > 0) {
            message += String.format(Application.getInstance().getString(R.string.orderDetails_label_partiallyAvailable), TextUtils.join("\n", partiallyItem));
        }
        if (outOfStockItem.size() > 0) {
            message += String.format(Application.getInstance().getString(R.string.orderDetails_label_outOfStock), TextUtils.join("\n", outOfStockItem));
        }
        message = TextUtils.isEmpty(prefix) ? message : prefix + message;
        return message;
    }

    /**
     * Stores an incoming order, merging it into an existing draft when one is found: first by the
     * same id, then by the most recent draft of the same store, using the strict search, which
     * also purges expired drafts. The incoming items are added into the found draft, which keeps
     * its own id. With no match, the order is stored as given.
     */
    public void saveOrder(OrderDto order) {

        OrderDto localOrder = findLocalOrder(order.orderId);
        if (localOrder == null) {
            localOrder = findRecentDraftOrder(order.getStoreId(), true);
        }
        if (localOrder == null) {
            orderStorage.addOrUpdate(order);
        } else {
            final OrderDto newOrder = mergeItems(order, localOrder);
            orderStorage.addOrUpdate(newOrder);
        }
    }

    /**
     * Re-reads the stored copy on subscription and syncs it without the retry dialog; an unknown
     * id ends in updateOrder's NullPointerException. synchronized covers only building the chain,
     * not the later read or request.
     */
    public synchronized Single<OrderDto> refreshOrder(String orderId) {
        return getLocalOrder(orderId)
                .flatMap(localOrder -> updateOrder(localOrder, false));
    }

    /**
     * Removes only this id's local copy; nothing is sent to the server.
     */
    public void removeLocalOrder(String orderId) {
        orderStorage.refresh(orderId);
    }

    /**
     * Swaps in item for the stored item whose orderItemId matches case-insensitively, moving it to
     * the end of the list, and persists the order. Requires a stored order for orderId. With no
     * match, item is not added, but the order is still saved.
     */
    public void replaceOrderItem(OrderItem item, String orderId) {
        final OrderDto localOrder = findLocalOrder(orderId);
        if (localOrder.orderItems != null) {
            for (OrderItem existingItem : localOrder.orderItems) {
                if (existingItem.orderItemId.equalsIgnoreCase(item.orderItemId)) {
                    // Breaking right after changing the list keeps the for-each loop from throwing
                    // ConcurrentModificationException.
                    localOrder.orderItems.remove(existingItem);
                    localOrder.orderItems.add(item);
                    break;
                }
            }
        }
        orderStorage.addOrUpdate(localOrder);
    }

    /**
     * Starts the cancel request at once, not on subscription, and relays the outcome through a
     * BehaviorSubject: one success string, then completion, or the error. On success the local
     * copy is dropped too; on failure it is kept.
     */
    public Observable<String> deleteOrder(final String orderId) {
        final BehaviorSubject subject = BehaviorSubject.create();

        Application.getComponent()
                .getOrderApi()
                .cancelOrder(orderId)
                .subscribe(s -> {
                    Analytics.logOrderCancel();
                    orderStorage.refresh(orderId);
                    subject.onNext("Delete success");
                    subject.onCompleted();
                }, throwable -> {
                    AppLogger.error(throwable.getLocalizedMessage());
                    subject.onError(throwable);
                });
        return subject;
    }

    /**
     * Updates payment settings on the server. A stored draft gets the new payment type, instrument
     * and change amount at call time, before the request and whatever its outcome. The response is
     * applied to the stored order, draft or not, which is saved again; when none is stored, it
     * goes to a new OrderDto that is returned without being stored. A null redeemSum is sent as
     * zero.
     */
    public Single<OrderDto> updatePaymentProperties(String orderId, PaymentInstrument paymentInstrument, BigDecimal changeFrom, BigDecimal redeemSum) {
        if (TextUtils.isEmpty(orderId)) {
            return Single.error(new IllegalArgumentException("Trying to update order payment properties without ID"));
        }

        OrderDto.PaymentType paymentType = paymentInstrument != null ? paymentInstrument.paymentType : null;
        redeemSum = redeemSum != null ? redeemSum : BigDecimal.ZERO;
        OrderDto storedOrder = orderStorage.get(orderId);
        if (storedOrder != null && storedOrder.orderStatus == OrderDto.OrderStatus.DRAFT) {
            storedOrder.paymentType = paymentInstrument != null ? paymentInstrument.paymentType : null;
            storedOrder.paymentInstrument = paymentInstrument;
            storedOrder.changeFrom = changeFrom;
            orderStorage.addOrUpdate(storedOrder);
        }
        // redeemSum is reassigned above, so the lambda needs these effectively final copies.
        OrderDto.PaymentType finalPaymentType = paymentType;
        BigDecimal finalRedeemSum = redeemSum;
        return RequestExecutor
                .execute(() -> ApiLocator
                        .getOrderApi()
                        .updatePaymentProperties(new UpdatePaymentPropertiesRequest(orderId, finalPaymentType, changeFrom, finalRedeemSum), PosAccount.getToken(), orderId))
                .map(apiResponse -> {
                    final OrderDto localOrder = storedOrder != null ? storedOrder : new OrderDto(orderId);
                    localOrder.applyOrderDetail(apiResponse.result);
                    if (storedOrder != null) {
                        orderStorage.addOrUpdate(localOrder);
                    }
                    return localOrder;
                });
    }

    /**
     * Loads an order for payment. A stored draft is refreshed from the sync endpoint and dropped
     * from storage once it is no longer a draft; anything else is fetched by id into a new
     * OrderDto that is not stored. forceClear removes the local copy first, which forces the
     * fetch-by-id path.
     */
    public Single<OrderDto> downloadOrderForPayment(final String orderId, boolean forceClear) {
        if (TextUtils.isEmpty(orderId)) {
            return Single.error(new IllegalArgumentException("Trying to download order for payment without ID"));
        }
        if (forceClear) {
            orderStorage.refresh(orderId);
        }
        final OrderDto localOrder = orderStorage.get(orderId);
        if (localOrder != null && localOrder.orderStatus == OrderDto.OrderStatus.DRAFT) {
            return RequestExecutor
                    .execute(() -> ApiLocator
                            .getOrderApi()
                            .getSyncResponse(orderId, PosAccount.getToken(), orderId))
                    .map(apiResponse -> {
                        localOrder.applySyncOrderDto(apiResponse.result);
                        if (localOrder.orderStatus != OrderDto.OrderStatus.DRAFT) {
                            orderStorage.refresh(orderId);
                        }
                        return localOrder;
                    });
        }
        return RequestExecutor
                .execute(() -> ApiLocator
                        .getOrderApi()
                        .getOrderById(orderId, PosAccount.getToken(), orderId))
                .map(apiResponse -> {
                    final OrderDto order = new OrderDto(orderId);
                    order.applyOrderDetail(apiResponse.result);
                    return order;
                });
    }

    /**
     * Rebuilds each cart item against the given menu and returns the names of items that could not
     * be rebuilt. An item survives only if a product with its menuItemId exists and every related
     * and common modifier it carries is still offered there. Survivors get current names, prices
     * and image, plus a description of the picked modifiers. The order's items are replaced by the
     * survivors and stored; an unknown order returns an empty list and changes nothing.
     */
    public List<String> refreshOrderItems(final List<MenuCategory> storeProducts, String orderId) {
        final OrderDto order = findLocalOrder(orderId);
        final List<OrderItem> validItems = new ArrayList<>();
        final List<String> invalidItems = new ArrayList<>();
        if (order == null) {
            return invalidItems; //Prepared error result
        }
        // A null orderItems is treated as an empty cart.
        final List<OrderItem> items = new ArrayList<>();
        if (order.orderItems != null) {
            items.addAll(order.orderItems);
        }
        List<MenuCategory> allItems = MenuCategory.flattenCategories(storeProducts);
        for (OrderItem item : items) {
            // true only once the product and all the item's modifiers were found
            boolean isItemFound = false;
            for (MenuCategory category : allItems) {
                final List<AddToCartEvent> categoryMenuItems = category.menuItems;
                for (AddToCartEvent menuItem3 : categoryMenuItems) {
                    // Once an entry has produced a valid item, later entries with the same id are
                    // skipped; an entry whose modifiers fail leaves the flag false, so a later
                    // entry with that id gets its own try.
                    if (!item.menuItemId.equals(menuItem3.menuItemId) || isItemFound) {
                        continue;
                    }

                    final StringBuilder description = new StringBuilder();
                    // The Gson round trip gives a deep copy, so the ModifierTree calls work on a
                    // copy rather than on the menu's own product object.
                    final AddToCartEvent menuItemCopy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(menuItem3), AddToCartEvent.class);
                    // get the list of groups in the item
                    final List validItemModifiers = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(menuItemCopy.relatedModifiers)) {
                        ModifierTree.buildItemGroups(menuItemCopy.relatedModifiers, item, modifiers1 -> validItemModifiers.addAll(modifiers1));
                    }
                    if (!CollectionUtils.isEmpty(menuItemCopy.modifierGroups)) {
                        ModifierTree.buildModifierGroups(menuItemCopy.modifierGroups, item, modifiers1 -> validItemModifiers.addAll(modifiers1));
                    }
                    // Total that ModifierTree computes for the picked modifiers with the product's
                    // awardsInfo; it is added to the base price below.
                    final BigDecimal modifiersSum = ModifierTree.computeTotals(validItemModifiers, menuItemCopy.awardsInfo).getTotal();

                    final List<Modifier> commonPickedModifiers = new ArrayList<>();
                    final List<Modifier> groupPickedModifiers = new ArrayList<>();
                    String modifierDelimiter = "";
                    List<Modifier> modifiers = item.relatedModifiers;
                    // Starts true, so an item without modifiers is valid; each modifier must then
                    // be found, or the flag turns false for good.
                    isItemFound = true;
                    if (modifiers != null) {
                        for (Modifier itemModifier : modifiers) {
                            boolean isSingleFound = false;
                            final List<MenuItem3> children = menuItem3.getGroupModifiers();
                            for (MenuItem3 groupModifier : children) {
                                if (itemModifier.modifierId.equals(groupModifier.id)) {
                                    isSingleFound = true;
                                    final Modifier clonedMod = itemModifier.copy();
                                    groupPickedModifiers.add(clonedMod);
                                    //add detailed party description for each related modifiers
                                    description.append(modifierDelimiter).append(groupModifier.name).append(" (");
                                    // A quantity is shown only above 1, so a line reads name
                                    // (price), or for quantity 3, name (3 x price); lines are
                                    // joined by newlines.
                                    if (clonedMod.quantity > 1) {
                                        description.append(clonedMod.quantity).append(" x ");
                                    }
                                    // Prices of group modifiers in the description are discounted
                                    // with the true flag; common modifiers below use false.
                                    final BigDecimal groupModDiscountPrice = ModifierTree.applyPercentDiscounts(groupModifier.price, true, menuItem3.awardsInfo);
                                    description.append(FormatUtils.formatPriceNoSymbol(groupModDiscountPrice))
                                            .append(")");
                                    modifierDelimiter = "\n";
                                }
                            }
                            isItemFound = isItemFound && isSingleFound;
                        }
                    }

                    //Common modifiers
                    modifiers = item.commonModifiers;
                    if (modifiers != null) {
                        for (Modifier commonModifier : modifiers) {
                            boolean isCommonModifierValid = false;
                            // Common modifiers are looked up in the children of the product's
                            // modifierGroups, using the menu's own object rather than the copy.
                            for (ModifierGroup currentGroup : menuItem3.modifierGroups) {
                                final List<com.mirotra.customer.core.store.network.model.Modifier> commonModifierChilds = currentGroup.children;
                                for (com.mirotra.customer.core.store.network.model.Modifier freshCommonModifier : commonModifierChilds) {
                                    if (commonModifier.modifierId.equals(freshCommonModifier.id)) {
                                        isCommonModifierValid = true;
                                        final Modifier clonedModifier = commonModifier.copy();
                                        commonPickedModifiers.add(clonedModifier);
                                        //add detailed party description for each common modifiers
                                        description.append(modifierDelimiter).append(freshCommonModifier.name).append(" (");
                                        if (clonedModifier.quantity > 1) {
                                            description.append(clonedModifier.quantity).append(" x ");
                                        }
                                        final BigDecimal commonModDiscountPrice = ModifierTree.applyPercentDiscounts(freshCommonModifier.price, false, menuItem3.awardsInfo);
                                        description.append(FormatUtils.formatPriceNoSymbol(commonModDiscountPrice))
                                                .append(")");
                                        modifierDelimiter = "\n";
                                    }
                                }
                            }
                            isItemFound = isItemFound && isCommonModifierValid;
                        }
                    }
                    //end of common modifiers
                    if (isItemFound) {
                        final OrderItem updatedItem = new OrderItem();
                        updatedItem.orderItemId = item.orderItemId;
                        updatedItem.relatedModifiers = groupPickedModifiers;
                        updatedItem.commonModifiers = commonPickedModifiers;
                        updatedItem.menuItemId = menuItem3.menuItemId;
                        // A stored quantity of 0 becomes 1.
                        updatedItem.quantity = (item.quantity == 0) ? 1 : item.quantity;
                        updatedItem.weight = item.weight;
                        updatedItem.name = menuItem3.name;
                        updatedItem.note = item.note;

                        // For a weighted item, the name gets the weight with its unit and the base
                        // price scales by weight. Example: priceWithPromo 10 and weight 0.5 give
                        // localPrice 5; with modifiersSum 2, totalPrice and localTotalPrice are
                        // both 7.
                        final boolean isPriceByWeight = updatedItem.weight != null && updatedItem.weight.compareTo(BigDecimal.ZERO) > 0;
                        if (isPriceByWeight) {
                            updatedItem.name += " " + FormatUtils.formatAmountWithUnit(Application.getInstance(),
                                    updatedItem.weight, menuItem3.uom);
                            updatedItem.localPrice = menuItem3.priceWithPromo.multiply(updatedItem.weight);
                        } else {
                            updatedItem.localPrice = menuItem3.priceWithPromo;
                        }
                        updatedItem.totalPrice = updatedItem.localTotalPrice = updatedItem.localPrice.add(modifiersSum);
                        updatedItem.isModifiersAvailable = !menuItem3.hasNoModifiers();
                        updatedItem.image = menuItem3.image;

                        String modifiersDescription = description.toString();
                        // Picked modifiers replace the menu description; without any, the
                        // product's own description is used.
                        if (!TextUtils.isEmpty(modifiersDescription)) {
                            updatedItem.description = modifiersDescription;
                        } else {
                            updatedItem.description = menuItem3.description;
                        }

                        validItems.add(updatedItem);
                    }
                }
            }
            // Each failed cart item is reported once, under its old stored name.
            if (!isItemFound) {
                invalidItems.add(item.name);
            }

        }
        order.orderItems = validItems;
        orderStorage.update(order);
        return invalidItems;
    }


    /**
     * With an id, the lookup runs on subscription and falls back to the store's most recent draft
     * if the id is unknown. Without an id, findRecentDraftOrder runs immediately at call time,
     * including its purge of expired drafts, and the Single may hold null.
     */
    public Single<OrderDto> findOrCreateDraft(String orderId, String storeId, boolean strict) {
        if (!TextUtils.isEmpty(orderId)) {
            return getLocalOrder(orderId)
                    .map(localOrder -> {
                        if (localOrder == null) {
                            AppLogger.warn(LOG_TAG, "Couldn't find local draft order by id " + orderId);
                            return findRecentDraftOrder(storeId, strict);
                        }
                        return localOrder;
                    });
        }
        return Single.just(findRecentDraftOrder(storeId, strict));
    }

    /**
     * Null ids fail as NullPointerException errors before any request; the result is the
     * response's promo groups list.
     */
    public Single<List<PromoGroup>> getAvailableFreeItems(String orderId, String storeId) {
        String errorMessage;
        if (orderId == null) {
            errorMessage = "getAvailableFreeItems: orderId is null";
            return Single.error(new NullPointerException(errorMessage));
        }
        if (storeId == null) {
            errorMessage = "getAvailableFreeItems: storeId is null";
            return Single.error(new NullPointerException(errorMessage));
        }
        return Application.getComponent()
                .getOrderApi()
                .getAvailableFreeItems(orderId, storeId)
                .map(r -> r.result.promoGroups);
    }

    /**
     * Fetches through the profile API, not the order API, and does not touch local storage.
     */
    public Single<OrderDetailsResponse> getOrder(String orderId) {
        return Application.getComponent()
                .getProfileApi()
                .getOrder(orderId)
                .map(r -> r.result);
    }

    /**
     * Returns only the page's results list; the paging values are passed through unchanged.
     */
    public Single<List<OrderDto>> getOrderHistory(Integer offset, Integer page) {
        return Application.getComponent()
                .getProfileApi()
                .getHistory(offset, page)
                .map(orderPageApiResponse -> orderPageApiResponse.result.results);
    }

    /**
     * A new Calendar set to the current time on each call.
     */
    public Calendar getCalendar(){
        return Calendar.getInstance();
    }

    /**
     * Lazy read: storage is read on subscription, and an unknown id yields null.
     */
    public Single<OrderDto> getLocalOrder(final String orderId) {
        return Single.fromCallable(() -> orderStorage.get(orderId));
    }

    /**
     * Immediate read; null when nothing is stored under the id.
     */
    public OrderDto findLocalOrder(final String orderId) {
        return orderStorage.get(orderId);
    }

    /**
     * Chooses the newest draft created within the last day and removes expired ones along the way.
     * forceChoice requires a store id and looks only at that store's drafts. Otherwise, an empty
     * store id means all drafts, and a store with no drafts falls back to all drafts. Returns null
     * when nothing qualifies.
     */
    public OrderDto findRecentDraftOrder(String storeId, boolean forceChoice) {
        AppLogger.info(LOG_TAG, "Searching recent local draft order with store id " + storeId + " strict flag " + forceChoice);

        final Date expiredDate = new Date(new Date().getTime() - DAY_MILLIS);
        List<OrderDto> existedDraftOrders = null;
        if (forceChoice) {
            if (TextUtils.isEmpty(storeId)) {
                return null;
            }
            existedDraftOrders = orderStorage.filter(localOrder -> Objects.equals(storeId, localOrder.getStoreId()));
        } else if (TextUtils.isEmpty(storeId)) {
            existedDraftOrders = orderStorage.getAll();
        } else {
            existedDraftOrders = orderStorage.filter(localOrder -> Objects.equals(storeId, localOrder.getStoreId()));
            if (CollectionUtils.isEmpty(existedDraftOrders)) {
                existedDraftOrders = orderStorage.getAll();
            }
        }
        if (CollectionUtils.isEmpty(existedDraftOrders)) {
            return null;
        }
        OrderDto resultOrder = null;
        // The first candidate gets its deliveryTime reset to the store's future menu date before
        // the age check, even if it is then removed as expired.
        existedDraftOrders.get(0).deliveryTime = MenuModel.getInstance().getFutureMenuDate(existedDraftOrders.get(0).getStoreId());
        for (OrderDto existedOrder : existedDraftOrders) {
            java.util.Date curDate = existedOrder.getDateCreated();
            // Drafts with no creation date, or created before now minus 24 hours, are removed by
            // their getText() key and skipped. Example: at 12:00, a draft created at 11:59 the day
            // before is removed, and one created at 12:01 the day before is kept.
            if (curDate == null || curDate.before(expiredDate)) {
                AppLogger.warn(LOG_TAG, "removed from local storage old draft order with id " + existedOrder.getText());
                orderStorage.refresh(existedOrder.getText());
                continue;
            }
            // The newest creation date wins; a candidate replaces the current pick when the pick
            // is older.
            if (resultOrder == null || resultOrder.getDateCreated() == null || resultOrder.getDateCreated().before(curDate)) {
                resultOrder = existedOrder;
            }
        }
        if (resultOrder != null) {
            AppLogger.info(LOG_TAG, "Found recent local draft order with id " + resultOrder.orderId);
        } else {
            AppLogger.info(LOG_TAG, "Couldn't find any recent local draft orders");
        }
        return resultOrder;
    }

    /**
     * Loads the store's reservations and groups them by planId in a HashMap, skipping those with
     * an empty planId. Returns null instead of an empty map when the response has no list or no
     * reservation has a planId. An empty storeId fails with NullPointerException before any
     * request.
     */
    public Single<Map<String, List<ReservationDto>>> getItemsByGroup(final String storeId, String fromDate, final java.util.Date dateFrom, final java.util.Date dateTo) {
        if (TextUtils.isEmpty(storeId)) {
            return Single.error(new NullPointerException("storeId is null"));
        }
        return Application.getComponent()
                .getStoreApi()
                .getReservations(storeId, fromDate, dateFrom, dateTo)
                .map(reservationsResponse -> {
                    if(reservationsResponse.reservations == null){
                        return null;
                    }
                    Map<String, List<ReservationDto>> itemsByGroup = new HashMap<>();
                    for (ReservationDto item : reservationsResponse.reservations) {
                        if (!TextUtils.isEmpty(item.planId)) {
                            List<ReservationDto> items = itemsByGroup.get(item.planId);
                            if (items == null) {
                                items = new ArrayList<>();
                                itemsByGroup.put(item.planId, items);
                            }
                            items.add(item);
                        }
                    }
                    return itemsByGroup.size() > 0 ? itemsByGroup : null;
                });
    }

    /**
     * Stores the order as given, with no merge into an existing draft, unlike saveOrder.
     */
    public void saveLocalOrder(OrderDto order) {
        orderStorage.addOrUpdate(order);
    }


}
