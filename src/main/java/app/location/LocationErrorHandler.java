/*
 * Error fallback for resolveAddress: it ignores the error and returns the held PosLocation
 * unchanged, so the stream continues without an address description.
 */
package app.location;

import com.mirotra.customer.core.common.misc.PosLocation;

import rx.functions.Func1;

public final class LocationErrorHandler implements Func1 {
    public final PosLocation location;

    public LocationErrorHandler(PosLocation posLocation) {
        this.location = posLocation;
    }

    @Override
    public final Object call(Object obj) {
        PosLocation posLocation = this.location;
        return posLocation;
    }
}
