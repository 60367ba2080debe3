/*
 * The ApiResponse envelope carries a StoreListPage. stores holds only the returned page, while
 * count is read separately as a boxed Integer that stays null when absent.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Store;

import java.util.List;

/**
 * The payload is one page of stores plus the total from "count".
 */
public class StoreListResponse extends ApiResponse<StoreListResponse.StoreListPage> {

    public static class StoreListPage {
        @SerializedName("results")
        public List<Store> stores;

        @SerializedName("count")
        public Integer count;
    }
}
