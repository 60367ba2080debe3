/*
 * Builds Firebase Analytics events for cart changes, item views, content selection and funnel
 * steps. initialize stores a FirebaseAnalytics instance only when Play Services are available.
 * Every log method first checks that field and returns silently when it is null, so events sent
 * before initialize, or on devices without Play Services, are lost. The single-item methods put
 * one item's fields in an inner Bundle nested under Param.ITEMS, while logViewItemList nests a
 * list of such bundles. A null item sends nothing, and neither does a list that CollectionUtils
 * reports empty.
 */
package app.analytics.firebase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import app.model.Currency2;
import app.common.utils.ApiLocator;
import app.common.helpers.CollectionUtils;
import app.menu.model.MenuItem2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FirebaseEventLogger {

    /**
     * Null until initialize succeeds; it is the gate checked at the top of each log method.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * A repeat call replaces the instance, but when Play Services are missing the field keeps
     * whatever value it had.
     */
    @SuppressLint("MissingPermission")
    public static void initialize(Context context) {
        if (ApiLocator.isPlayServicesAvailable(context)) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void logAddToCart(OrderItem orderItem) {
        if (firebaseAnalytics == null) {
            return;
        }
        if (orderItem != null) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderItem.orderItemId);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderItem.name);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, orderItem.categoryName);
            Currency2 currency = orderItem.currency;
            if (currency != null) {
                itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.name());
            }
            // localTotalPrice is divided by 100 to two decimals, rounding half down. For example
            // 1250 gives 12.50, and 1234.5 gives 12.34 because the tie at 12.345 goes toward zero.
            itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, orderItem.localTotalPrice.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_DOWN).doubleValue());
            // quantity is cut to an int first, then widened to the long that Param.QUANTITY takes.
            itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, orderItem.quantity.intValue());

            Bundle event = new Bundle();
            event.putBundle(FirebaseAnalytics.Param.ITEMS, itemBundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, event);
        }
    }

    public static void logRemoveFromCart(OrderItem orderItem) {
        if (firebaseAnalytics == null) {
            return;
        }
        if (orderItem != null) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, orderItem.orderItemId);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, orderItem.name);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, orderItem.categoryName);
            Currency2 currency = orderItem.currency;
            if (currency != null) {
                itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.name());
            }
            // Unlike logAddToCart, the price comes from getLocalTotalPriceValue, and quantity is
            // fixed at 1 for each removal event.
            itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, orderItem.getLocalTotalPriceValue());
            itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1L);

            Bundle event = new Bundle();
            event.putBundle(FirebaseAnalytics.Param.ITEMS, itemBundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, event);
        }
    }

    public static void logSelectContent(AddToCartEvent event) {
        if (firebaseAnalytics == null) {
            return;
        }
        if (event != null) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, event.menuItemId);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.name);
            itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, event.getPrice());

            Bundle bundle = new Bundle();
            bundle.putBundle(FirebaseAnalytics.Param.ITEMS, itemBundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    /**
     * Every funnel step is sent as a BEGIN_CHECKOUT event, and only the CHECKOUT_STEP number tells
     * them apart; for example, FUNNEL_STEP_REVIEW sends 7.
     */
    public static void logFunnelStep(FunnelStep funnelStep) {
        if (firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, funnelStep.step);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
    }

    public static void logViewItem(MenuItem2 menuItem) {
        if (firebaseAnalytics == null) {
            return;
        }
        if (menuItem != null) {
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, menuItem.menuItemId);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItem.name);
            Currency2 currency = menuItem.currency;
            if (currency != null) {
                itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.name());
            }
            itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, menuItem.getPromoPriceRatio());

            Bundle bundle = new Bundle();
            bundle.putBundle(FirebaseAnalytics.Param.ITEMS, itemBundle);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        }
    }

    public static void logViewItemList(List<AddToCartEvent> items, Currency2 currency) {
        if (firebaseAnalytics == null) {
            return;
        }
        if (!CollectionUtils.isEmpty(items)) {

            ArrayList<Bundle> bundles = new ArrayList<>();

            for (AddToCartEvent item : items) {

                Bundle itemBundle = new Bundle();
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.menuItemId);
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.name);
                itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, item.getPrice());
                // The single currency argument is copied into every item bundle; with a null
                // currency, no item gets a CURRENCY key.
                if (currency != null) {
                    itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.name());
                }
                bundles.add(itemBundle);
            }

            Bundle bundle = new Bundle();
            // Items go in as a parcelable list under Param.ITEMS, where the single-item methods
            // use putBundle.
            bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, bundles);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
        }
    }

}
