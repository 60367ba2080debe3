/*
 * Persists orders as a JSON list in SharedPreferences through SharedPrefsStore. Saving matches
 * first by order id, then by store: an order whose id is already stored is updated, one whose
 * store already has a different order replaces that order, and anything else is inserted.
 */
package app.order.local;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.util.AppLogger;
import app.storage.SharedPrefsStore;

import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dto.OrderDto;

import java.lang.reflect.Type;
import java.util.List;

public class OrderStorage extends SharedPrefsStore<OrderDto> {

    public static final int VERSION = 2;
    /**
     * TypeToken keeps List<OrderDto> as the generic type handed to the base store for reading the
     * list back.
     */
    private static final Type ORDER_LIST_TYPE = new TypeToken<List<OrderDto>>() {}.getType();

    public OrderStorage() {
        super("orders", VERSION, OrderDto.class, ORDER_LIST_TYPE);
    }

    /**
     * The first stored order whose store id equals storeId; an empty storeId or no match gives
     * null.
     */
    private OrderDto findByStoreId(String storeId){
        if (TextUtils.isEmpty(storeId)) {
            return null;
        }
        for (OrderDto order : loadList()){
            if(storeId.equals(order.getStoreId())) {
                return order;
            }
        }
        return null;
    }

    /**
     * Drops the store's existing order, appends newOrder, then writes the whole list back as JSON
     * under key with apply, which saves asynchronously.
     */
    private void replaceOrder(OrderDto newOrder){
        String storeId = newOrder.getStoreId();
        OrderDto oldOrder = findByStoreId(storeId);
        if(oldOrder == null) {
            AppLogger.error("order not found");
            throw new NullPointerException("Order with store id " + storeId + " not found for update");
        }
        List<OrderDto> orders = loadList();
        orders.remove(oldOrder);
        orders.add(newOrder);

        SharedPreferences.Editor editor = preferencesEditor();
        editor.putString(key, JsonUtils.getGson().toJson(orders)).apply();
    }

    @Override
    public void addOrUpdate(OrderDto item) {
        // A null order is logged and ignored rather than thrown.
        if (item == null) {
            NullPointerException exception = new NullPointerException("Attempt to persist null order");
            AppLogger.logException(exception);
            return;
        }

        //sometimes we just loaded an order again, so there will ordinary update
        if (get(item.getText()) != null) {
            update(item);
        } else if (findByStoreId(item.getStoreId()) != null) {
           /* we dont have an order by that id locally, but new data has local store id that matches with
            other order with difference order ID
            */
            replaceOrder(item);
       } else{
            insert(item);
        }
    }
}
