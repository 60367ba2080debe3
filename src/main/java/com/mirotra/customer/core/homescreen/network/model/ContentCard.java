/*
 * Gson model of one news card. The date stays a string, so whoever shows it has to parse it.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news card of the news block; publishDate is an ISO date-time string.
 */
public class ContentCard {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("publishDate")
    public String publishDate;

    @SerializedName("image")
    public ImageRef image;
}
