/*
 * Turns a failure into an observable; RetryUtils.errorHandler retries when it emits.
 */
package app.rx.util;

import rx.Observable;

public interface ErrorMapper {
    Observable<Object> handleError(Throwable error);
}
