/*
 * Error raised when geocoding yields nothing usable, carrying title and details string resources
 * for display.
 */
package com.mirotra.customer.core.common.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class NoGeocoderResultsError extends PosException {
    public NoGeocoderResultsError() {
        super(R.string.geocoder_error_title, R.string.geocoder_error_details);
    }
}
