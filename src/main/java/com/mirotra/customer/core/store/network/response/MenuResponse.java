/*
 * The shared ApiResponse envelope carries a Menu payload. Gson reads the "categories" array into
 * it as MenuCategory objects, in the server's order.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.MenuCategory;

import java.util.List;

/**
 * The payload is the store menu as a list of categories.
 */
public class MenuResponse extends ApiResponse<MenuResponse.Menu> {

    public static class Menu {
        @SerializedName("categories")
        public List<MenuCategory> categories;
    }
}
