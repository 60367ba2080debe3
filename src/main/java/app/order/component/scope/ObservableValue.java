package app.order.component.scope;

import i.e_2;

/**
 * Value holder that can be read now or observed for changes.
 */
public interface ObservableValue<T> {
    T getValue();

    e_2<T> asObservable();
}
