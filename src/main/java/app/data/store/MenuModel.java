/*
 * Caches one menu per store id and fetches a menu from the store API only when the cached copy is
 * out of date. loadMenu first calls isMenuUpdated, which fetches the server's last-update time and
 * compares it with the cached menu's timestamp and the store's future menu date. If the cache is
 * still current, the cached categories are returned; otherwise a new menu is fetched, cached and
 * returned. findProductById and findProductByTag run on top of loadMenu and search the flattened
 * categories. A future menu date is kept per store in a separate store and is dropped once it is
 * no longer in the future.
 */
package app.data.store;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.menu.request.MenuDateList;
import app.menu.request.StoresMenuList;
import app.storage.Store;
import app.store.model.DatedIdentifier;
import app.store.model.StoreMenu;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;

import rx.Single;

import java.util.Date;
import java.util.List;

public class MenuModel {

    private final static String TAG = "MenuModel";

    /**
     * One StoreMenu per store id; get returns null when no menu has been cached for that store
     * yet.
     */
    private Store<String, StoreMenu> menuCache = new StoresMenuList();
    private Store<String, DatedIdentifier> futureMenuDates;
    private static MenuModel instance;

    public static MenuModel getInstance() {
        if (instance == null) {
            instance = new MenuModel();
        }
        return instance;
    }

    public MenuModel() {
        menuCache.releaseAll();
        futureMenuDates = new MenuDateList();
    }

    /**
     * A null or empty store id is logged and ignored. A null date is stored as given, and
     * getFutureMenuDate then reports it as no date.
     */
    public void setFutureMenuDate(String storeId, Date date) {
        if (TextUtils.isEmpty(storeId)) {
            AppLogger.error(TAG, "setFutureMenuDate storeId is null");
            return;
        }
        futureMenuDates.addOrUpdate(new DatedIdentifier(storeId, date));
    }

    /**
     * Returns the stored date only while it is strictly after the current time. An entry whose
     * date is null or already passed is refreshed and null is returned, so getMenu and matchesDate
     * receive null; for example, a date set to yesterday goes through refresh and yields null.
     */
    public Date getFutureMenuDate(String storeId) {
        DatedIdentifier eventDate = futureMenuDates.get(storeId);
        if (eventDate != null) {
            if (eventDate.date != null && eventDate.date.after(new Date())) {
                return eventDate.date;
            }
            futureMenuDates.refresh(storeId);
        }
        return null;
    }

    /**
     * Looks only in the cache and never starts a network load, so it returns null for a store
     * whose menu has not been loaded; findProductById loads it first.
     */
    public AddToCartEvent getProductById(String storeId, String id) {
        StoreMenu menu = menuCache.get(storeId);
        if (menu != null) {
            return menu.findItem(id);
        }
        return null;
    }

    /**
     * A null or empty store id gives a Single that emits null rather than an error.
     */
    public Single<List<MenuCategory>> loadMenu(String storeId) {
        if (TextUtils.isEmpty(storeId)) {
            return Single.just(null);
        }

        return isMenuUpdated(storeId)
                .flatMap(updated -> {
                    if (updated) {
                        // updated is true only when isMenuUpdated found a cached menu for this
                        // store, so this get returns that menu.
                        return Single.just(menuCache.get(storeId).categories);
                    }
                    return Application.getComponent().getStoreApi()
                            .getMenu(storeId, getFutureMenuDate(storeId))
                            .map(response -> {
                                List<MenuCategory> categories = MenuCategory.withSpecialCategories(response.result.categories);
                                // The timestamp comes from the server's utcTime in the response
                                // rather than the device clock, so isMenuUpdated compares two
                                // server times. The future date is recorded so that a later change
                                // of date makes matchesDate fail and forces a reload.
                                menuCache.addOrUpdate(new StoreMenu(storeId, categories, response.serverInfo.utcTime.getTime(),
                                        getFutureMenuDate(storeId)));
                                return categories;
                            });
                });
    }

    /**
     * Emits the first item, in flattened category order, whose menuItemId equals id, or null when
     * none matches. A null id never matches, so it gives null.
     */
    public Single<AddToCartEvent> findProductById(String storeId, String id) {
        return loadMenu(storeId)
                .map(MenuCategory::flattenCategories)
                .map(menuCategories -> {
                    for (MenuCategory category : menuCategories) {
                        for (AddToCartEvent item : category.menuItems) {
                            if (item.menuItemId.equals(id)) {
                                return item;
                            }
                        }
                    }
                    return null;
                });
    }

    /**
     * If an item has tag names, only the first one is split on single spaces and each word is
     * compared exactly with name; tagName is then never checked for that item. Otherwise tagName
     * is compared. For example, tagNames ["spicy vegan"] matches name "vegan" but not "spicy
     * vegan".
     */
    public Single<AddToCartEvent> findProductByTag(String storeId, String name) {
        return loadMenu(storeId)
                .map(MenuCategory::flattenCategories)
                .map(menuCategories -> {
                    for (MenuCategory category : menuCategories) {
                        for (AddToCartEvent item : category.menuItems) {
                            if (item.tagNames.size() > 0) {
                                String[] splitNames = item.tagNames.get(0).split(" ");
                                for (String splitName : splitNames) {
                                    if (splitName.equals(name)) {
                                        return item;
                                    }
                                }
                            } else if (item.tagName != null && item.tagName.equals(name)) {
                                return item;
                            }
                        }
                    }
                    return null;
                });
    }

    /**
     * Makes a network call for every non-empty id. Emits true only when a cached menu exists, its
     * timestamp is not older than the server's updatedAt, and it matches the current future date.
     * For example, a cached timestamp of 1000 against an updatedAt of 1200 gives false, and
     * loadMenu reloads. An empty id gives false.
     */
    public Single<Boolean> isMenuUpdated(String storeId) {
        if (TextUtils.isEmpty(storeId)) {
            return Single.just(false);
        }

        return Application.getComponent().getStoreApi()
                .getMenuUpdated(storeId)
                .map(response -> {
                    long updated = response.result.updatedAt.getTime();
                    StoreMenu menu = menuCache.get(storeId);
                    return menu != null && menu.timestamp >= updated
                            && menu.matchesDate(getFutureMenuDate(storeId));
                });
    }
}
