/*
 * User-facing error for an unavailable location service, built from a message string resource and
 * a details string resource.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LocationServiceUnavailableException extends PosException {
    public LocationServiceUnavailableException() {
        super(R.string.location_service_unavailable_message, R.string.location_service_unavailable_details);
    }
}
