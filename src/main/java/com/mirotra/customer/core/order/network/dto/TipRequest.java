/*
 * Request body carrying a tip percentage as an Integer, which may be null.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

public class TipRequest {
    @SerializedName("percentTipValue")
    public Integer percentTipValue;

    public TipRequest(Integer percentTipValue) {
        this.percentTipValue = percentTipValue;
    }
}
