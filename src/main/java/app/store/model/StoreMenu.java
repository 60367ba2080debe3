/*
 * A store's menu as Gson-mapped categories with a timestamp and an optional menu date. It finds an
 * item by id across the categories and checks whether the menu belongs to a given date.
 */
package app.store.model;

import android.text.TextUtils;

import app.model.Labeled;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuCategory;

import java.util.Date;
import java.util.List;

public class StoreMenu implements Labeled {

    @SerializedName("storeId")
    public String storeId;

    @SerializedName("menuCategoryDtoList")
    public List<MenuCategory> categories;

    @SerializedName("timestamp")
    public Long timestamp;

    @SerializedName("menuDate")
    public Date menuDate;

    /**
     * Leaves menuDate null, so matchesDate is true only for a null date.
     */
    public StoreMenu(String storeId, List<MenuCategory> categories, Long timestamp) {
        this.storeId = storeId;
        this.categories = categories;
        this.timestamp = timestamp;
    }

    public StoreMenu(String storeId, List<MenuCategory> categories, Long timestamp, Date menuDate) {
        this.storeId = storeId;
        this.categories = categories;
        this.timestamp = timestamp;
        this.menuDate = menuDate;
    }

    @Override
    public String getText() {
        return storeId;
    }

    public AddToCartEvent findItem(String itemId) {
        // An empty id or a missing or empty category list gives null without searching; otherwise
        // the first match in category order wins.
        if (!TextUtils.isEmpty(itemId) && categories != null && !categories.isEmpty()) {
            for (MenuCategory category : categories) {
                AddToCartEvent item = category.findMenuItemById(itemId);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean matchesDate(Date date) {
        // Uses Date.equals, so the match is exact to the millisecond; two null dates also match.
        return (this.menuDate != null) ? this.menuDate.equals(date) : (date == null);
    }
}
