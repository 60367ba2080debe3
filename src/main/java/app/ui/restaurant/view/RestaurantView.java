/*
 * Lists the operations a restaurant screen's view offers: messages and errors, loading state,
 * empty state, titles, section labels, menu position and sections, item prices and price updates,
 * product details, modifier items and dialogs, and the cart count. It extends HasObserverRegistry,
 * so every implementation also provides that registry.
 */
package app.ui.restaurant.view;

import app.common.util.HasObserverRegistry;
import app.menu.model.CartState;
import app.menu.model.MenuItem2;
import app.model.Currency2;
import app.ui.order.ModifierListItem;

import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Action3;

import java.math.BigDecimal;

public interface RestaurantView extends HasObserverRegistry{

    void showMessage(String message, String title);

    void showLoading();

    void hideLoading();

    void setMenuPosition(int position);

    void showOptionsDialog(String title, Action0 onConfirmed);

    void showModifierItem(MenuItem2 item, Currency2 currency);

    void showErrorMessage(String message);

    void showEmptyView();

    void showTitle(String title);

    void showSectionLabel(String sectionLabel);

    void showModifierDialog(ModifierListItem modifierListItem, Action2<Boolean, Action3<Integer, Boolean, Boolean>> selectedListener, StoreDetails store, boolean draggable);

    void setCartCount(Integer count);

    void showPriceUpdated(MenuItem2 menuItem2, BigDecimal originalPrice, Currency2 currency);

    void showCommonModifier(CartState cartState);

    void showItemPrice(AddToCartEvent menuItem, BigDecimal price, Currency2 currency);

    void showMenuSection(MenuCategory category);

    void showProductDetails(AddToCartEvent product, StoreDetails store);
}
