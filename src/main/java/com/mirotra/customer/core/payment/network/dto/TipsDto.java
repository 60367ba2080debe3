/*
 * Gson-mapped list of tip requests, stored under the JSON key tipsValue.
 */
package com.mirotra.customer.core.payment.network.dto;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.TipRequest;

import java.util.List;

public class TipsDto {

    @SerializedName("tipsValue")
    public List<TipRequest> tipsValues;
}
