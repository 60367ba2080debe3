/*
 * Loads one order, with the user's profile and the order's store, into a cached OrderVo, then
 * handles view callbacks that edit it. Each edit changes a field of that OrderVo, copies it into a
 * new OrderDto, and persists it either locally through saveLocalOrder or through saveOrder, which
 * also syncs and merges the server's answer. buildAddressOptions, onHide and onReset fill the
 * shared options list with OrderListItem actions, and getConfirmListener runs the tapped row by
 * its index. The order field stays null until loadOrderSingle succeeds, so callbacks that read it
 * without a check rely on that call having run first. loadOrderSingle, onClose and saveOrder
 * rewrite storeId and storeName, and later calls read whatever those fields hold at that moment.
 */
package order.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import app.common.util.AppLogger;
import app.common.util.FormatUtils;
import app.common.util.NotificationCenter;
import app.common.util.ToastUtils;
import app.analytics.Analytics;
import app.analytics.firebase.FunnelStep;
import app.data.store.MenuModel;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.model.Address;
import app.common.utils.ApiLocator;
import app.order.fragment.AddPromoCodeFragment;
import app.order.local.OrderModel;
import app.order.model.OrderBase;
import app.order.model.OrderDetailsVo;
import app.order.model.OrderVo;
import app.order.model.OrderVo.OrderNextStep;
import app.order.model.ReminderDelay;
import app.payment.model.PaymentInstrument;
import app.ui.order.DeliveryInfo;
import app.view.contract.CustomerView;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.base.errors.PosException;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.DialogAction;
import com.mirotra.customer.core.common.misc.OperationLock;
import com.mirotra.customer.core.common.misc.OrderListItem;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.floorplan.TableButton;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.errors.OrderItemsInvalidException;
import com.mirotra.customer.core.order.network.dto.FreeOrderItem;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.order.network.dto.PromoGroup;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZoneDto;
import com.mirotra.customer.core.store.network.model.OrderTimeQuery;
import com.mirotra.customer.core.store.network.model.PagedResult;
import com.mirotra.customer.core.store.network.model.PaymentTypeSetting;
import com.mirotra.customer.core.store.network.model.Store;
import com.mirotra.customer.core.store.network.model.StoreBase;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.core.store.network.model.Store2;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.Observable;
import rx.Single;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The constructor registers this presenter for CART_CHANGED only, so onNotification receives no
 * other ids from the registry.
 */
public class OrderActivityPresenter implements OrderView, NotificationCenter.Observer {
    public static final String TAG = "OrderActivityPresenter";

    private final CustomerView view;
    /**
     * onStart locks and clears this tracker with the same "onAddressClicked" key; both strings
     * must change together.
     */
    private final OperationLock requestTracker = new OperationLock();
    /**
     * Set by createOrder and replaced with an empty list when the profile has no sorted addresses.
     * onItemAdded appends to it, and buildAddressOptions iterates it, so loadOrderSingle must have
     * run first.
     */
    private List<Address> addresses;

    /**
     * Null until loadOrderSingle completes. getFeedback, onInstrumentSelected, onItemAdded,
     * getTableGroups, getReservationDate, openOrderDetails and refreshOrderView check for null;
     * most other callbacks dereference it directly.
     */
    private OrderVo order;
    /**
     * After loadOrderSingle or a store change in saveOrder this holds the store id; onClose fills
     * it from the tenant id when it is empty. getCurrency returns it as is.
     */
    private String storeName;
    private String storeId;

    /**
     * Filled by the injection call in the constructor, so no method may use it before construction
     * finishes.
     */
    @Inject
    OrderModel orderRepository;

    /**
     * Rebuilt by onStart, onHide, onReset and onNetworkLost. getConfirmListener indexes it by
     * dialog position, so the dialog on screen must be showing this same list.
     */
    private List<OrderListItem> options;
    /**
     * Set by requestEdit. applyPromoCode clears it after one use, and refreshOrderView clears it
     * as well.
     */
    private AddPromoCodeFragment.PromoCodeListener couponListener;

    /**
     * Binds the view, stores the ids and names that later steps read and rewrite, injects
     * orderRepository and subscribes to CART_CHANGED. storeId holds the order id from here on;
     * onClose and loadOrderSingle overwrite it.
     */
    public OrderActivityPresenter(CustomerView orderView, String orderId, String storeName) {
        this.view = orderView;
        this.storeId = orderId;
        this.storeName = storeName;

        // Injection must run before anything reads orderRepository.
        Application.getComponent().injectOrderActivityPresenter(this);
        orderView.getObserverRegistry().register(this, NotificationCenter.CART_CHANGED);
    }

    /**
     * Adds one row per saved address to options, then an add-address row, then shows the list. An
     * address outside every zone still appears, but disabled and unchecked.
     */
    private void buildAddressOptions(final List<DeliveryZone> deliveryZones) {
        for (final Address address : addresses) {
            // findZoneContaining returns null when no zone holds the point. Such an address gets a
            // disabled row.
            boolean zoneFound = DeliveryZone.findZoneContaining(address.toLatLng(), deliveryZones) != null;

            final boolean isZoneFound = zoneFound;
            // Tapping an out-of-zone row shows a toast instead of selecting it. getConfirmListener
            // also leaves the dialog open because the row is disabled.
            OrderListItem item = new OrderListItem(FormatUtils.formatAddress(address), dialog -> {
                if (isZoneFound) {
                    onItemAdded(address);
                } else {
                    ToastUtils.showLongToastRes(R.string.address_not_in_delivery_zone_title);
                }
            }, OrderListItem.OrderItemViewType.ADDRESS);
            item.setQuantity(R.drawable.ic_location);
            item.enabled = zoneFound;
            // Rows are checkable only when they are enabled, so an out-of-zone address can never
            // show as chosen.
            item.checkable = item.enabled;
            options.add(item);
        }

        // This row always comes last, so its index equals addresses.size(). With three saved
        // addresses it is option 3.
        options.add(new OrderListItem(Application.getInstance().getString(R.string.add_address), dialog -> {
            DeliveryInfo deliveryInfo = new DeliveryInfo();
            com.mirotra.customer.core.store.network.model.Address storeAddress = order.store.address;
            // The country code stays null when the store has no address.
            deliveryInfo.countryCode = storeAddress != null ? storeAddress.country : null;
            deliveryInfo.deliveryZones = deliveryZones;
            view.showMessageDialog(deliveryInfo);
        }, OrderListItem.OrderItemViewType.ADD_ADDRESS));

        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_ADDRESS);
        view.showAllergens(options);
    }

    /**
     * Merges the edited DTO back into the cached order when one is loaded, or only logs when it is
     * not. Either way the loading indicator is hidden afterwards.
     */
    private void onOrderEdited(OrderDto dto) {
        if (order == null) {
            AppLogger.error(TAG, "onOrderEditionDone: order vo is null");
        } else {
            order.updateFrom(dto);
        }
        view.hideLoading();
    }

    /**
     * Builds the payment choices in the order of store.supportedPaymentTypes, skipping settings
     * whose enabled flag is false or null. For example, an enabled type A followed by an enabled
     * MOBILE with a non-empty hash, no paid capability and two saved cards yields [A, mobile,
     * card1, card2].
     */
    private List<PaymentInstrument> buildCardList(StoreDetails store, List<PaymentInstrument> savedCards) {
        List<PaymentInstrument> cards = new ArrayList<>();
        for (PaymentTypeSetting setting : store.supportedPaymentTypes) {
            if (!Boolean.TRUE.equals(setting.enabled)) {
                continue;
            }

            PaymentType paymentType = setting.paymentType;
            if (paymentType == PaymentType.MOBILE) {
                // MOBILE is offered only when the processor lacks the paid capability and the
                // store has a processor hash. Saved cards are listed only under that condition and
                // directly after the mobile entry.
                if (!store.getPaymentProcessor().capabilities.paid && !TextUtils.isEmpty(store.paymentProcessorHash)) {
                    cards.add(PaymentInstrument.createForType(setting.paymentType, store.paymentProcessorType));
                    if (savedCards != null) {
                        cards.addAll(savedCards);
                    }
                }
            } else {
                cards.add(PaymentInstrument.createForType(paymentType, store.paymentProcessorType));
            }
        }

        return cards;
    }

    private void saveOrder(OrderDto dto) {
        // The stored copy is read before the update so that its store id can be compared with the
        // store that comes back.
        OrderDto localOrder = orderRepository.findLocalOrder(dto.orderId);
        final String prevStoreId = localOrder != null ? localOrder.getStoreId() : null;

        view.transform(orderRepository.updateOrder(dto, true).subscribe(orderDto -> {
            // Runs when updateOrder emits and merges the returned DTO into the cached order, which
            // must already be loaded.
            order.updateFrom(orderDto);
            view.showOrderDetails(order);
            // prevStoreId is null when there is no local order, so the first save always counts as
            // a store change and posts MENU_CHANGED.
            if (!order.store.storeId.equals(prevStoreId)) {
                // storeName now follows the order's new store id.
                storeName = orderDto.store.storeId;
                // Listeners receive the saved DTO and the previous store id, which is null on a
                // first save.
                NotificationCenter.getInstance().postNotification(NotificationCenter.MENU_CHANGED, orderDto, prevStoreId);
            }
        }, AppLogger::logException));
    }

    private void showOrderScreen() {
        view.showEmptyCart();
    }

    /**
     * Mutates the given order and returns the same instance. For example, a DELIVERY order set for
     * 10:00 while the model's calendar reads 11:00 loses its time unless the store shows a future
     * menu. TAKE_OUT and DINE_IN keep past times.
     */
    private OrderVo clearPastDeliveryDate(OrderVo order) {
        Calendar now = Application.getComponent().getOrderModel().getCalendar();
        if (order.orderType == OrderDto.OrderType.DELIVERY
                && order.deliveryTime != null
                && order.deliveryTime.before(now.getTime())
                && !order.store.showFutureMenu) {
            order.deliveryTime = null;
        }
        return order;
    }

    /**
     * Emits exactly once: the ids that refreshOrderItems returns after the menu has loaded,
     * followed by completion. The isMenuUpdated value only gates the load and is not read, and
     * errors from both steps go to the subscriber.
     */
    private Observable<List<String>> loadAvailableItems(String menuId, String orderId) {
        return Observable.create(subscriber -> MenuModel.getInstance().isMenuUpdated(menuId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isMenuUpdated ->
                        MenuModel.getInstance().loadMenu(menuId).subscribe(menuItems -> {
                            // onClose treats a non-empty result as items to report and then
                            // removes the local order.
                            List<String> itemIds = Application.getComponent().getOrderModel().refreshOrderItems(menuItems, orderId);
                            subscriber.onNext(itemIds);
                            subscriber.onCompleted();
                        }, subscriber::onError), subscriber::onError));
    }

    /**
     * Passes the order through when refreshOrderItems returns no ids. Otherwise it fails with
     * OrderItemsInvalidException carrying those ids, which openOrderDetails catches.
     */
    private Single<OrderVo> validateItems(OrderVo orderVo) {
        return MenuModel.getInstance().loadMenu(orderVo.store.storeId).flatMap(menu -> {
            List<String> itemIds = Application.getComponent().getOrderModel().refreshOrderItems(menu, orderVo.orderId);
            return itemIds.isEmpty() ? Single.just(orderVo) : Single.error(new OrderItemsInvalidException(itemIds));
        });
    }

    private OrderNextStep handleOrderAction(OrderVo order) {
        final OrderNextStep nextStep = order.getNextStep();
        // dispatches on the step's ordinal; steps 4 and 6 are handed back to the caller
        int stepIndex = nextStep.ordinal();
        switch (stepIndex) {
            case 12:
                showMessage(order.store.storeId, order.store.name);
                break;
            case 9:
                onReset();
                break;
            case 13:
                onStart();
                break;
            case 1:
                view.showStoreInfo(order.store);
                view.showEmptyCart();
                break;
            case 10:
                onNetworkLost();
                break;
            case 11:
                onResume();
                break;
            case 14:
                onRefreshDone();
                break;
            case 8:
                onAttach();
                break;
            case 5:
                onStop();
                break;
            case 4:
            case 6:
                return nextStep;
            default:
                break;
        }

        // A null return tells openOrderDetails to stop. Both handled and unlisted ordinals end
        // here.
        return null;
    }

    /**
     * Builds the view object through the factory and caches the profile's sorted addresses as a
     * side effect.
     */
    private OrderVo createOrder(OrderDto order, Profile profile, StoreDetails store) {
        OrderVo vo = Application.getComponent().getOrderVoFactory().toOrderVo(order, profile, store);

        this.addresses = profile.getSortedAddresses();
        if (addresses == null) {
            // Replacing null with an empty list lets buildAddressOptions and onItemAdded iterate
            // and append without a null check.
            addresses = new ArrayList<>();
        }

        return vo;
    }

    private Single<Profile> loadProfile() {
        return Application.getComponent().getProfileModel().getProfile(true);
    }

    /**
     * Before an order is cached, this reads the local order by storeId and takes its store.
     * Afterwards it reuses the cached order.store without fetching anything, so a stale store
     * stays in use until the next loadOrderSingle.
     */
    private Single<StoreDetails> loadStore() {
        if (order == null) {
            return orderRepository.getLocalOrder(storeId).map(item -> item.store);
        } else {
            return Single.just(order.store);
        }
    }

    @Override
    public void onStart() {
        // Cleared before loading starts, so a tap that arrives before the zones are ready finds an
        // empty list.
        options = new ArrayList<>();

        final StoreBase storeBase = order.store.tenant;
        // for these tenants the delivery zones are loaded from the server before the list is built
        if (storeBase.hasOptionFour() || storeBase.hasOptionTwo()) {
            // doOnUnsubscribe releases the same key when the chain ends or is cancelled, so a
            // later tap can lock again.
            view.transform(requestTracker.lockAsync("onAddressClicked")
                .flatMap(v -> Application.getComponent().getTenantProvider().getTenant())
                .flatMap(currentLocation -> {
                    // The selected region is sent only when the current tenant is the order's
                    // tenant; otherwise the query carries null.
                    String locationId = currentLocation != null && Objects.equals(currentLocation.tenantId, storeBase.tenantId)
                        ? currentLocation.getSelectedRegionId() : null;
                    // The zones are queried for the order's delivery time, which may be null.
                    OrderTimeQuery query = new OrderTimeQuery(storeBase.tenantId, order.deliveryTime, locationId);
                    return Application.getComponent().getStoreApi().getTenantDeliveryZones(query);
                })
                .doOnUnsubscribe(() -> requestTracker.clearInProgress("onAddressClicked"))
                .subscribe(response -> {
                    PagedResult deliveryZoneDtos = (PagedResult) response.result;
                    buildAddressOptions(DeliveryZoneDto.toDeliveryZones(deliveryZoneDtos.results, true));
                } , error -> {
                    AppLogger.logException(error);
                    view.showError(error);
                }));

        } else {
            // For all other tenants the zones come from the store that is already loaded, with no
            // network call.
            buildAddressOptions(order.store.getDeliveryZones());
        }
    }

    @Override
    public void onStop() {
        // The rating form receives a snapshot DTO built from the cached order.
        OrderDto data = new OrderDto(order);
        view.showRatingForm(data);
    }

    @Override
    public void onFeedbackSubmitted(String message, String editedItemId) {
        // A non-empty editedItemId edits that item's note in the local order. A null or empty id
        // edits the order-level note instead. Both paths save locally only.
        if (!TextUtils.isEmpty(editedItemId)) {
            AppLogger.info(TAG, "onNotesEditionDone: for item");
            // storeId holds the order id here, and the local order is assumed to exist.
            OrderDto dto = orderRepository.findLocalOrder(storeId);
            OrderItem orderItem = dto.findItemById(editedItemId);

            if (orderItem == null) {
                // An unknown item id is logged, and the method returns with no change saved.
                AppLogger.error(TAG, String.format("can't update note: order item with id %s not found", editedItemId));
                return;
            }
            orderItem.note = message;
            orderRepository.saveLocalOrder(dto);

            view.hideLoading();
        } else {
            AppLogger.info(TAG, "onNotesEditionDone: for order");
            order.note = message;
            OrderDto dto = new OrderDto(order);
            orderRepository.saveLocalOrder(dto);
            // onOrderEdited merges the DTO back into the order it came from and hides the loading
            // indicator.
            onOrderEdited(dto);
            view.showOrderDetails(order);
        }
    }

    @Override
    public void onRetry() {
        view.hideLoading();
    }

    @Override
    public void onPause() {
        // A logged-in user gets the empty-cart screen, and a guest only has the keyboard hidden.
        if (PosAccount.isLogged()) {
            showOrderScreen();
        } else {
            view.hideKeyboard();
        }
    }

    /**
     * When a pending listener from requestEdit exists, the code goes to it once and then clears
     * it. Otherwise the code is added to the order's promo codes and saved.
     */
    @Override
    public void applyPromoCode(String code) {
        if (couponListener != null) {
            couponListener.applyPromoCode(code);
            couponListener = null;
            // After handing the code off, the view shows the order's promo codes as they stand.
            view.showSuggestions(order.getPromoCodes(), true);
        } else {
            order.addPromoCode(code);

            OrderDto dto = new OrderDto(order);
            // Details are shown at once because saveOrder works asynchronously and shows them
            // again once the server answers.
            view.showOrderDetails(order);
            saveOrder(dto);
            view.hideLoading();
        }
    }

    @Override
    public void onError() {
        view.showEmptyCart();
    }

    @Override
    public void refreshOrderView() {
        if (order == null) {
            return;
        }

        // Dropping the pending listener makes the next applyPromoCode add the code to the order
        // itself.
        couponListener = null;

        if (order.hasPromoCodes()) {
            view.showSuggestions(order.getPromoCodes(), true);
        } else {
            view.refreshList();
        }
    }

    @Override
    public void setOrderDate(Date datetime) {
        // A null datetime clears the chosen time.
        order.deliveryTime = datetime;

        OrderDto dto = new OrderDto(order);
        saveOrder(dto);
        view.hideLoading();
        view.showOrderDetails(order);
    }

    @Override
    public void openOrderDetails() {
        // Nothing happens until an order with a server id is loaded.
        if (order == null || order.orderId == null) {
            return;
        }

        final OrderNextStep nextStep = handleOrderAction(order);
        if (nextStep == null) {
            return;
        }

        // The checkout chain first checks the items against the menu, then fetches a fresh profile
        // that must have a confirmed login contact. For the PAY step it pushes the order with
        // updateOrder; for the other returned step it only builds the DTO.
        validateItems(order)
                .flatMap(orderVo ->
                        Application.getComponent().getProfileApi().getProfile().map(response -> (Profile) response.result)
                                .flatMap(profile -> {
                                    if (profile.getLoginContact() == null || !profile.getLoginContact().confirmed) {
                                        // Throwing here turns into onError, and the PosException
                                        // branch below maps CONTACT_NOT_VERIFIED to showLoading.
                                        throw new PosException(ErrorCode.CONTACT_NOT_VERIFIED);
                                    }

                                    return Single.just(orderVo);
                                })
                )
                .flatMap(orderVo -> {
                    // validateItems passes the cached order through, so building the DTO from
                    // this.order uses the same instance.
                    OrderDto dto = new OrderDto(order);

                    if (nextStep == OrderNextStep.PAY) {
                        return orderRepository.updateOrder(dto, false);
                    } else {
                        return Single.just(dto);
                    }
                })
                .subscribe(dto -> {
                    if (nextStep == OrderNextStep.PAY) {
                        // Only PAY moves on to the payment screen, with the order id and the
                        // chosen instrument.
                        view.showLocation(order.orderId, order.paymentInstrument);
                    } else {
                        view.hideRefresh();
                    }
                }, e -> {
                    if (e instanceof OrderItemsInvalidException) {
                        List<String> itemIds = ((OrderItemsInvalidException) e).unavailableItems;
                        view.showCountries(itemIds);
                        // Unavailable items are shown, and then the items are cleared from the
                        // local order before the empty cart is shown.
                        orderRepository.clearItems(storeId);
                        view.showEmptyCart();
                    } else if (e instanceof PosErrorContainer) {
                        PosErrorContainer container = (PosErrorContainer) e;
                        // CONTACT_NOT_VERIFIED shows the loading view without an error.
                        // STORE_CLOSED shows the store info. Any other error code is shown as an
                        // error.
                        if (container.hasError(ErrorCode.CONTACT_NOT_VERIFIED)) {
                            view.showLoading();
                        } else if (container.hasError(ErrorCode.STORE_CLOSED)) {
                            view.showStoreInfo(order.store);
                            view.showEmptyCart();
                        } else {
                            view.showError(e);
                            view.showEmptyCart();
                        }
                    } else {
                        if (e instanceof PosException) {
                            PosException err = (PosException) e;
                            if (err.getErrorCode() != null && (err).getErrorCode() == ErrorCode.CONTACT_NOT_VERIFIED) {
                                view.showLoading();
                                return;
                            }
                        }

                        view.showError(e);
                        view.showEmptyCart();
                    }
                });
    }

    @Override
    public Single<? extends OrderBase> getFeedback() {
        // With a loaded order this checks out by id, merges the result and reports success.
        // Without one it only fetches the order by id and wraps it for details.
        if (order != null) {
            return orderRepository
                    .checkout(storeId)
                    .map(orderDto -> {
                        Analytics.logOrderCheckout(storeId);

                        order.updateFrom(orderDto);
                        // Passing null clears the store's future-menu date once checkout has
                        // succeeded.
                        MenuModel.getInstance().setFutureMenuDate(order.store.storeId, null);
                        view.showSuccess();
                        view.showItemDetails(order);

                        return order;
                    });
        } else {
            return orderRepository.getOrder(storeId)
                    .map(OrderDetailsVo::new)
                    .onErrorReturn(throwable -> {
                        showError(throwable);
                        return null;
                    });
        }
    }

    /**
     * Lists one row per type returned from the store's serviceTypes. Picking a row rewrites the
     * type and saves the order through saveOrder.
     */
    @Override
    public void onHide() {
        options = new ArrayList<>();
        final List<OrderType> orderTypes = OrderType.getTypeForChoice(order.store.serviceTypes);
        for (final OrderType orderType : orderTypes) {
            options.add(new OrderListItem(Application.getInstance().getString(orderType.nameRes), dialog -> {
                // Switching to a different type drops the delivery address, while picking the
                // current type keeps it.
                if (!order.orderType.equals(orderType))
                    order.deliveryAddress = null;
                order.orderType = orderType;

                // This runs after the type change, so switching to DELIVERY with a past time
                // clears that time.
                clearPastDeliveryDate(order);

                OrderDto orderDto = new OrderDto(order);
                saveOrder(orderDto);
                view.showOrderDetails(order);
            }));
        }

        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_ORDER_TYPE);
        view.showAllergens(options);
    }

    @Override
    public DialogInterface.OnClickListener getConfirmListener() {
        // which is the position of the tapped row and indexes options directly. The row's action
        // receives the dialog.
        return (dialogInterface, which) -> {

            OrderListItem item = null;
            if (options != null) {
                item = options.get(which);
                Action1 action = item.getAction();
                if (action != null) {
                    action.call((dialogInterface));
                }
            }

            // The dialog closes when options is null or the row is enabled. A disabled address row
            // leaves it open.
            if (item == null || item.enabled) {
                dialogInterface.dismiss();
            }
        };
    }

    @Override
    public void onDismiss() {
        // Reads the note from the stored local order, which must exist, rather than from the
        // cached order.
        OrderDto order = orderRepository.findLocalOrder(storeId);
        view.showProfileUpdate(order.note, true);
    }

    @Override
    public void showPaymentInfo(MenuItem2 item, BigDecimal quantity, PriceInfo modifiers, String unit, String orderItemUid) {
        // Builds a replacement item for the local order and swaps it in by orderItemUid, keeping
        // any note the existing item had.
        String orderReference = storeId;
        OrderDto orderDto = Application.getComponent().getOrderModel().findLocalOrder(orderReference);
        OrderItem localOrder = orderDto != null ? orderDto.findItemById(orderItemUid) : null;

        // modifiers.name holds the item's JSON, and the fields below overwrite what it parsed.
        OrderItem orderItem = JsonUtils.getGson().fromJson(modifiers.name, OrderItem.class);
        orderItem.orderItemId = orderItemUid;
        orderItem.menuItemId = item.menuItemId;
        orderItem.note = localOrder != null ? localOrder.note : null;
        // A menu quantity of 0 is stored as 1.
        orderItem.quantity = item.quantity == 0 ? 1 : item.quantity;
        // For weighable items the price is scaled by the weight. For example, priceWithPromo 12.00
        // with quantity 0.5 gives 6.00, and adding modifiers.amount 1.50 gives localTotalPrice
        // 7.50. Other items use the unit price, and quantity only matters as weight.
        orderItem.localPrice = item.weightable ? item.priceWithPromo.multiply(quantity) : item.priceWithPromo;
        orderItem.localTotalPrice = orderItem.localPrice.add(modifiers.amount);
        orderItem.isModifiersAvailable = !item.hasNoModifiers();
        orderItem.totalPrice = orderItem.localTotalPrice;
        orderItem.name = item.name;
        if (item.weightable) {
            orderItem.weight = quantity;
            // Weighable items carry the unit after the name, separated by a space.
            orderItem.name += " " + unit;
        }
        // The parsed description is kept when the modifiers code is null or empty.
        if (!TextUtils.isEmpty(modifiers.code)) {
            orderItem.description = modifiers.code;
        }
        orderItem.image = item.image;
        Application.getComponent().getOrderModel().replaceOrderItem(orderItem, orderReference);

        view.hideLoading();
    }

    @Override
    public void onNetworkLost() {
        options = new ArrayList<>();

        // options is emptied first, and the table dialog is shown only once table selection is
        // done, with the table id or null.
        if (order.isTableSelectionDone()) {
            Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_TABLE);
            Table table = order.table;
            view.showNotice(table != null ? table.id : null, order.canSelectDeliveryTime());
        }
    }

    @Override
    public void onEmptyList() {
        view.showTotalPrice(order.changeFrom);
    }

    @Override
    public void showOrderDetail(OrderItem orderItem) {
        // A null item is ignored.
        if (orderItem == null) return;

        view.showConfirmation(orderItem.orderItemId, orderItem.note, true);
    }

    @Override
    public void onReset() {
        // Nothing happens unless isEditable2 allows it.
        if (!order.isEditable2()) return;

        // The type and current time are read from the stored local order, not from the cached one.
        OrderDto localOrder = orderRepository.findLocalOrder(storeId);

        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_DATE);
        OrderType orderType = localOrder.orderType;
        // TAKE_OUT builds its own list: as soon as possible, one row per ReminderDelay and then
        // another date. DINE_IN and DELIVERY open the slot picker directly with their own title,
        // and other types do nothing.
        if (orderType == OrderType.TAKE_OUT) {
            options = new ArrayList<>();
            options.add(new OrderListItem(Application.getInstance().getString(R.string.as_soon_as_possible), dialog -> {
                // The as-soon-as-possible choice is saved locally only, while the delay rows sync
                // through saveOrder.
                order.deliveryTime = null;

                OrderDto data = new OrderDto(order);
                orderRepository.saveLocalOrder(data);
                view.showOrderDetails(order);
            }));
            for (final ReminderDelay reminder : ReminderDelay.values()) {
                // Delays are converted to whole minutes with truncation, so 900000 ms gives 15 for
                // the plural label.
                final int amountMins = (int) TimeUnit.MILLISECONDS.toMinutes(reminder.getDelayAmountMs());
                options.add(new OrderListItem(Application.getInstance().getResources()
                        .getQuantityString(R.plurals.in_minutes, amountMins, amountMins), dialog -> {
                    Calendar calendar = Calendar.getInstance();
                    // The time is computed when the row is tapped, from the device clock plus the
                    // delay.
                    calendar.setTimeInMillis(System.currentTimeMillis() + reminder.getDelayAmountMs());
                    order.deliveryTime = calendar.getTime();

                    OrderDto data = new OrderDto(order);
                    saveOrder(data);
                    view.showOrderDetails(order);
                }));
            }
            options.add(new OrderListItem(Application.getInstance().getString(R.string.other_date), dialog
                    -> view.showDeliverySlot(localOrder.deliveryTime, view.getString(R.string.takeout_time), false)));
            view.showAllergens(options);
        } else if (orderType == OrderType.DINE_IN)
            view.showDeliverySlot(localOrder.deliveryTime, view.getString(R.string.reservation_time), false);
        else if (orderType == OrderType.DELIVERY)
            view.showDeliverySlot(localOrder.deliveryTime, view.getString(R.string.delivery_time), false);
    }

    @Override
    public void showError(Throwable throwable) {
        if (throwable instanceof PosErrorContainer) {
            PosErrorContainer container = (PosErrorContainer) throwable;
            // CONTACT_NOT_VERIFIED and STORE_CLOSED return early without showing the error. Every
            // other throwable shows the empty cart and then the error.
            if (container.hasError(ErrorCode.CONTACT_NOT_VERIFIED)) {
                view.showLoading();
                return;
            } else if (container.hasError(ErrorCode.STORE_CLOSED)) {
                view.showStoreInfo(order.store);
                view.showEmptyCart();
                return;
            }
        }
        view.showEmptyCart();
        view.showError(throwable);
    }

    @Override
    public Single<OrderVo> loadOrderSingle() {
        // Refreshes from the server only when the local store allows ordering; otherwise the local
        // copy is used as is. Profile and store then load in parallel.
        return orderRepository.getLocalOrder(storeId)
            .map(localOrder -> localOrder.store.isOrderingAllowed())
            .flatMap(isOrderingAllowed -> isOrderingAllowed
                ? orderRepository.refreshOrder(storeId)
                : orderRepository.getLocalOrder(storeId))
            .flatMap(order -> Single.zip(
                    loadProfile(),
                    Application.getComponent().getStoreRepository().getStore(order.getStoreId()),
                    (profile, store) -> {
                        // The past-date rule is applied before the result is cached.
                        OrderVo orderVo = clearPastDeliveryDate(createOrder(order, profile, store));
                        this.order = orderVo;
                        this.storeName = orderVo.store.storeId;
                        // From here on storeName holds the store id and storeId holds the server's
                        // order id.
                        this.storeId = orderVo.orderId;
                        return orderVo;
                    }));
    }

    @Override
    public void onAttach() {
        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_PAYMENT_INFO);
        view.showSignIn();
    }

    @Override
    public Boolean isOrderPaid() {
        // Needs a loaded order, and reads the paid capability of the store's payment processor.
        return order.store.getPaymentProcessor().capabilities.paid;
    }

    @Override
    public void onClose() {
        // Resolves the tenant id, finds or creates a draft order for storeId and storeName, and
        // updates both fields from it. If storeName is still empty it reports
        // StoreNotFoundException; otherwise it checks the items, and every path hides the splash.
        Application.getComponent().getTenantProvider().getTenantId()
            .doOnSuccess(pos -> {
                if (TextUtils.isEmpty(storeName)) {
                    storeName = pos;
                }
            })
            .flatMap(store -> {
                // isStoreEmpty is true when the tenant id is null or empty.
                boolean isStoreEmpty = TextUtils.isEmpty(store);
                return orderRepository.findOrCreateDraft(storeId, storeName, isStoreEmpty);
            })
            .doOnSuccess(order -> {
                if (order != null) {
                    storeId = order.orderId;
                    String id = order.getStoreId();
                    if (id != null) {
                        storeName = id;
                    }
                } else {
                    // A null draft clears storeId, so the item check below is skipped.
                    storeId = null;
                }
            })
            .subscribe(order -> {
                if (TextUtils.isEmpty(storeName)) {
                    view.showNetworkError(new StoreNotFoundException());
                    AppLogger.logException(new StoreNotFoundException());
                    return;
                }

                if (storeId != null) {
                    loadAvailableItems(storeName, storeId).subscribe(itemIds -> {
                        if (!itemIds.isEmpty()) {
                            view.showCountries(itemIds);
                            // When any item is unavailable, the whole local order is removed after
                            // the items are shown.
                            orderRepository.removeLocalOrder(storeId);
                        }

                        view.hideSplash();
                    }, throwable -> view.hideSplash());
                } else {
                    view.hideSplash();
                }

            }, throwable -> view.hideSplash());
    }

    @Override
    public void refreshTotals() {
        Integer pointsToBeEarned = order.maxPointsUsableForOrder;
        // A null maxPointsUsableForOrder is shown as 0.
        view.showStatusMessage(pointsToBeEarned != null ? pointsToBeEarned : 0, order.store.tenant.tenantId);
    }

    @Override
    public Single<List<Floorplan>> getTables() {
        // Uses loadStore, so this works before the order is cached.
        return loadStore().map(store -> store.floorPlans);
    }

    @Override
    public void onLoaded() {
        view.hideProgress();
    }

    @Override
    public void onStoreChosen(Store store) {
        view.showMessage(store.storeId, store.name);
    }

    @Override
    public void onFreeItemsSelected(List<FreeOrderItem> items) {
        order.setSelectedGifts(items);

        OrderDto data = new OrderDto(order);
        saveOrder(data);
        view.hideLoading();
        view.showOrderDetails(order);
    }

    @Override
    public void onLocationChosen(Address address) {
        view.showPaymentMethods(address);
    }

    @Override
    public Single<List<PaymentInstrument>> getPaymentInstruments() {
        // Loads the processor's saved cards and then filters the store's payment types through
        // buildCardList.
        return loadStore().flatMap(store ->
                store.getPaymentProcessor().loadInstruments(store).map(savedCards -> buildCardList(store, savedCards)));
    }

    @Override
    public void onAmountChanged(BigDecimal amount) {
        order.changeFrom = amount;

        OrderDto dto = new OrderDto(order);
        // saveOrder syncs asynchronously, while onOrderEdited merges the same DTO at once and
        // hides the loading indicator.
        saveOrder(dto);
        onOrderEdited(dto);
        view.showOrderDetails(order);
    }

    @Override
    public Single<Address> getStoresStream() {
        PosLocation location = Application.getComponent().getHomescreenApi().getLastLocation();
        // Emits null rather than failing when there is no last location.
        if (location == null) return Single.just(null);
        return Single.just(new Address(location));
    }

    @Override
    public void onInstrumentRemove(PaymentInstrument instrument) {
        List<DialogAction> menuItems = new ArrayList<>();
        // The single action calls showMenu, which sends the instrument to the processor's
        // chargeInstrument.
        menuItems.add(new DialogAction(view.getString(R.string.remove_card), dialog -> showMenu(instrument)));
        view.showMenuItems(menuItems);
    }

    @Override
    public void onEmpty() {
        view.showEmptyCart();
    }

    @Override
    public void onResume() {
        view.showBadgeCount(order.partySize);
    }

    @Override
    public Single<Map<String, List<ReservationDto>>> getTableGroups() {
        if (order == null) return Single.just(null);
        // The reservation window runs from deliveryTime to deliveryTime plus the store's
        // reservation interval. For example, 19:00 with a 90-minute interval gives 20:30, and a
        // null time sends null for both.
        Date minTime = order.deliveryTime != null ? new Date(order.deliveryTime.getTime() + order.store.getReservationIntervalMillis()) : null;
        return orderRepository.getItemsByGroup(this.order.store.storeId, null, order.deliveryTime, minTime);
    }

    @Override
    public void onPromoCodesChanged(List<String> promoCodes) {
        order.setPromoCodes(promoCodes);

        OrderDto dto = new OrderDto(order);
        view.showOrderDetails(order);
        saveOrder(dto);
        view.hideLoading();
    }

    @Override
    public String getOrderId() {
        // Returns storeId, which holds the order id.
        return storeId;
    }

    @Override
    public Single<List<PromoGroup>> loadFreeItems(String categoryId) {
        return orderRepository.getAvailableFreeItems(storeId, categoryId);
    }

    @Override
    public String getCurrency() {
        return storeName;
    }

    @Override
    public void onTableSelected(TableButton button, Table table) {
        order.table = table;

        OrderDto data = new OrderDto(order);
        view.showOrderDetails(order);
        saveOrder(data);
        view.hideLoading();
    }

    @Override
    public void onInstrumentSelected(PaymentInstrument instrument) {
        OrderDto data;
        // Without a cached order the stored local DTO is edited directly and must exist.
        if (order != null) {
            order.paymentInstrument = instrument;
            data = new OrderDto(order);
            view.showOrderDetails(order);
        } else {
            data = orderRepository.findLocalOrder(storeId);
            data.paymentInstrument = instrument;
        }

        saveOrder(data);
        view.hideLoading();
    }

    @Override
    public void updateOrderNumber(Integer orderNumber) {
        view.dismissDialog();
        // The tip update runs first, then the order is refreshed and merged. A refresh failure
        // goes to showNetworkError, and a tip failure finishes the screen and shows the error.
        orderRepository.updateTip(storeId, orderNumber)
                .subscribe(r -> orderRepository.refreshOrder(storeId)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(orderDto -> {
                                    order.updateFrom(orderDto);
                                    view.finishScreen();
                                    view.hideLoading();
                                    view.showOrderDetails(order);
                                }, view::showNetworkError)
                , error -> {
                    view.finishScreen();
                    view.showError(error);
                });
    }

    @Override
    public void onDestroy() {
        view.showNoNetwork();
    }

    @Override
    public void onStoreHighlighted(Store store) {
        // The DTO is marked as a store change in both branches.
        boolean selectedNewStore = !store.storeId.equals(order.store.storeId);

        OrderDto localOrder = new OrderDto(order);
        localOrder.markStoreChanged();
        if (selectedNewStore) {
            AppLogger.debug(TAG, "storeSelectionOnStoreSelected going to update store id from " + this.order.store.storeId + " to " + store.storeId);

            localOrder.newStoreId = store.storeId;
            // Choosing a new store syncs through saveOrder, which posts MENU_CHANGED when the
            // store id differs.
            saveOrder(localOrder);

        } else {
            AppLogger.debug(TAG, "storeSelectionOnStoreSelected selected old store, skip sync, persist locally " + store.storeId);
            // Re-choosing the current store saves only locally and merges the DTO back into the
            // cached order.
            orderRepository.saveLocalOrder(localOrder);
            order.updateFrom(localOrder);
        }
        view.showOrderDetails(order);
        view.hideLoading();
    }

    @Override
    public void showMenu(PaymentInstrument instrument) {
        view.dismissDialog();
        // The instrument is charged with the store's id and processor hash, and the screen
        // finishes on success or failure.
        loadStore().flatMap(store -> store.getPaymentProcessor().chargeInstrument(instrument, store.storeId, store.paymentProcessorHash))
                .subscribe(value -> {
                    view.showSignIn();
                    view.finishScreen();
                }, error -> {
                    view.showError(error);
                    view.finishScreen();
                });
    }

    @Override
    public void showStore(OrderItem orderItem, Store2 store) {
        // Items without modifiers open nothing.
        if (!orderItem.isModifiersAvailable()) return;

        loadStore().flatMap(storeDetails -> {
            if (!ApiLocator.isRegionFixed()) {
                // When the region is not fixed, the region code is written onto the store's tenant
                // object that loadStore returned.
                storeDetails.tenant.regionCode = store.regionCode;
            }
            return MenuModel.getInstance().findProductById(storeDetails.storeId, orderItem.menuItemId)
                    .map(p -> Pair.create(storeDetails, p));
        }).subscribe(p -> view.showStoreDetails(orderItem, p.first, p.second), error -> view.showError(error));
    }

    /**
     * Reacts only to CART_CHANGED for this order's id. Requires args[0] to be an OrderDto.
     */
    @Override
    public void onNotification(int id, Object... args) {
        if (id == NotificationCenter.CART_CHANGED) {
            OrderDto dto = (OrderDto) args[0];
            // storeId holds this order's id, so a cart change on another order is ignored.
            boolean shouldReload = dto.orderId.equals(storeId);
            if (shouldReload) {
                reloadOrder();
            }
        }
    }

    @Override
    public void requestEdit(AddPromoCodeFragment.PromoCodeListener listener) {
        // The next applyPromoCode hands the code to this listener instead of the order.
        couponListener = listener;
        view.refreshList();
    }

    @Override
    public void reloadOrder() {

    }

    @Override
    public void hideMenu() {
        view.hideSplash();
    }

    @Override
    public Date getReservationDate() {
        // Returns null until an order is loaded.
        return order != null ? order.deliveryTime : null;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void refreshDetails() {

    }

    @Override
    public void setEditable(boolean editable) {
        view.showCouponResult(storeId, editable);
    }

    @Override
    public void onBack() {
        view.hideProgress();
    }

    @Override
    public void onItemAdded(Address address) {
        OrderDto orderDto;
        if (order != null) {
            // The cached order keeps the address in its profile form.
            order.deliveryAddress = address.toProfileAddress();

            boolean addressFound = false;
            for (Address add : addresses) {
                // Addresses are matched by text alone, so a new address whose text is already
                // listed is not added again.
                if (add.getText().equals(address.getText())) {
                    addressFound = true;
                    break;
                }
            }
            if (!addressFound && addresses != null && address != null) {
                // Appending here lets the next buildAddressOptions list the address.
                this.addresses.add(address);
            }

            orderDto = new OrderDto(order);
            view.showOrderDetails(order);
        } else {
            orderDto = orderRepository.findLocalOrder(storeId);
            // Without a cached order only the address text goes into the stored local DTO, which
            // must exist.
            orderDto.deliveryAddress = address.getText();
        }

        saveOrder(orderDto);
    }

    @Override
    public void onRefreshDone() {
        view.showToast(order.note);
    }

    @Override
    public void showMessage(String storeId, String storeName) {
        Analytics.logFunnelStep(FunnelStep.FUNNEL_STEP_ADDRESS);
        // When no order is loaded or the store cannot be chosen, the given store message is shown;
        // otherwise the reservation picker opens filtered by tenant, order type and time.
        if (order == null || !order.canSelectStore()) {
            view.showMessage(storeId, storeName);
            return;
        }
        view.showReservation(order.store.tenant.tenantId, order.orderType.filterValue, order.deliveryTime);
    }

    @Override
    public void onOrderCreated(Integer partySize) {
        order.partySize = partySize;

        OrderDto data = new OrderDto(order);
        // Party size is saved locally only; onOrderEdited then merges the DTO and hides the
        // loading indicator.
        orderRepository.saveLocalOrder(data);
        onOrderEdited(data);
        view.showOrderDetails(order);
    }

    @Override
    public boolean isActive() {
        // A DELIVERY order whose store cannot be chosen returns false; every other combination
        // returns true.
        return order.canSelectStore() || order.orderType != OrderType.DELIVERY;
    }
}
