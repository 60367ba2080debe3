/*
 * Keeps a list of Labeled items as one JSON string in the account's user data under accountKey,
 * looked up by each item's getText(). The list is parsed once into cachedList and then served from
 * memory. Every write changes that cached list and saves the whole list back as JSON, while
 * pending items are copies kept only in memory.
 */
package app.storage;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.model.Labeled;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.PosAccountNotExistsException;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountListStore<T extends Labeled> implements Store<String, T> {

    private final String accountKey;
    private Class<T> itemClass;
    private Type listType;
    private List<T> cachedList;
    private Map<String, T> pendingItems;

    public AccountListStore(String accountKey, Class<T> itemClass, Type listType) {
        this.accountKey = accountKey;
        this.itemClass = itemClass;
        this.listType = listType;
        pendingItems = new HashMap<>();
    }

    /**
     * Returns the cached list itself, so callers of getAll share it and can change it. Missing
     * account data is logged, and null or empty JSON parses to null, which falls back to an empty
     * list.
     */
    private List<T> loadList() {
        if (cachedList != null) {
            return cachedList;
        }
        String listJson = null;
        try {
            listJson = PosAccount.getUserData(accountKey);
        } catch (PosAccountNotExistsException e) {
            AppLogger.logException(e);
        }
        cachedList = JsonUtils.getGson().fromJson(listJson, listType);
        if (null == cachedList) {
            cachedList = new ArrayList<>();
        }
        return cachedList;
    }

    /**
     * If the account is missing, the failure is only logged and the cached list keeps the change
     * without it being stored.
     */
    private void saveList(List<T> list) {
        try {
            String listJson = JsonUtils.getGson().toJson(list);
            PosAccount.setUserData(accountKey, listJson);
        } catch (PosAccountNotExistsException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void releaseAll() {
        try {
            // The stored JSON is wiped and cachedList is dropped so the next load starts empty.
            PosAccount.setUserData(accountKey, "");
            cachedList = null;
        } catch (PosAccountNotExistsException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public List<T> getAll() {
        return loadList();
    }

    @Override
    public List<T> filter(Func1<T, Boolean> filter) {
        List<T> filtered = new ArrayList<>();
        for (T item : loadList()) {
            if (filter.call(item)) {
                filtered.add(item);
            }
        }
        return filtered;
    }
    @Override
    public void restore(String key) {
        // A JSON round trip gives a separate copy, so edits to the pending item leave the stored
        // one unchanged.
        T item = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(get(key)), itemClass);
        pendingItems.put(key, item);
    }

    @Override
    public boolean contains(T object) {
        return loadList().contains(object);
    }

    @Override
    public void refresh(String key){
        // Removes the item labeled key and saves the list; an unknown key changes nothing.
        List<T> list = loadList();
        T item = get(key);
        if (item != null){
            list.remove(item);
            saveList(list);
        }
    }

    @Override
    public T get(String key) {
        // Linear search by getText(); a null or empty key returns null without loading the list.
        if (!TextUtils.isEmpty(key)) {
            for (T item : loadList()) {
                if (key.equals(item.getText())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void insert(T item) {
        List<T> list = loadList();
        list.add(item);
        saveList(list);
    }

    @Override
    public void addOrUpdate(T item) {
        T existingItem = get(item.getText());
        if (existingItem != null) {
            update(item);
        } else {
            insert(item);
        }
    }

    @Override
    public T getPending(String key) {
        return pendingItems.get(key);
    }

    @Override
    public void update(T item) {
        // update requires an existing item with the same label and throws NullPointerException
        // otherwise. The old entry is removed and the new one appended, so an updated item moves
        // to the end of the list.
        T existingItem = get(item.getText());
        if (existingItem == null) {
            AppLogger.error("card not found");
            throw new NullPointerException("Card with id " + item.getText() + " not found for update");
        }
        List<T> list = loadList();
        list.remove(existingItem);
        list.add(item);
        saveList(list);
    }
}
