/*
 * JSON body that carries a list of store ids under "storeIds", sent to the add- and
 * remove-favourite endpoints.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoreIdsRequest {

    @SerializedName("storeIds")
    List<String> storeIds;

    public StoreIdsRequest(List<String> storeIds) {
        this.storeIds = storeIds;
    }

    /**
     * Single-id form that produces a one-element list.
     */
    public StoreIdsRequest(String storeId) {
        this.storeIds = new ArrayList<>();
        this.storeIds.add(storeId);
    }
}
