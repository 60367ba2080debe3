/*
 * Has a single abstract method, so a lambda or method reference can implement it.
 */
package lib.functions;

/**
 * Receives one value.
 */
public interface Callback<T> {
    void invoke(T value);
}
