/*
 * Wraps the free-items answer in the shared ApiResponse envelope, whose payload type is FreeItems.
 * Gson reads the "promoGroups" array into PromoGroup objects, and the list is null when the key is
 * absent.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.PromoGroup;

import java.util.List;

/**
 * The payload is the promo groups whose free items the order may still take.
 */
public class AvailableFreeItemsResponse extends ApiResponse<AvailableFreeItemsResponse.FreeItems> {

    public static class FreeItems {
        @SerializedName("promoGroups")
        public List<PromoGroup> promoGroups;
    }
}
