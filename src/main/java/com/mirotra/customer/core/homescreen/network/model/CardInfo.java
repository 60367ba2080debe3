/*
 * Gson model of the QR block's JSON content.
 */
package com.mirotra.customer.core.homescreen.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Content of the QR block: the customer's card number and the block size, 1 for small and 2 for
 * the full barcode.
 */
public class CardInfo {

    @SerializedName("size")
    public int size;

    @SerializedName("cardNo")
    public String cardNo;
}
