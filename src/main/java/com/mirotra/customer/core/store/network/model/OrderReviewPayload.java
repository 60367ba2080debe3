/*
 * Gson fills both fields from the push payload's matching keys, and either stays null when its key
 * is absent.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the "order_review" push: which order the customer is asked to review.
 */
public class OrderReviewPayload {

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("orderNumber")
    public String orderNumber;
}
