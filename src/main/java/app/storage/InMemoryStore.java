/*
 * Holds StoreFilter objects in a HashMap keyed by filterKey, in memory only. Reset operations keep
 * the entries but call reset and clearSortOrders on them, and pending copies live in a second map.
 */
package app.storage;

import app.store.model.StoreFilter;

import com.mirotra.customer.core.common.network.misc.JsonUtils;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryStore implements Store<String, StoreFilter> {

    private Map<String, StoreFilter> cache;
    private Map<String, StoreFilter> pending;

    public InMemoryStore() {
        cache = new HashMap<>();
        pending = new HashMap<>();
    }

    @Override
    public void releaseAll() {
        for (StoreFilter filter : getAll()) {
            filter.reset();
            filter.clearSortOrders();
        }
    }

    @Override
    public List<StoreFilter> getAll() {
        // Returns a new list, so callers can't add or remove cache entries through it, though the
        // filters in it are the shared objects.
        return new ArrayList<>(cache.values());
    }

    @Override
    public List<StoreFilter> filter(Func1<StoreFilter, Boolean> filter) {
        List<StoreFilter> filtered = new ArrayList<>();
        for (StoreFilter storeFilter : getAll()) {
            if (filter.call(storeFilter)) {
                filtered.add(storeFilter);
            }
        }
        return filtered;
    }
    @Override
    public void restore(String key) {
        // A JSON round trip copies the filter; a missing key serializes null, which yields a null
        // pending entry.
        StoreFilter item = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(get(key)), StoreFilter.class);
        pending.put(key, item);
    }

    @Override
    public boolean contains(StoreFilter item) {
        return cache.containsValue(item);
    }

    @Override
    public void refresh(String key){
        // Resets the filter in place; the put stores the same object again under the same key.
        StoreFilter item = cache.get(key);
        if (item != null){
            item.reset();
            item.clearSortOrders();
            cache.put(key, item);
        }
    }

    @Override
    public StoreFilter get(String key) {
        return cache.get(key);
    }

    @Override
    public void insert(StoreFilter store) {
        cache.put(store.filterKey, store);
    }

    @Override
    public void addOrUpdate(StoreFilter item) {
        // Both branches end in cache.put under filterKey, so the result is the same whichever one
        // runs.
        StoreFilter existingItem = get(item.getText());
        if (existingItem != null) {
            update(item);
        } else {
            insert(item);
        }
    }

    @Override
    public StoreFilter getPending(String key) {
        return pending.get(key);
    }

    @Override
    public void update(StoreFilter item) {
        cache.put(item.filterKey, item);
    }

}
