/*
 * Drives the store menu screen. It works out which store to show, loads the store's details and
 * the user's preferred order type, and turns menu taps into draft-order changes saved through the
 * application's order model. Screen data lives in a MenuState that can be saved as a StoreSummary
 * snapshot and restored, alongside the currently selected category. Cart-changing methods save the
 * order first, then refresh the cart state, the item count and the cart view, in that order. Many
 * methods read state.store, so loadStoreMenu or restoreState must have filled it first.
 */
package app.store.menu.presenter;

import android.text.TextUtils;

import app.analytics.Analytics;
import app.onboarding.ui.EditTimeFragment;
import app.common.helpers.CollectionUtils;
import app.common.util.AppLogger;
import app.common.util.NotificationCenter;
import app.data.store.MenuModel;
import app.data.store.StoreSummary;
import app.ui.restaurant.view.RestaurantView;
import app.menu.model.CartState;
import app.menu.model.MenuItem2;
import app.menu.model.PriceInfo;
import app.ui.order.ModifierListItem;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.Single;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Action3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreMenuPresenter implements NotificationCenter.Observer, EditTimeFragment.OnTimeChosenListener {
    private static final String TAG = "StoreMenuPresenter";
    private final RestaurantView view;
    /**
     * restoreState swaps in a fresh object. A snapshot carries the store, id and name but not the
     * order type or its loaded flag, so both reset and the preferred order type is fetched again
     * on the next load.
     */
    private MenuState state = new MenuState();
    /**
     * Set by applyStoreFilter or setSelectedStore and cleared by clearSelectedCategory;
     * syncStoreName derives the store name from it.
     */
    private MenuCategory selectedCategory = null;

    public StoreMenuPresenter(RestaurantView view, String storeId) {
        this.view = view;
        state.storeId = storeId;
    }

    public void showResult(String msg, Action0 call) {
        view.showOptionsDialog(msg, call);
    }

    public void openItem(AddToCartEvent item) {
        Analytics.logSelectContent(item);
        view.showProductDetails(item, state.store);
    }

    public void requestConfirmation(ModifierListItem item, Action2<Boolean, Action3<Integer, Boolean, Boolean>> callback, boolean isPortrait) {
        if (item == null) {
            return;
        }
        view.showModifierDialog(item, callback, state.store, isPortrait);
    }

    public void attach() {
        view.showErrorMessage(state.storeId);
        // Registration lets onNotification receive MENU_CHANGED events for this presenter.
        view.getObserverRegistry().register(this, NotificationCenter.MENU_CHANGED);
    }

    public void refreshCart() {
        view.showLoading();
    }

    public void updateQuantity(AddToCartEvent menuItem, BigDecimal quantity) {
        view.showItemPrice(menuItem, quantity, state.store.tenant.currency);
    }

    public void refreshCartState() {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(state.storeId, true);
        // The store counts as available until its details are known, and a missing draft order
        // counts as zero items. For example, a draft holding 3 units for a closed store yields
        // CartState(false, 3).
        boolean isAvailable = state == null
                || state.store == null ? true : state.store.isAvailableNow();
        int totalCount = order != null ? order.getTotalQuantity() : 0;
        view.showCommonModifier(new CartState(isAvailable, totalCount));
    }

    public void refreshItemQuantity(String remoteId) {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(state.storeId, true);
        if (order != null) {
            OrderItem orderItem = order.findItemByRemoteId(remoteId);
            // A missing line, or a line with a positive weight, shows 0. For example, weight 0.5
            // gives 0, while a null or zero weight with quantity 2 gives 2.
            int qty = (orderItem == null || orderItem.weight != null && orderItem.weight.compareTo(BigDecimal.ZERO) > 0) ? 0 : orderItem.quantity;
            view.setCartCount(qty);
        }
    }

    public void removeFromCart(MenuItem2 menuItem) {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(state.storeId, true);
        if (order != null) {
            OrderItem orderItem = order.findItemByRemoteId(menuItem.menuItemId);
            // Lowers the quantity by one and removes the line once it reaches zero or below; for
            // example, quantity 1 becomes 0 and the line is dropped. Analytics still receives the
            // removed item.
            orderItem.quantity = orderItem.quantity - 1;
            if (orderItem.quantity <= 0) {
                order.orderItems.remove(orderItem);
            }
            Analytics.logRemoveFromCart(orderItem);
            // Save before refreshing, because each refresh reads the draft order back from the
            // order model.
            Application.getComponent().getOrderModel().saveLocalOrder(order);
            refreshCartState();
            refreshItemQuantity(orderItem.menuItemId);
            refreshCart();
        }
    }

    public void restoreState(StoreSummary snapshot) {
        if (snapshot != null) {
            // A null snapshot leaves the current state untouched.
            this.state = new MenuState(snapshot);
        }
    }

    public void showMessage(String msg) {
        view.showSectionLabel(msg);
    }

    public void openStoreInfo() {
        view.showTitle(state.storeId);
    }

    @Override
    public void onTimeChosen(Date date) {
        // Stores the chosen time per store id; addToCart reads it back as the delivery time and
        // uses it to pick the service type.
        MenuModel.getInstance().setFutureMenuDate(state.storeId, date);
        view.hideLoading();
    }

    /**
     * Requires loaded store details; otherwise state.store is null and this throws
     * NullPointerException.
     */
    public boolean isAvailableNow() {
        return state.store.isAvailableNow();
    }

    /**
     * orderTypeLoaded limits the preferred order type request to one success per state object.
     */
    private static class MenuState {
        private String storeId;
        private String storeName;
        private StoreDetails store;
        private OrderDto.OrderType orderType;
        private boolean orderTypeLoaded;

        public MenuState(StoreSummary snapshot) {
            this.storeId = snapshot.getStoreId();
            this.storeName = snapshot.getStoreName();
            this.store = snapshot.getStore();
        }

        public MenuState() {

        }

    }

    /**
     * Builds a fresh one-item order and adds it to shared data; merging with an existing order is
     * left to saveOrder.
     */
    public void addToCart(MenuItem2 menuItem, BigDecimal configWeight, PriceInfo modifier, String uom) {
        OrderDto orderRequest = new OrderDto();
        orderRequest.store = state.store;
        // Only stores that accept mobile payment look up an instrument; without one, the payment
        // type falls back to UNKNOWN.
        if ((orderRequest.store.supportsPaymentType(OrderDto.PaymentType.MOBILE))) {
            orderRequest.paymentInstrument = orderRequest.store.getPaymentProcessor().findInstrument(orderRequest.store.paymentProcessorHash);
        }
        orderRequest.paymentType = orderRequest.paymentInstrument != null ? orderRequest.paymentInstrument.paymentType : OrderDto.PaymentType.UNKNOWN;
        Date dateMillis = MenuModel.getInstance().getFutureMenuDate(state.storeId);
        // A preferred order type loaded from the server wins; otherwise the store's service type
        // at the chosen future date is used.
        orderRequest.orderType = state.orderType != null ? state.orderType : state.store.getServiceTypeAt(dateMillis);
        orderRequest.deliveryTime = dateMillis;
        if (state.store.partySizeEnabled) {
            orderRequest.partySize = 1;
        }
        OrderItem orderItem;
        if (modifier != null) {
            // The modifier's name holds a JSON-encoded OrderItem that becomes the base line; the
            // lines below overwrite its id, quantity, prices and name.
            orderItem = JsonUtils.getGson().fromJson(modifier.name, OrderItem.class);
        } else {
            orderItem = new OrderItem();
        }
        orderItem.menuItemId = menuItem.menuItemId;
        // A zero quantity on the menu item is treated as one.
        orderItem.quantity = menuItem.quantity != 0 ? menuItem.quantity : 1;
        // Weighted items are priced by weight: priceWithPromo 200 and weight 0.5 give localPrice
        // 100, and a modifier amount of 30 makes both totals 130.
        BigDecimal localPrice1 = menuItem.weightable ? menuItem.priceWithPromo.multiply(configWeight) : menuItem.priceWithPromo;
        orderItem.localPrice = localPrice1;
        orderItem.totalPrice = orderItem.localTotalPrice = localPrice1.add(modifier != null ? modifier.amount : BigDecimal.ZERO);
        orderItem.isModifiersAvailable = !menuItem.hasNoModifiers();
        orderItem.name = menuItem.name;
        if (menuItem.weightable) {
            orderItem.weight = configWeight;
            // Weighted items get the unit of measure appended to their name after a space.
            orderItem.name = orderItem.name + ' ' + uom;
        }
        // A non-empty modifier code takes precedence over the menu item's description.
        if (modifier != null && !TextUtils.isEmpty(modifier.code)) {
            orderItem.description = modifier.code;
        } else if (!TextUtils.isEmpty(menuItem.description)) {
            orderItem.description = menuItem.description;
        }
        orderItem.image = menuItem.image;
        orderItem.categoryName = menuItem.categoryName;
        orderItem.currency = menuItem.currency;

        orderRequest.orderItems = new ArrayList<>();
        orderRequest.orderItems.add(orderItem);
        Analytics.logAddToCart(orderItem);
        Application.getComponent().getOrderModel().saveOrder(orderRequest);
        // These refreshes read the saved draft back, so they must run after saveOrder.
        refreshCartState();
        refreshItemQuantity(orderItem.menuItemId);
        refreshCart();
    }

    public CartState getCartSummary() {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(state.storeId, true);
        // A draft with no items counts as an empty cart; otherwise availability comes from the
        // order's own store rather than state.store.
        if (order != null && order.getItemCount() > 0) {
            return new CartState(order.store.isAvailableNow(), order.getTotalQuantity());
        }
        return new CartState(false);
    }

    public String getStoreName() {
        return state.storeName;
    }

    /**
     * Chains three steps. It resolves the store id, then fetches the preferred order type for
     * logged-in users if it is not yet loaded, then fetches the store details. If the order-type
     * request fails, the chain continues with the same store id and orderTypeLoaded stays false,
     * so the request is retried on the next call.
     */
    public Single<StoreDetails> loadStoreMenu(boolean isForceSync) {
        return loadStoreId()
                .flatMap(storeId -> {
                    if (!state.orderTypeLoaded && PosAccount.isLogged()) {
                        return Application.getComponent().getOrderApi()
                                .getPreferredOrderSettings(storeId)
                                .toSingle()
                                .map(response -> {
                                    state.orderTypeLoaded = true;
                                    // A response without a result clears the order type but still
                                    // marks it as loaded.
                                    state.orderType = response.result != null ? response.result.type : null;
                                    return storeId;
                                })
                                .onErrorReturn(new ErrorPassthroughFunc(storeId));
                    }
                    return Single.just(storeId);
                })
                .flatMap(storeId -> Application.getComponent().getStoreRepository().fetchStore(storeId, isForceSync))
                .doOnSuccess(storeDetails -> {
                    // The store is saved before refreshCartState, which reads its availability.
                    state.store = storeDetails;
                    this.refreshCartState();
                });
    }

    /**
     * A store id already in state wins. Otherwise the tenant id is used unless a recent draft
     * order supplies its own store id. An empty result throws StoreNotFoundException, which fails
     * the returned Single. The resolved id is written back to state, so later calls skip the
     * lookup.
     */
    public Single<String> loadStoreId() {
        return Application.getComponent().getTenantProvider().getTenantId().map(siteId -> {
            String storeId = siteId;
            if (!TextUtils.isEmpty(state.storeId)) {
                // we have already set storeId
                storeId = state.storeId;
            } else {
                boolean isLoggedIn = TextUtils.isEmpty(siteId);
                OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(siteId, isLoggedIn);
                if (order != null) {
                    storeId = order.getStoreId();
                }
                if (TextUtils.isEmpty(storeId)) {
                    throw new StoreNotFoundException();
                }
                AppLogger.info(TAG, "Calculated storeId " + storeId);
            }
            return storeId;
        }).doOnSuccess(strId -> state.storeId = strId);
    }

    /**
     * With no store name, the list comes back unchanged. Otherwise the category found by id across
     * all nesting levels becomes the selection and its subcategories are returned. When nothing
     * matches, the selection becomes null and the full list is returned.
     */
    public List<MenuCategory> applyStoreFilter(List<MenuCategory> categoryList) {
        List<MenuCategory> menuList = MenuCategory.flattenCategories(categoryList);
        if (getStoreName() == null) {
            return categoryList;
        }
        MenuCategory storeSection = MenuCategory.findCategoryById(menuList, getStoreName());
        selectedCategory = storeSection;
        if (storeSection != null) {
            return storeSection.menuCategories;
        } else {
            return categoryList;
        }
    }

    public String getSelectedStoreName() {
        // Returns an empty string rather than null when nothing is selected.
        return selectedCategory != null ? selectedCategory.name : "";
    }

    public MenuCategory getSelectedCategory() {
        return selectedCategory;
    }

    public void clearSelectedCategory() {
        // Syncing before clearing makes the store name the cleared category's parentId.
        syncStoreName();
        selectedCategory = null;
    }

    public StoreSummary createStateSnapshot() {
        return new StoreSummary(state.store, state.storeId, state.storeName);
    }

    @Override
    public void onNotification(int noticeId, Object... args) {
        if (noticeId == NotificationCenter.MENU_CHANGED) {
            // Expects args[0] to be an OrderDto and args[1] its store id; events for other stores
            // are ignored. The rebuilt state has no store name.
            if (args[1] != null && args[1].equals(state.storeId)) {
                OrderDto orderDTO = (OrderDto) args[0];
                this.restoreState(new StoreSummary(orderDTO.store, orderDTO.getStoreId(), null));
                view.showEmptyView();
            }
        }
    }

    public void syncStoreName() {
        // Becomes null when no category is selected.
        state.storeName = selectedCategory != null ? selectedCategory.parentId : null;
    }

    public void selectCategory(int index) {
        view.setMenuPosition(index);
    }

    public void showCheckout() {
        view.showMessage(state.storeId, state.store.name);
    }

    public void addOrUpdateItem(MenuItem2 item, BigDecimal itemCount, String uom) {
        // Items without modifiers go straight to the cart with itemCount in the weight position;
        // items with modifiers only have their price shown.
        if (item.hasNoModifiers()) {
            addToCart(item, itemCount, null, uom);
        } else {
            AddToCartEvent event = new AddToCartEvent(item);
            view.showItemPrice(event, itemCount, state.store.tenant.currency);
        }
    }

    public void editItem(MenuItem2 item) {
        view.showModifierItem(item, state.store.tenant.currency);
    }

    public void applyItemChange(MenuItem2 item, BigDecimal price) {
        view.showPriceUpdated(item, price, state.store.tenant.currency);
    }

    public void setSelectedStore(MenuCategory category) {
        // Only a category with subcategories becomes the store name; a leaf category is still
        // selected and shown.
        if (!CollectionUtils.isEmpty(category.menuCategories)) {
            state.storeName = category.id;
        }
        selectedCategory = category;
        view.showMenuSection(category);
    }

    public void addItem(MenuItem2 menuItem) {
        // Weighted items open the editor; other items go to the cart if they have no modifiers,
        // and otherwise have their price shown first.
        if (menuItem.weightable) {
            editItem(menuItem);
        } else {
            if (menuItem.hasNoModifiers()) {
                addToCart(menuItem, menuItem.localPrice, null, null);
            } else {
                AddToCartEvent event = new AddToCartEvent(menuItem);
                updateQuantity(event, menuItem.localPrice);
            }
        }
    }

}
