/*
 * Gson model of the home-screen reply: an ApiResponse whose payload holds the blocks as
 * ContainerContent items. Each block's content is converted separately, according to its type.
 */
package com.mirotra.customer.core.homescreen.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;

import java.util.List;

/**
 * The whole home screen in one payload: its blocks in display order and their count.
 */
public class HomeScreenResponse extends ApiResponse<HomeScreenResponse.HomeScreenPayload> {
    //region Payload

    public static class HomeScreenPayload {
        @SerializedName("results")
        public List<ContainerContent> results;

        @SerializedName("count")
        public int count;
    }

    //endregion
}
