/*
 * A PosException that takes no arguments and hands the base class fixed string resources for its
 * message and its details.
 */
package com.mirotra.customer.core.main.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class StoreNotFoundException extends PosException
{
    public StoreNotFoundException()
    {
        super(R.string.local_store_not_found_message, R.string.local_store_not_found_details);
    }
}
