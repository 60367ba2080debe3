package app.order.local;

import app.common.util.AppLogger;

import rx.Single;
import rx.functions.Func1;

/**
 * Function that logs the error and then returns the wrapped single unchanged.
 */
public final class SingleErrorMapper implements Func1 {

    public final Single single;

    public SingleErrorMapper(Single single) {
        this.single = single;
    }

    @Override
    public final Object call(Object obj) {
        Single single2 = this.single;
        // Called for its side effect only; its result is not used.
        AppLogger.logException((Throwable) obj);
        return single2;
    }
}
