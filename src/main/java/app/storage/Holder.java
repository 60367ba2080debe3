/*
 * Contract for setting, clearing and reading a single held value.
 */
package app.storage;

public interface Holder<T> {

    void set(T object);

    void clear();

    T get();

}
