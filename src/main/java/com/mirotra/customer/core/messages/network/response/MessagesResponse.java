/*
 * Typed ApiResponse whose payload is a MessagesPage. The page holds the messages under "results"
 * and the total under "count"; the total is an Integer, so it is null when absent.
 */
package com.mirotra.customer.core.messages.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.messages.network.model.Message;

import java.util.List;

public class MessagesResponse extends ApiResponse<MessagesResponse.MessagesPage>
{
    public static class MessagesPage
    {
        @SerializedName("results")
        public List<Message> results;

        @SerializedName("count")
        public Integer total;
    }
}
