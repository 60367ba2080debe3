/*
 * Contract for holding one value per account; each operation may throw
 * PosAccountNotExistsException.
 */
package app.storage;

import com.mirotra.customer.core.auth.PosAccountNotExistsException;

public interface AccountHolder<T> {

    void set(T object) throws PosAccountNotExistsException;

    void clear() throws PosAccountNotExistsException;

    T get() throws PosAccountNotExistsException;

}
