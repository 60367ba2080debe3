/*
 * The ApiResponse envelope carries a MenuUpdated payload whose updatedAt Gson parses into a Date,
 * or leaves null when it is absent.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The payload is the time the store menu last changed.
 */
public class MenuUpdatedResponse extends ApiResponse<MenuUpdatedResponse.MenuUpdated> {

    public static class MenuUpdated {
        @SerializedName("updatedAt")
        public Date updatedAt;
    }
}
