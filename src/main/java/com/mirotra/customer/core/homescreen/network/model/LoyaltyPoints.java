/*
 * Gson model of the points block: the balance, and whether to show the profile QR.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the points block.
 */
public class LoyaltyPoints {

    @SerializedName("points")
    public double points;

    @SerializedName("showProfileQr")
    public boolean showProfileQr;
}
