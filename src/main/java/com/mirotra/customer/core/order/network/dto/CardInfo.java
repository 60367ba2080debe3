/*
 * Gson model holding a single string read from the "pan" key.
 */
package com.mirotra.customer.core.order.network.dto;

import com.google.gson.annotations.SerializedName;

public class CardInfo {
    @SerializedName("pan")
    public String pan;
}
