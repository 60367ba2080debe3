/*
 * Writes an address, formatted by FormatUtils.formatAddress, into a held PosLocation and returns
 * it; resolveAddress maps lookup results through it.
 */
package app.location;

import app.common.util.FormatUtils;
import app.model.Address;

import com.mirotra.customer.core.common.misc.PosLocation;

import rx.functions.Func1;

public final class LocationAddressApplier implements Func1 {
    public final PosLocation location;

    public LocationAddressApplier(PosLocation posLocation) {
        this.location = posLocation;
    }

    @Override
    public final Object call(Object obj) {
        PosLocation posLocation = this.location;
        // Mutates the held object, so every holder of this PosLocation sees the new text.
        posLocation.addressDescription = FormatUtils.formatAddress((Address) obj);
        return posLocation;
    }
}
