/*
 * PosException with fixed title and detail string resources that also carries the list of
 * unavailable item strings. It stores the reference it was given rather than a copy.
 */
package com.mirotra.customer.core.order.errors;

import com.mirotra.customer.core.base.errors.PosException;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

public class OrderItemsInvalidException extends PosException
{
    public final List<String> unavailableItems;
    public OrderItemsInvalidException(List<String> unavailableItems)
    {
        super(R.string.items_unavailable_title, R.string.items_unavailable_details);
        this.unavailableItems = unavailableItems;
    }
}
