/*
 * Error built on PosException with fixed title and description string resources for a default
 * contact that was not found.
 */
package com.mirotra.customer.core.profile.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class ContactForCodeSendingNotFound extends PosException {

    public ContactForCodeSendingNotFound() {
        super(R.string.not_found_default_contact_title, R.string.not_found_default_contact_description);
    }
}
