/*
 * Gson reads the "results" array into reviews and the "count" total into summary. summary is a
 * boxed Integer that stays null when the server leaves it out.
 */
package com.mirotra.customer.core.store.network.response;

import app.network.response.ApiResponse;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Review;

import java.util.List;

/**
 * The payload is one page of store reviews plus the total from "count".
 */
public class ReviewsResponse extends ApiResponse<ReviewsResponse.Payload> {

    public static class Payload {
        @SerializedName("results")
        public List<Review> reviews;

        @SerializedName("count")
        public Integer summary;
    }
}
