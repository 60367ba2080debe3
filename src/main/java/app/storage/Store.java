package app.storage;

import rx.functions.Func1;

import java.util.List;

/**
 * K identifies an item; pending holds detached copies of items while they are being edited.
 */
public interface Store<K, T> {

    void releaseAll();

    // get all
    List<T> getAll();

    // filter
    List<T> filter(Func1<T, Boolean> filter);

    // copy the current value to pending
    void restore(K key);

    boolean contains(T object);

    void refresh(K key);

    T get(K key);

    void insert(T object);

    void addOrUpdate(T object);

    T getPending(K key);

    void update(T object);

}
