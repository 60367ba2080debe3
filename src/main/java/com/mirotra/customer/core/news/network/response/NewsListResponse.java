/*
 * ApiResponse whose payload is a NewsListPage, holding the news entries under "results" and the
 * total under "count".
 */
package com.mirotra.customer.core.news.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.news.network.model.NewsListItem;

import java.util.List;

public class NewsListResponse extends ApiResponse<NewsListResponse.NewsListPage> {

    public static class NewsListPage
    {
        @SerializedName("results")
        public List<NewsListItem> results;

        @SerializedName("count")
        public Integer total;

        /**
         * Returns the boxed total, which is null if "count" was missing from the response.
         */
        public Integer getTotal() {
            return total;
        }
    }
}
