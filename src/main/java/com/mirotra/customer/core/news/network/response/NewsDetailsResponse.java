/*
 * ApiResponse whose payload is a single NewsDetails object. The nested NewsDetailsPage, which
 * wraps a results list, is not its type argument.
 */
package com.mirotra.customer.core.news.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.news.network.model.NewsDetails;

import java.util.List;

public class NewsDetailsResponse extends ApiResponse<NewsDetails> {

    public static class NewsDetailsPage
    {
        @SerializedName("results")
        public List<NewsDetails> results;
    }
}
