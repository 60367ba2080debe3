/*
 * Keeps a list of Labeled items as one JSON string in the private "preferences" SharedPreferences
 * file under key, with a version number stored under key plus "v". The list is read once into
 * cachedList, and each write changes that list and writes the whole list back with apply. When the
 * stored version differs from the constructor's version, the stored list is dropped and the new
 * version is recorded before use.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.util.AppLogger;
import app.model.Labeled;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SharedPrefsStore<T extends Labeled> implements Store<String, T> {

    protected final String key;
    private final String versionKey;
    private static final String VERSION_KEY_SUFFIX = "v";
    private Class<T> itemClass;
    private Type listType;
    protected List<T> cachedList;
    private final int version;
    private Map<String, T> pendingItems;

    public SharedPrefsStore(String key, int version, Class<T> itemClass, Type listType) {
        this.key = key;
        this.version = version;
        this.versionKey = key + VERSION_KEY_SUFFIX;
        this.itemClass = itemClass;
        this.listType = listType;
        pendingItems = new HashMap<>();
    }

    @Override
    public void releaseAll() {
        // Clearing the cached list makes the next read reload from the emptied preferences.
        cachedList = null;
        // Only the list entry is removed and the version entry stays, so a later load with the
        // same version reads nothing and starts empty.
        final SharedPreferences.Editor editor = preferencesEditor();
        editor.remove(key);
        editor.apply();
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
        T item = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(get(key)), itemClass);
        pendingItems.put(key, item);
    }

    @Override
    public boolean contains(T object) {
        return loadList().contains(object);
    }

    @Override
    public void refresh(String key){
        List<T> list = loadList();
        T item = get(key);
        if (item != null){
            // apply writes asynchronously, but cachedList already reflects the removal, so reads
            // right after see it.
            list.remove(item);
            final SharedPreferences.Editor editor = preferencesEditor();
            String json = JsonUtils.getGson().toJson(list);
            editor.putString(this.key, json);
            editor.apply();
        }
    }

    protected List<T> loadList() {
        if (cachedList != null) {
            return cachedList;
        }
        final SharedPreferences prefs = Application.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A missing version reads as -1. With version 2 and nothing stored, -1 differs, so
        // releaseAll runs, 2 is written and an empty list is returned.
        if (prefs.getInt(versionKey, -1) != version) {
            // version changed, clear items
            releaseAll();
            preferencesEditor().putInt(versionKey, version).apply();
        } else {
            String json = prefs.getString(this.key, "");
            // An absent list gives "", which Gson parses to null; the check below turns that into
            // an empty list.
            cachedList = JsonUtils.getGson().fromJson(json, listType);
        }

        if (null == cachedList) {
            cachedList = new ArrayList<>();
        }

        return cachedList;
    }

    @Override
    public T get(String key) {
        // Linear search comparing getText() with Objects.equals, so an item with a null label
        // never matches; when labels repeat, the first match wins.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        for (T item : loadList()) {
            if (Objects.equals(item.getText(), key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Every call opens a new editor, so each write is its own apply.
     */
    protected SharedPreferences.Editor preferencesEditor() {
        return Application.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
    }

    @Override
    public void insert(T item) {
        List<T> list = loadList();
        list.add(item);
        final SharedPreferences.Editor editor = preferencesEditor();
        String json = JsonUtils.getGson().toJson(list);
        editor.putString(this.key, json);
        editor.apply();
    }

    @Override
    public void addOrUpdate(T item) {
        // This check keeps update's precondition, since update throws when no item has the label.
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
        T existingItem = get(item.getText());
        if (existingItem == null) {
            NullPointerException nullPointerException = new NullPointerException("V for store with id " + item.getText() + " not found for update");
            AppLogger.logException(nullPointerException);
            throw nullPointerException;
        }
        List<T> list = loadList();
        // Unlike AccountListStore.update, the item keeps its position: list.set replaces the entry
        // at the index where the old one was found.
        int position = list.indexOf(existingItem);
        if (position == -1) {
            list.add(item);
        } else {
            list.set(position, item);
        }
        final SharedPreferences.Editor editor = preferencesEditor();
        String json = JsonUtils.getGson().toJson(list);
        editor.putString(key, json);
        editor.apply();
    }
}
