/*
 * Pairs a getter for a current value with an rx Observable of that type.
 */
package app.order.component.scope;

import rx.Observable;

public interface ObservableValue<T> {
    T getValue();

    Observable<T> asObservable();
}
