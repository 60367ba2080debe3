/*
 * A PosException that takes no arguments and hands the base class fixed title and detail string
 * resources.
 */
package com.mirotra.customer.core.order.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class OrderNotFoundException extends PosException
{
    public OrderNotFoundException()
    {
        super(R.string.order_not_found_title, R.string.order_not_found_details);
    }
}
