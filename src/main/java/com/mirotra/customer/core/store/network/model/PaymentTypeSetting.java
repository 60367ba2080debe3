/*
 * Gson pair linking a payment type to whether the store has it switched on.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;

public class PaymentTypeSetting {

    @SerializedName("paymentType")
    public OrderDto.PaymentType paymentType;

    /**
     * Nullable; Store treats a null value as disabled.
     */
    @SerializedName("isEnabled")
    public Boolean enabled;

}
